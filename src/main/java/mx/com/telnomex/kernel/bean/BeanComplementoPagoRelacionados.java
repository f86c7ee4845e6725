/*
 * Describes one document settled by a payment: its identifiers, serie and folio, currency,
 * exchange rate or equivalence, installment number, balances, payment method and tax object code,
 * plus its own list of tax lines. Every scalar is a String stored as supplied, and the list is
 * held by reference.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComplementoPagoRelacionados {

    private String folio;
    /**
     * An internal id, distinct from idDocumento; both are free text.
     */
    private String id;
    private String idDocumento;
    private String impPagado;
    /**
     * No arithmetic ties the previous, paid and remaining balances together here. A bean with
     * 1000.00, 400.00 and 700.00 is accepted as is.
     */
    private String impSaldoAnt;
    private String impSaldoInsoluto;
    /**
     * Per-document tax lines. The field is null until set, and an empty list is kept as empty.
     */
    private ArrayList<BeanComplementoPagoDocRelImpuesto> impuestosDR;
    private String metodoDePagoDR;
    private String monedaDR;
    /**
     * The installment number is kept as text, so 01 and 1 are distinct values.
     */
    private String numParcialidad;
    private String objetoImpDR;
    private String serie;
    /**
     * tipoCambioDR and equivalenciaDR are independent fields; nothing here chooses between them.
     */
    private String tipoCambioDR;
    private String equivalenciaDR;

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(String idDocumento) {
        this.idDocumento = idDocumento;
    }

    public String getImpPagado() {
        return impPagado;
    }

    public void setImpPagado(String impPagado) {
        this.impPagado = impPagado;
    }

    public String getImpSaldoAnt() {
        return impSaldoAnt;
    }

    public void setImpSaldoAnt(String impSaldoAnt) {
        this.impSaldoAnt = impSaldoAnt;
    }

    public String getImpSaldoInsoluto() {
        return impSaldoInsoluto;
    }

    public void setImpSaldoInsoluto(String impSaldoInsoluto) {
        this.impSaldoInsoluto = impSaldoInsoluto;
    }

    public ArrayList<BeanComplementoPagoDocRelImpuesto> getImpuestosDR() {
        return impuestosDR;
    }

    public void setImpuestosDR(ArrayList<BeanComplementoPagoDocRelImpuesto> impuestosDR) {
        this.impuestosDR = impuestosDR;
    }

    public String getMetodoDePagoDR() {
        return metodoDePagoDR;
    }

    public void setMetodoDePagoDR(String metodoDePagoDR) {
        this.metodoDePagoDR = metodoDePagoDR;
    }

    public String getMonedaDR() {
        return monedaDR;
    }

    public void setMonedaDR(String monedaDR) {
        this.monedaDR = monedaDR;
    }

    public String getNumParcialidad() {
        return numParcialidad;
    }

    public void setNumParcialidad(String numParcialidad) {
        this.numParcialidad = numParcialidad;
    }

    public String getObjetoImpDR() {
        return objetoImpDR;
    }

    public void setObjetoImpDR(String objetoImpDR) {
        this.objetoImpDR = objetoImpDR;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getTipoCambioDR() {
        return tipoCambioDR;
    }

    public void setTipoCambioDR(String tipoCambioDR) {
        this.tipoCambioDR = tipoCambioDR;
    }

    public String getEquivalenciaDR() {
        return equivalenciaDR;
    }

    public void setEquivalenciaDR(String equivalenciaDR) {
        this.equivalenciaDR = equivalenciaDR;
    }
}
