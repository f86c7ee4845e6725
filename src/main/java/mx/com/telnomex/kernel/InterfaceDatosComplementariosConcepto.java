package mx.com.telnomex.kernel;

/**
 * Datos de un concepto que el ERP agrega y que no van en el XML.
 */
public interface InterfaceDatosComplementariosConcepto {

    /**
     * Typed as Object, so any complement type can be returned.
     */
    Object getComplemento();
}
