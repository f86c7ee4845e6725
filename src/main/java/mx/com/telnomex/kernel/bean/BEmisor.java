/*
 * Holds an issuer's identity and address. The RFC is used by TelnoMexManager for licence lookup
 * and as the default PAC rfc, and the csc is matched by ArregloEmpresas.getEmpresaPorCSC.
 */
package mx.com.telnomex.kernel.bean;

public class BEmisor {

    private String calle;
    private String colonia;
    private String cp;
    /**
     * The key ArregloEmpresas.getEmpresaPorCSC compares with ==. If two issuers share a csc, the
     * first one in the list wins.
     */
    private int csc;
    private String estado;
    private String localidad;
    private String municipio;
    private String nombre;
    private String numexterior;
    private String numinterior;
    private String pais;
    private String referencia;
    /**
     * Read by TelnoMexManager to read and store the licence and as the fallback rfc parameter sent
     * to the PAC.
     */
    private String rfc;
    /**
     * This field, fax, leyenda and telefono have setters but no getters in this class.
     */
    private String correo;
    private String fax;
    private String leyenda;
    private String telefono;

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public int getCsc() {
        return csc;
    }

    public void setCsc(int csc) {
        this.csc = csc;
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

    /**
     * El lugar de expedicion del emisor es su codigo postal.
     */
    public String getLugarexpedicion() {
        // There is no separate field for the place of issue. Calling setCp changes this value too.
        return cp;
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

    public String getNumexterior() {
        return numexterior;
    }

    public void setNumexterior(String numexterior) {
        this.numexterior = numexterior;
    }

    public String getNuminterior() {
        return numinterior;
    }

    public void setNuminterior(String numinterior) {
        this.numinterior = numinterior;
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

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setLeyenda(String leyenda) {
        this.leyenda = leyenda;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }
}
