/*
 * Mutable holder for one concept of a comprobante: amounts as doubles, product and unit keys and
 * text as strings, per-line retention and transfer tax lists, customs entries, a property account,
 * third-party data and an attached complementary-data object. Nothing here computes or checks a
 * value. Each accessor reads or writes one field directly, so setters can fill the object in any
 * order and getters read it back later. BeanComprobanteConceptoCuentaPredial,
 * BeanComprobanteConceptoInformacionAduanera, BeanConceptoTercero and the tax beans supply the
 * nested parts.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import mx.edifact.complemento.terceros.PorCuentadeTerceros;
import mx.com.telnomex.kernel.InterfaceDatosComplementariosConcepto;

public class BeanComprobanteConcepto {

    /**
     * cantidad, descuento, importe and valorUnitario all start at 0.0, so a value never set reads
     * the same as an explicit zero.
     */
    private double cantidad;
    /**
     * Each String field starts null until its setter runs; no setter turns null into an empty
     * string or trims the text.
     */
    private String claveprodserv;
    private String claveunidad;
    private PorCuentadeTerceros complementoTerceros;
    /**
     * Typed as the interface, so any InterfaceDatosComplementariosConcepto implementation can be
     * attached; it starts null.
     */
    private InterfaceDatosComplementariosConcepto conceptoComplementario;
    /**
     * conceptoTerceros and complementoTerceros are separate fields; setting one leaves the other
     * untouched.
     */
    private BeanConceptoTercero conceptoTerceros;
    private BeanComprobanteConceptoCuentaPredial cuentaPredial;
    private String descripcion;
    private double descuento;
    private double importe;
    /**
     * The three lists start null, not empty, so a reader must allow for null when nothing was set.
     */
    private ArrayList<BeanComprobanteImpuestosRetencion> impuestosconceptoretencion;
    private ArrayList<BeanComprobanteImpuestosTraslado> impuestosconceptotraslado;
    private ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera;
    private String noIdentificacion;
    private String numero_permiso;
    private String objetoImp;
    private String subproducto_hyp;
    private String tipoCombustible;
    private String tipo_permiso;
    private String unidad;
    private double valorUnitario;
    /**
     * Starts false until setIsComision stores a value.
     */
    private boolean isComision;

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public String getClaveprodserv() {
        return claveprodserv;
    }

    public void setClaveprodserv(String claveprodserv) {
        this.claveprodserv = claveprodserv;
    }

    public String getClaveunidad() {
        return claveunidad;
    }

    public void setClaveunidad(String claveunidad) {
        this.claveunidad = claveunidad;
    }

    public PorCuentadeTerceros getComplementoTerceros() {
        return complementoTerceros;
    }

    public InterfaceDatosComplementariosConcepto getConceptoComplementario() {
        return conceptoComplementario;
    }

    public void setConceptoComplementario(InterfaceDatosComplementariosConcepto conceptoComplementario) {
        this.conceptoComplementario = conceptoComplementario;
    }

    public BeanConceptoTercero getConceptoTerceros() {
        return conceptoTerceros;
    }

    public void setConceptoTerceros(BeanConceptoTercero conceptoTerceros) {
        this.conceptoTerceros = conceptoTerceros;
    }

    public BeanComprobanteConceptoCuentaPredial getCuentaPredial() {
        return cuentaPredial;
    }

    public void setCuentaPredial(BeanComprobanteConceptoCuentaPredial cuentaPredial) {
        this.cuentaPredial = cuentaPredial;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getDescuento() {
        return descuento;
    }

    /**
     * descuento is kept apart from importe; nothing here subtracts it.
     */
    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public double getImporte() {
        return importe;
    }

    /**
     * No rule ties importe to cantidad and valorUnitario: with cantidad 2 and valorUnitario 10.5,
     * importe stays 0.0 until set, not 21.0.
     */
    public void setImporte(double importe) {
        this.importe = importe;
    }

    public ArrayList<BeanComprobanteImpuestosRetencion> getImpuestosconceptoretencion() {
        return impuestosconceptoretencion;
    }

    /**
     * Stores the caller's list itself, so later adds or removes on that list show through the
     * getter, which returns the same object.
     */
    public void setImpuestosconceptoretencion(ArrayList<BeanComprobanteImpuestosRetencion> impuestosconceptoretencion) {
        this.impuestosconceptoretencion = impuestosconceptoretencion;
    }

    public ArrayList<BeanComprobanteImpuestosTraslado> getImpuestosconceptotraslado() {
        return impuestosconceptotraslado;
    }

    public void setImpuestosconceptotraslado(ArrayList<BeanComprobanteImpuestosTraslado> impuestosconceptotraslado) {
        this.impuestosconceptotraslado = impuestosconceptotraslado;
    }

    public ArrayList<BeanComprobanteConceptoInformacionAduanera> getInformacionAduanera() {
        return informacionAduanera;
    }

    /**
     * Same reference rule: the customs list is shared with the caller, and one line may carry zero
     * or more entries.
     */
    public void setInformacionAduanera(ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera) {
        this.informacionAduanera = informacionAduanera;
    }

    public String getNoIdentificacion() {
        return noIdentificacion;
    }

    public void setNoIdentificacion(String noIdentificacion) {
        this.noIdentificacion = noIdentificacion;
    }

    public String getNumero_permiso() {
        return numero_permiso;
    }

    public void setNumero_permiso(String numero_permiso) {
        this.numero_permiso = numero_permiso;
    }

    public String getObjetoImp() {
        return objetoImp;
    }

    public void setObjetoImp(String objetoImp) {
        this.objetoImp = objetoImp;
    }

    public String getSubproducto_hyp() {
        return subproducto_hyp;
    }

    public void setSubproducto_hyp(String subproducto_hyp) {
        this.subproducto_hyp = subproducto_hyp;
    }

    public String getTipoCombustible() {
        return tipoCombustible;
    }

    public void setTipoCombustible(String tipoCombustible) {
        this.tipoCombustible = tipoCombustible;
    }

    public String getTipo_permiso() {
        return tipo_permiso;
    }

    public void setTipo_permiso(String tipo_permiso) {
        this.tipo_permiso = tipo_permiso;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public void setIsComision(boolean isComision) {
        this.isComision = isComision;
    }
}
