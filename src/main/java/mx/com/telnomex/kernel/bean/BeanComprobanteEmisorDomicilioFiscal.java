/*
 * Holds an address as ten strings: street, exterior and interior numbers, colonia, localidad,
 * referencia, municipio, estado, pais and postal code. BeanComprobanteEmisorExpedidoEn inherits
 * all of them, so every accessor here also serves the expedition address.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteEmisorDomicilioFiscal {

    /**
     * Every field starts null; no setter trims, validates or defaults, so an address part never
     * set stays null.
     */
    private String calle;
    /**
     * A String keeps leading zeros that a numeric type would drop; for example "01000" stays five
     * characters.
     */
    private String codigoPostal;
    private String colonia;
    private String estado;
    private String localidad;
    private String municipio;
    private String noExterior;
    private String noInterior;
    private String pais;
    /**
     * referencia has no counterpart in BeanComprobanteReceptorDomicilio, so copying between the
     * two address types loses it.
     */
    private String referencia;

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getNoExterior() {
        return noExterior;
    }

    public void setNoExterior(String noExterior) {
        this.noExterior = noExterior;
    }

    public String getNoInterior() {
        return noInterior;
    }

    public void setNoInterior(String noInterior) {
        this.noInterior = noInterior;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }
}
