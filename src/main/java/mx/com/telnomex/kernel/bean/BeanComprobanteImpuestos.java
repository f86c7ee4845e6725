/*
 * Groups comprobante-level taxes: lists of retenciones and traslados plus one total for each kind.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComprobanteImpuestos {

    /**
     * Both lists start null and the setters store the caller's list itself, so later changes to it
     * show through the getters.
     */
    private ArrayList<BeanComprobanteImpuestosRetencion> retenciones;
    private ArrayList<BeanComprobanteImpuestosTraslado> traslados;
    /**
     * Totals are set independently; nothing here sums the lists. For example, two traslados of
     * 16.0 each leave totalImpuestosTrasladados at 0.0 until the setter stores 32.0.
     */
    private double totalImpuestosRetenidos;
    private double totalImpuestosTrasladados;

    public ArrayList<BeanComprobanteImpuestosRetencion> getRetenciones() {
        return retenciones;
    }

    public void setRetenciones(ArrayList<BeanComprobanteImpuestosRetencion> retenciones) {
        this.retenciones = retenciones;
    }

    public ArrayList<BeanComprobanteImpuestosTraslado> getTraslados() {
        return traslados;
    }

    public void setTraslados(ArrayList<BeanComprobanteImpuestosTraslado> traslados) {
        this.traslados = traslados;
    }

    public double getTotalImpuestosRetenidos() {
        return totalImpuestosRetenidos;
    }

    public void setTotalImpuestosRetenidos(double totalImpuestosRetenidos) {
        this.totalImpuestosRetenidos = totalImpuestosRetenidos;
    }

    public double getTotalImpuestosTrasladados() {
        return totalImpuestosTrasladados;
    }

    public void setTotalImpuestosTrasladados(double totalImpuestosTrasladados) {
        this.totalImpuestosTrasladados = totalImpuestosTrasladados;
    }
}
