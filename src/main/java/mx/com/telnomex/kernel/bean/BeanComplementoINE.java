package mx.com.telnomex.kernel.bean;

import mx.com.telnomex.kernel.InterfaceComplemento;
import org.jdom.Element;

/**
 * Complemento INE; el poleo arma el nodo ine:INE y el kernel lo agrega tal cual.
 */
public class BeanComplementoINE implements InterfaceComplemento {

    /**
     * Both accessors return this same element instance. It stays null until setComplementoIne is
     * called.
     */
    private Element complementoIne;

    @Override
    public Object getComplemento() {
        return complementoIne;
    }

    @Override
    public Element getElementContent() {
        return complementoIne;
    }

    public void setComplementoIne(Element complementoIne) {
        this.complementoIne = complementoIne;
    }
}
