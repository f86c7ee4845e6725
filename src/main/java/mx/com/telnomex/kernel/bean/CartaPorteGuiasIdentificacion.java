/*
 * Holds one identification guide: its number, description and weight, all strings.
 */
package mx.com.telnomex.kernel.bean;

public class CartaPorteGuiasIdentificacion {

    private String descripGuiaIdentificacion;
    private String numeroGuiaIdentificacion;
    /**
     * The weight is text, so it keeps whatever decimals and format the caller supplies; no
     * conversion or rounding happens here.
     */
    private String pesoGuiaIdentificacion;

    public String getDescripGuiaIdentificacion() {
        return descripGuiaIdentificacion;
    }

    public void setDescripGuiaIdentificacion(String descripGuiaIdentificacion) {
        this.descripGuiaIdentificacion = descripGuiaIdentificacion;
    }

    public String getNumeroGuiaIdentificacion() {
        return numeroGuiaIdentificacion;
    }

    public void setNumeroGuiaIdentificacion(String numeroGuiaIdentificacion) {
        this.numeroGuiaIdentificacion = numeroGuiaIdentificacion;
    }

    public String getPesoGuiaIdentificacion() {
        return pesoGuiaIdentificacion;
    }

    public void setPesoGuiaIdentificacion(String pesoGuiaIdentificacion) {
        this.pesoGuiaIdentificacion = pesoGuiaIdentificacion;
    }
}
