package mx.com.telnomex.kernel;

import mx.com.telnomex.kernel.bean.BeanCFDI;
import org.jdom.Document;

/**
 * Recibe del kernel el resultado de cada proceso.
 */
public interface InterfaceManejadorRespuesta {

    /**
     * Called after stamping, once the UUID, seals and TFD original string are set.
     */
    void manejarExitosamente(BeanCFDI request);

    void manejarSinExito(BeanCFDI request);

    void manejarCancelacion(BeanCFDI request, Document acuse);

    void manejarPreFacturaExito(BeanCFDI request);
}
