/*
 * Holds the summary totals of a payments complement: the total amount paid, retained amounts for
 * three taxes, transferred bases and tax amounts grouped by rate suffix, and an exempt base. All
 * eleven values are strings stored as given, and none is summed or derived in this class. The
 * caller must compute them from the payments and keep their formatting consistent.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComplementoPagosTotales {

    /**
     * The total of all payments, as text. Changing the payments list in a payments bean does not
     * update this value.
     */
    private String montoTotalPagos;
    /**
     * Retention totals, one per tax. An unset total stays null rather than zero, so an absent
     * value and 0.00 differ.
     */
    private String totalRetencionesIEPS;
    private String totalRetencionesISR;
    private String totalRetencionesIVA;
    /**
     * Transfer bases, one per rate suffix. The exempt base has no matching tax-amount field in
     * this class.
     */
    private String totalTrasladosBaseIVA0;
    private String totalTrasladosBaseIVA16;
    private String totalTrasladosBaseIVA8;
    private String totalTrasladosBaseIVAExento;
    /**
     * Tax amounts matched to the bases above by the same suffix; this class does not compute one
     * from the other.
     */
    private String totalTrasladosImpuestoIVA0;
    private String totalTrasladosImpuestoIVA16;
    private String totalTrasladosImpuestoIVA8;

    public String getMontoTotalPagos() {
        return montoTotalPagos;
    }

    public void setMontoTotalPagos(String montoTotalPagos) {
        this.montoTotalPagos = montoTotalPagos;
    }

    public String getTotalRetencionesIEPS() {
        return totalRetencionesIEPS;
    }

    public void setTotalRetencionesIEPS(String totalRetencionesIEPS) {
        this.totalRetencionesIEPS = totalRetencionesIEPS;
    }

    public String getTotalRetencionesISR() {
        return totalRetencionesISR;
    }

    public void setTotalRetencionesISR(String totalRetencionesISR) {
        this.totalRetencionesISR = totalRetencionesISR;
    }

    public String getTotalRetencionesIVA() {
        return totalRetencionesIVA;
    }

    public void setTotalRetencionesIVA(String totalRetencionesIVA) {
        this.totalRetencionesIVA = totalRetencionesIVA;
    }

    public String getTotalTrasladosBaseIVA0() {
        return totalTrasladosBaseIVA0;
    }

    public void setTotalTrasladosBaseIVA0(String totalTrasladosBaseIVA0) {
        this.totalTrasladosBaseIVA0 = totalTrasladosBaseIVA0;
    }

    public String getTotalTrasladosBaseIVA16() {
        return totalTrasladosBaseIVA16;
    }

    public void setTotalTrasladosBaseIVA16(String totalTrasladosBaseIVA16) {
        this.totalTrasladosBaseIVA16 = totalTrasladosBaseIVA16;
    }

    public String getTotalTrasladosBaseIVA8() {
        return totalTrasladosBaseIVA8;
    }

    public void setTotalTrasladosBaseIVA8(String totalTrasladosBaseIVA8) {
        this.totalTrasladosBaseIVA8 = totalTrasladosBaseIVA8;
    }

    public String getTotalTrasladosBaseIVAExento() {
        return totalTrasladosBaseIVAExento;
    }

    public void setTotalTrasladosBaseIVAExento(String totalTrasladosBaseIVAExento) {
        this.totalTrasladosBaseIVAExento = totalTrasladosBaseIVAExento;
    }

    public String getTotalTrasladosImpuestoIVA0() {
        return totalTrasladosImpuestoIVA0;
    }

    public void setTotalTrasladosImpuestoIVA0(String totalTrasladosImpuestoIVA0) {
        this.totalTrasladosImpuestoIVA0 = totalTrasladosImpuestoIVA0;
    }

    public String getTotalTrasladosImpuestoIVA16() {
        return totalTrasladosImpuestoIVA16;
    }

    public void setTotalTrasladosImpuestoIVA16(String totalTrasladosImpuestoIVA16) {
        this.totalTrasladosImpuestoIVA16 = totalTrasladosImpuestoIVA16;
    }

    public String getTotalTrasladosImpuestoIVA8() {
        return totalTrasladosImpuestoIVA8;
    }

    public void setTotalTrasladosImpuestoIVA8(String totalTrasladosImpuestoIVA8) {
        this.totalTrasladosImpuestoIVA8 = totalTrasladosImpuestoIVA8;
    }
}
