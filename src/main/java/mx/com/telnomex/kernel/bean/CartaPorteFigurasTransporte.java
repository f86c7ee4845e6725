/*
 * Holds one transport figure: tipo, rfc, nombre, numLicencia, parteTransporte and an address split
 * into street, numbers, colonia, localidad, referencia, municipio, estado, pais and postal code.
 * Every field is a string with a direct getter and setter; nothing validates, trims or defaults a
 * value, so a part never set stays null.
 */
package mx.com.telnomex.kernel.bean;

public class CartaPorteFigurasTransporte {

    /**
     * The address fields mirror the emisor's fiscal address, referencia included, but the numbers
     * are named numeroExterior and numeroInterior rather than noExterior and noInterior, so code
     * copying between the two types must map those names by hand.
     */
    private String calle;
    private String codigoPostal;
    private String colonia;
    private String estado;
    private String localidad;
    private String municipio;
    private String nombre;
    /**
     * numLicencia stays null unless set; no rule here ties it to tipo.
     */
    private String numLicencia;
    private String numeroExterior;
    private String numeroInterior;
    private String pais;
    /**
     * parteTransporte is a single string, so only one part can be recorded per figure.
     */
    private String parteTransporte;
    private String referencia;
    private String rfc;
    /**
     * tipo is free text; no list of allowed values is checked here.
     */
    private String tipo;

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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNumLicencia() {
        return numLicencia;
    }

    public void setNumLicencia(String numLicencia) {
        this.numLicencia = numLicencia;
    }

    public String getNumeroExterior() {
        return numeroExterior;
    }

    public void setNumeroExterior(String numeroExterior) {
        this.numeroExterior = numeroExterior;
    }

    public String getNumeroInterior() {
        return numeroInterior;
    }

    public void setNumeroInterior(String numeroInterior) {
        this.numeroInterior = numeroInterior;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getParteTransporte() {
        return parteTransporte;
    }

    public void setParteTransporte(String parteTransporte) {
        this.parteTransporte = parteTransporte;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
