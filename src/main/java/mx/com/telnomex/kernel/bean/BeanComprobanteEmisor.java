/*
 * Holds the emisor's nombre, rfc, fiscal address, expedition address and a list of fiscal regimes;
 * each accessor reads or writes one field with no checks.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComprobanteEmisor {

    private BeanComprobanteEmisorDomicilioFiscal domicilioFiscal;
    /**
     * expedidoEn's type is a subclass of the fiscal address type, so both carry the same address
     * fields but are separate objects.
     */
    private BeanComprobanteEmisorExpedidoEn expedidoEn;
    private String nombre;
    /**
     * Starts null; the setter keeps the caller's list, so several regimes can be held and later
     * edits to that list show here.
     */
    private ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenFiscal;
    private String rfc;

    public BeanComprobanteEmisorDomicilioFiscal getDomicilioFiscal() {
        return domicilioFiscal;
    }

    public void setDomicilioFiscal(BeanComprobanteEmisorDomicilioFiscal domicilioFiscal) {
        this.domicilioFiscal = domicilioFiscal;
    }

    public BeanComprobanteEmisorExpedidoEn getExpedidoEn() {
        return expedidoEn;
    }

    public void setExpedidoEn(BeanComprobanteEmisorExpedidoEn expedidoEn) {
        this.expedidoEn = expedidoEn;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public ArrayList<BeanComprobanteEmisorRegimenFiscal> getRegimenFiscal() {
        return regimenFiscal;
    }

    public void setRegimenFiscal(ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenFiscal) {
        this.regimenFiscal = regimenFiscal;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }
}
