/*
 * Holds one tax transfer for a fuel concept, all three values as strings that getElement writes
 * out verbatim as Impuesto, TasaOCuota and Importe.
 */
package mx.com.telnomex.kernel.bean;

public class BeanConceptoEstadoDeCuentaCombustibleTraslado {

    private String importe;
    private String tasa;
    private String impuesto;

    public String getImporte() {
        return importe;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public String getTasa() {
        return tasa;
    }

    public void setTasa(String tasa) {
        this.tasa = tasa;
    }

    public String getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }
}
