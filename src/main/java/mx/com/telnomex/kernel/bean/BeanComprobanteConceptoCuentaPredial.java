/*
 * Holds a single property account number as text for a concept line.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteConceptoCuentaPredial {

    private String numero;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
