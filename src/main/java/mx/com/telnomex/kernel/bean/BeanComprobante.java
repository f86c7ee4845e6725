/*
 * Aggregates what describes one invoice document: issuer, receiver, concept lines, taxes, related
 * documents, INE rows, an optional complement and extra data. It also holds header values such as
 * serie, folio, date, currency, payment method and amounts. Getters and setters pass references
 * and primitives straight through with no validation, copying or derivation, so the subtotal,
 * discount and total are whatever the caller computed. Amounts mix double and BigDecimal, so
 * callers convert between the two types themselves.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.math.BigDecimal;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

public class BeanComprobante {

    /**
     * Year and month are strings, so 3 and 03 stay distinct values.
     */
    private String anio;
    private BeanComprobanteEmisor beanComprobanteEmisor;
    private BeanComprobanteReceptor beanComprobanteReceptor;
    private ArrayList<BeanComprobanteConcepto> beanConceptos;
    /**
     * Written through setBeanComplementario rather than a setter named after the field, and read
     * back through getBeanDatosComplementarios.
     */
    private InterfaceDatosComplementarios beanDatosComplementarios;
    /**
     * INE rows, one bean per row, held by reference.
     */
    private ArrayList<BeanComplementoINEConcepto> beanIne;
    /**
     * Related documents and their relation type, or null when none were set.
     */
    private BeanCfdiRelacionados cfdirelacionados;
    /**
     * The discount is a double defaulting to 0.0, so an unset discount reads the same as an
     * explicit zero.
     */
    private double descuento;
    private String exportacion;
    /**
     * The date is kept as text in whatever format the caller produced; nothing here parses it.
     */
    private String fecha;
    private String fechaFolioFiscalOrig;
    private String folio;
    private String folioFiscalOrig;
    /**
     * The substitution folio and the cancellation reason are plain strings, with no check that
     * they appear together.
     */
    private String folioSustitucion;
    /**
     * formaDePago and metodoDePago are independent strings; neither is derived from the other.
     */
    private String formaDePago;
    private BeanComprobanteImpuestos impuestos;
    private String lugarExpedicion;
    private String mes;
    private String metodoDePago;
    /**
     * The currency code is kept as text; nothing in this class links it to tipoCambio.
     */
    private String moneda;
    /**
     * The original folio amount is a double that reads 0.0 until set. It sits alongside the
     * original folio, serie and date strings.
     */
    private double montoFolioFiscalOrig;
    private String motivoCancelacion;
    private String motivoDescuento;
    private String noCertificado;
    private String numCtaPago;
    private String periodicidad;
    /**
     * prcomplementohyp and primpuesto are stored as text with no interpretation in this class.
     */
    private String prcomplementohyp;
    /**
     * A boxed Integer, so an unset prefactura reads null. The setter takes a primitive int, so
     * once a value is set, null can never be stored back through it.
     */
    private Integer prefactura;
    private String primpuesto;
    private String serie;
    private String serieFolioFiscalOrig;
    /**
     * subTotal is a double while total is a BigDecimal. Converting the double with new BigDecimal
     * keeps its binary value, so 0.1 turns into a long fraction unless rounded with setScale.
     */
    private double subTotal;
    /**
     * Defaults to 0.0 when never set, so a missing exchange rate and a zero rate look alike.
     */
    private double tipoCambio;
    /**
     * The document type code is free text and is not checked against any list here.
     */
    private String tipoDeComprobante;
    private BigDecimal total;
    private String version;
    /**
     * A map keyed by string with tempimptotals values, stored by reference as given.
     */
    private HashMap<String,tempimptotals> beanhastempimp;
    /**
     * An optional complement that accepts any InterfaceComplemento, such as the fuel statement
     * bean, whose getElementContent builds its own XML element.
     */
    private InterfaceComplemento comprobanteComplemento;
    private String cre;
    /**
     * A primitive flag that reads false until set.
     */
    private boolean hasConsumoDeCombustibles;
    private String numEstacion;
    /**
     * A version string kept separately from the document's own version field.
     */
    private String versionedc;

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public BeanComprobanteEmisor getBeanComprobanteEmisor() {
        return beanComprobanteEmisor;
    }

    public void setBeanComprobanteEmisor(BeanComprobanteEmisor beanComprobanteEmisor) {
        this.beanComprobanteEmisor = beanComprobanteEmisor;
    }

    public BeanComprobanteReceptor getBeanComprobanteReceptor() {
        return beanComprobanteReceptor;
    }

    public void setBeanComprobanteReceptor(BeanComprobanteReceptor beanComprobanteReceptor) {
        this.beanComprobanteReceptor = beanComprobanteReceptor;
    }

    /**
     * Returns the live concept list, so changes made through it affect this bean.
     */
    public ArrayList<BeanComprobanteConcepto> getBeanConceptos() {
        return beanConceptos;
    }

    public void setBeanConceptos(ArrayList<BeanComprobanteConcepto> beanConceptos) {
        this.beanConceptos = beanConceptos;
    }

    public InterfaceDatosComplementarios getBeanDatosComplementarios() {
        return beanDatosComplementarios;
    }

    public ArrayList<BeanComplementoINEConcepto> getBeanIne() {
        return beanIne;
    }

    public void setBeanIne(ArrayList<BeanComplementoINEConcepto> beanIne) {
        this.beanIne = beanIne;
    }

    public BeanCfdiRelacionados getCfdirelacionados() {
        return cfdirelacionados;
    }

    public void setCfdirelacionados(BeanCfdiRelacionados cfdirelacionados) {
        this.cfdirelacionados = cfdirelacionados;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public String getExportacion() {
        return exportacion;
    }

    public void setExportacion(String exportacion) {
        this.exportacion = exportacion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaFolioFiscalOrig() {
        return fechaFolioFiscalOrig;
    }

    public void setFechaFolioFiscalOrig(String fechaFolioFiscalOrig) {
        this.fechaFolioFiscalOrig = fechaFolioFiscalOrig;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getFolioFiscalOrig() {
        return folioFiscalOrig;
    }

    public void setFolioFiscalOrig(String folioFiscalOrig) {
        this.folioFiscalOrig = folioFiscalOrig;
    }

    public String getFolioSustitucion() {
        return folioSustitucion;
    }

    public void setFolioSustitucion(String folioSustitucion) {
        this.folioSustitucion = folioSustitucion;
    }

    public String getFormaDePago() {
        return formaDePago;
    }

    public void setFormaDePago(String formaDePago) {
        this.formaDePago = formaDePago;
    }

    public BeanComprobanteImpuestos getImpuestos() {
        return impuestos;
    }

    public void setImpuestos(BeanComprobanteImpuestos impuestos) {
        this.impuestos = impuestos;
    }

    public String getLugarExpedicion() {
        return lugarExpedicion;
    }

    public void setLugarExpedicion(String lugarExpedicion) {
        this.lugarExpedicion = lugarExpedicion;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getMetodoDePago() {
        return metodoDePago;
    }

    public void setMetodoDePago(String metodoDePago) {
        this.metodoDePago = metodoDePago;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public double getMontoFolioFiscalOrig() {
        return montoFolioFiscalOrig;
    }

    public void setMontoFolioFiscalOrig(double montoFolioFiscalOrig) {
        this.montoFolioFiscalOrig = montoFolioFiscalOrig;
    }

    public String getMotivoCancelacion() {
        return motivoCancelacion;
    }

    public void setMotivoCancelacion(String motivoCancelacion) {
        this.motivoCancelacion = motivoCancelacion;
    }

    public String getMotivoDescuento() {
        return motivoDescuento;
    }

    public void setMotivoDescuento(String motivoDescuento) {
        this.motivoDescuento = motivoDescuento;
    }

    public String getNoCertificado() {
        return noCertificado;
    }

    public void setNoCertificado(String noCertificado) {
        this.noCertificado = noCertificado;
    }

    public String getNumCtaPago() {
        return numCtaPago;
    }

    public void setNumCtaPago(String numCtaPago) {
        this.numCtaPago = numCtaPago;
    }

    public String getPeriodicidad() {
        return periodicidad;
    }

    public void setPeriodicidad(String periodicidad) {
        this.periodicidad = periodicidad;
    }

    public String getPrcomplementohyp() {
        return prcomplementohyp;
    }

    public void setPrcomplementohyp(String prcomplementohyp) {
        this.prcomplementohyp = prcomplementohyp;
    }

    public Integer getPrefactura() {
        return prefactura;
    }

    /**
     * Autoboxes the int into the Integer field.
     */
    public void setPrefactura(int prefactura) {
        this.prefactura = prefactura;
    }

    public String getPrimpuesto() {
        return primpuesto;
    }

    public void setPrimpuesto(String primpuesto) {
        this.primpuesto = primpuesto;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getSerieFolioFiscalOrig() {
        return serieFolioFiscalOrig;
    }

    public void setSerieFolioFiscalOrig(String serieFolioFiscalOrig) {
        this.serieFolioFiscalOrig = serieFolioFiscalOrig;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTipoCambio() {
        return tipoCambio;
    }

    public void setTipoCambio(double tipoCambio) {
        this.tipoCambio = tipoCambio;
    }

    public String getTipoDeComprobante() {
        return tipoDeComprobante;
    }

    public void setTipoDeComprobante(String tipoDeComprobante) {
        this.tipoDeComprobante = tipoDeComprobante;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Stored as given with its scale kept, so 100 and 100.00 print differently through
     * toPlainString.
     */
    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Stores the extra-data bean that getBeanDatosComplementarios returns.
     */
    public void setBeanComplementario(InterfaceDatosComplementarios beanDatosComplementarios) {
        this.beanDatosComplementarios = beanDatosComplementarios;
    }

    public void setBeanhastempimp(HashMap<String,tempimptotals> beanhastempimp) {
        this.beanhastempimp = beanhastempimp;
    }

    /**
     * Returns null when no complement was set.
     */
    public InterfaceComplemento getComprobanteComplemento() {
        return comprobanteComplemento;
    }

    public void setComprobanteComplemento(InterfaceComplemento comprobanteComplemento) {
        this.comprobanteComplemento = comprobanteComplemento;
    }

    public void setCre(String cre) {
        this.cre = cre;
    }

    public void setHasConsumoDeCombustibles(boolean hasConsumoDeCombustibles) {
        this.hasConsumoDeCombustibles = hasConsumoDeCombustibles;
    }

    public void setNumEstacion(String numEstacion) {
        this.numEstacion = numEstacion;
    }

    public void setVersionedc(String versionedc) {
        this.versionedc = versionedc;
    }
}
