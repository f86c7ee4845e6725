/*
 * Holds one transferred tax with the same five fields as the withholding bean; the two are
 * separate types, so a typed list cannot mix them.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteImpuestosTraslado {

    /**
     * base and importe default to 0.0; importe is not derived here, so base 100.0 with tasa
     * "0.160000" keeps importe at 0.0 until set.
     */
    private double base;
    private double importe;
    private String impuesto;
    private String tasa;
    private String tipofactor;

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public String getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }

    public String getTasa() {
        return tasa;
    }

    public void setTasa(String tasa) {
        this.tasa = tasa;
    }

    public String getTipofactor() {
        return tipofactor;
    }

    public void setTipofactor(String tipofactor) {
        this.tipofactor = tipofactor;
    }
}
