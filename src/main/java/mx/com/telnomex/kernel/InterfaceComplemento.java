package mx.com.telnomex.kernel;

import org.jdom.Element;

/**
 * Complemento que el kernel agrega al nodo cfdi:Complemento del comprobante.
 */
public interface InterfaceComplemento {

    /**
     * Typed as Object, so each implementation returns its own data type.
     */
    Object getComplemento();

    /**
     * The element appended under cfdi:Complemento of the comprobante.
     */
    Element getElementContent();
}
