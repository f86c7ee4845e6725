/*
 * Holds one quantity-transported entry for a mercancia: the cantidad, the transport keys and the
 * origin and destination IDs, all as strings.
 */
package mx.com.telnomex.kernel.bean;

public class CartaPorteCantidadTransporta {

    /**
     * cantidad is a string, unlike the concept's double, so its text is kept exactly as given,
     * with no parsing or rounding.
     */
    private String cantidad;
    private String cvesTransporte;
    private String iDDestino;
    private String iDOrigen;

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getCvesTransporte() {
        return cvesTransporte;
    }

    public void setCvesTransporte(String cvesTransporte) {
        this.cvesTransporte = cvesTransporte;
    }

    public String getIDDestino() {
        return iDDestino;
    }

    public void setIDDestino(String iDDestino) {
        this.iDDestino = iDDestino;
    }

    public String getIDOrigen() {
        return iDOrigen;
    }

    public void setIDOrigen(String iDOrigen) {
        this.iDOrigen = iDOrigen;
    }
}
