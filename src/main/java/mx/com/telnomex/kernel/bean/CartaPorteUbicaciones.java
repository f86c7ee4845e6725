/*
 * Describes one location of a transport document: its id and type, an optional station type, the
 * date-time and distance travelled, the party's RFC and name, and a full postal address from
 * street to country. Every value is a String stored and returned as given, so formats are left to
 * the code that fills and reads the bean.
 */
package mx.com.telnomex.kernel.bean;

public class CartaPorteUbicaciones {

    /**
     * The address fields from calle down to pais are independent setters; none is required, and an
     * unset one stays null.
     */
    private String calle;
    private String codigoPostal;
    private String colonia;
    /**
     * Kept as text, so a distance such as 12.5 is neither parsed nor range-checked here; whoever
     * writes it sets the number format.
     */
    private String distanciaRecorrida;
    private String estado;
    /**
     * No date parsing happens here; the string goes out exactly as it was set, including its
     * separator and precision.
     */
    private String fechaHora;
    /**
     * Nothing here enforces that ids are unique across the locations of one document.
     */
    private String id;
    private String localidad;
    private String municipio;
    private String nombre;
    private String numeroExterior;
    private String numeroInterior;
    private String pais;
    private String referencia;
    /**
     * Stored as given, with no length or checksum validation.
     */
    private String rfc;
    private String tipoEstacion;
    private String tipoUbicacion;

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

    public String getDistanciaRecorrida() {
        return distanciaRecorrida;
    }

    public void setDistanciaRecorrida(String distanciaRecorrida) {
        this.distanciaRecorrida = distanciaRecorrida;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTipoEstacion() {
        return tipoEstacion;
    }

    public void setTipoEstacion(String tipoEstacion) {
        this.tipoEstacion = tipoEstacion;
    }

    public String getTipoUbicacion() {
        return tipoUbicacion;
    }

    public void setTipoUbicacion(String tipoUbicacion) {
        this.tipoUbicacion = tipoUbicacion;
    }
}
