/*
 * Holds one payment of a payments complement, keeping every scalar value as a String exactly as
 * supplied, including the date, amount and exchange rate. Two lists hang off it: the related
 * documents the payment settles, each with its own tax lines, and the payment-level tax lines.
 * Getters and setters pass values and list references straight through with no parsing, validation
 * or copying. Any formatting has to be done before a value is set, and an unset field stays null.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComplementoPago {

    /**
     * cadPago, certPago, selloPago and tipoCadPago are independent strings; this bean does not
     * check that they are set together.
     */
    private String cadPago;
    private String certPago;
    /**
     * Related documents are held in list order. The reference is kept, so later edits to the
     * caller's list show up here.
     */
    private ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados;
    private String ctaBeneficiario;
    private String ctaOrdenante;
    /**
     * The payment date is kept as text in whatever format the caller produced.
     */
    private String fechaPago;
    private String formaDePagoP;
    /**
     * The identifier is plain text; this class does not enforce uniqueness across payments.
     */
    private String id;
    private String monedaP;
    /**
     * The amount is kept as text, so 1500 and 1500.00 remain distinct strings because nothing here
     * normalizes scale.
     */
    private String monto;
    private String nomBancoOrdExt;
    private String numOperacion;
    private String rfcEmisorCtaBen;
    private String rfcEmisorCtaOrd;
    private String selloPago;
    private String tipoCadPago;
    /**
     * The exchange rate is kept as text, and no check in this class ties it to monedaP.
     */
    private String tipoCambioP;
    /**
     * Payment-level tax lines, kept separate from the per-document tax lines inside each related
     * entry.
     */
    private ArrayList<BeanComplementoPagosImpuestosP> complementoPagoImpuestosP;

    public String getCadPago() {
        return cadPago;
    }

    public void setCadPago(String cadPago) {
        this.cadPago = cadPago;
    }

    public String getCertPago() {
        return certPago;
    }

    public void setCertPago(String certPago) {
        this.certPago = certPago;
    }

    /**
     * Returns the live list, or null if it was never set.
     */
    public ArrayList<BeanComplementoPagoRelacionados> getComplementoPagoRelacionados() {
        return complementoPagoRelacionados;
    }

    public void setComplementoPagoRelacionados(ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados) {
        this.complementoPagoRelacionados = complementoPagoRelacionados;
    }

    public String getCtaBeneficiario() {
        return ctaBeneficiario;
    }

    public void setCtaBeneficiario(String ctaBeneficiario) {
        this.ctaBeneficiario = ctaBeneficiario;
    }

    public String getCtaOrdenante() {
        return ctaOrdenante;
    }

    public void setCtaOrdenante(String ctaOrdenante) {
        this.ctaOrdenante = ctaOrdenante;
    }

    public String getFechaPago() {
        return fechaPago;
    }

    public void setFechaPago(String fechaPago) {
        this.fechaPago = fechaPago;
    }

    public String getFormaDePagoP() {
        return formaDePagoP;
    }

    public void setFormaDePagoP(String formaDePagoP) {
        this.formaDePagoP = formaDePagoP;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMonedaP() {
        return monedaP;
    }

    public void setMonedaP(String monedaP) {
        this.monedaP = monedaP;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getNomBancoOrdExt() {
        return nomBancoOrdExt;
    }

    public void setNomBancoOrdExt(String nomBancoOrdExt) {
        this.nomBancoOrdExt = nomBancoOrdExt;
    }

    public String getNumOperacion() {
        return numOperacion;
    }

    public void setNumOperacion(String numOperacion) {
        this.numOperacion = numOperacion;
    }

    public String getRfcEmisorCtaBen() {
        return rfcEmisorCtaBen;
    }

    public void setRfcEmisorCtaBen(String rfcEmisorCtaBen) {
        this.rfcEmisorCtaBen = rfcEmisorCtaBen;
    }

    public String getRfcEmisorCtaOrd() {
        return rfcEmisorCtaOrd;
    }

    public void setRfcEmisorCtaOrd(String rfcEmisorCtaOrd) {
        this.rfcEmisorCtaOrd = rfcEmisorCtaOrd;
    }

    public String getSelloPago() {
        return selloPago;
    }

    public void setSelloPago(String selloPago) {
        this.selloPago = selloPago;
    }

    public String getTipoCadPago() {
        return tipoCadPago;
    }

    public void setTipoCadPago(String tipoCadPago) {
        this.tipoCadPago = tipoCadPago;
    }

    public String getTipoCambioP() {
        return tipoCambioP;
    }

    public void setTipoCambioP(String tipoCambioP) {
        this.tipoCambioP = tipoCambioP;
    }

    public ArrayList<BeanComplementoPagosImpuestosP> getComplementoPagoImpuestosP() {
        return complementoPagoImpuestosP;
    }

    public void setComplementoPagoImpuestosP(ArrayList<BeanComplementoPagosImpuestosP> complementoPagoImpuestosP) {
        this.complementoPagoImpuestosP = complementoPagoImpuestosP;
    }
}
