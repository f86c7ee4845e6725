/*
 * Carries one document through the whole process. The caller fills beanComprobante and empresa,
 * and TelnoMexManager stores the sealed and then the stamped comprobante along with the stamp's
 * attributes or a failure result. The same instance is the lock whose notifyAll tells waiters that
 * its worker thread has finished.
 */
package mx.com.telnomex.kernel.bean;

import org.jdom.Element;

public class BeanCFDI {

    private BeanComprobante beanComprobante;
    private String cadenaOriginalDelCFDI;
    /**
     * Built by TelnoMexManager from the stamp's attributes as
     * "||Version|UUID|FechaTimbrado|RfcProvCertif|SelloCFD|NoCertificadoSAT||".
     */
    private String cadenaOriginalTFD;
    private BeanComplementoImpuestosLocales complementoImpoLocal;
    private BeanComplementoPagos complementoPagos20;
    /**
     * Has a getter but no setter in this class.
     */
    private BeanComplementoPago complemtoPago;
    /**
     * Transient, so Java serialization skips it. It first holds the sealed element and is then
     * replaced by the stamped root from the PAC response.
     */
    private transient Element comprobante;
    private BEmpresa empresa;
    private String fechaTimbrado;
    private String noCertificadoSAT;
    /**
     * Null after a successful stamp. It is set only on the failure paths, through
     * TelnoMexManager.respuesta.
     */
    private BRespuestaTimbrado respuestaTimbrado;
    private String rfcprovcertif;
    private String selloCFD;
    private String selloSAT;
    /**
     * Filled from the TimbreFiscalDigital after stamping. For a cancellation it must already hold
     * the UUID to cancel, because cancelar sends it to the PAC.
     */
    private String uuid;
    private String version;
    private BeanComplementoCartaPorte complemtoCartaPorte;
    /**
     * Has a setter but no getter in this class.
     */
    private String log;

    public BeanComprobante getBeanComprobante() {
        return beanComprobante;
    }

    public void setBeanComprobante(BeanComprobante beanComprobante) {
        this.beanComprobante = beanComprobante;
    }

    public String getCadenaOriginalDelCFDI() {
        return cadenaOriginalDelCFDI;
    }

    public void setCadenaOriginalDelCFDI(String cadenaOriginalDelCFDI) {
        this.cadenaOriginalDelCFDI = cadenaOriginalDelCFDI;
    }

    public String getCadenaOriginalTFD() {
        return cadenaOriginalTFD;
    }

    public void setCadenaOriginalTFD(String cadenaOriginalTFD) {
        this.cadenaOriginalTFD = cadenaOriginalTFD;
    }

    public BeanComplementoImpuestosLocales getComplementoImpoLocal() {
        return complementoImpoLocal;
    }

    public void setComplementoImpoLocal(BeanComplementoImpuestosLocales complementoImpoLocal) {
        this.complementoImpoLocal = complementoImpoLocal;
    }

    public BeanComplementoPagos getComplementoPagos20() {
        return complementoPagos20;
    }

    public void setComplementoPagos20(BeanComplementoPagos complementoPagos20) {
        this.complementoPagos20 = complementoPagos20;
    }

    public BeanComplementoPago getComplemtoPago() {
        return complemtoPago;
    }

    public Element getComprobante() {
        return comprobante;
    }

    public void setComprobante(Element comprobante) {
        this.comprobante = comprobante;
    }

    public BEmpresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(BEmpresa empresa) {
        this.empresa = empresa;
    }

    public String getFechaTimbrado() {
        return fechaTimbrado;
    }

    public void setFechaTimbrado(String fechaTimbrado) {
        this.fechaTimbrado = fechaTimbrado;
    }

    public String getNoCertificadoSAT() {
        return noCertificadoSAT;
    }

    public void setNoCertificadoSAT(String noCertificadoSAT) {
        this.noCertificadoSAT = noCertificadoSAT;
    }

    public BRespuestaTimbrado getRespuestaTimbrado() {
        return respuestaTimbrado;
    }

    public void setRespuestaTimbrado(BRespuestaTimbrado respuestaTimbrado) {
        this.respuestaTimbrado = respuestaTimbrado;
    }

    public String getRfcprovcertif() {
        return rfcprovcertif;
    }

    public void setRfcprovcertif(String rfcprovcertif) {
        this.rfcprovcertif = rfcprovcertif;
    }

    public String getSelloCFD() {
        return selloCFD;
    }

    public void setSelloCFD(String selloCFD) {
        this.selloCFD = selloCFD;
    }

    public String getSelloSAT() {
        return selloSAT;
    }

    public void setSelloSAT(String selloSAT) {
        this.selloSAT = selloSAT;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BeanComplementoCartaPorte getComplemtoCartaPorte() {
        return complemtoCartaPorte;
    }

    public void setComplemtoCartaPorte(BeanComplementoCartaPorte complemtoCartaPorte) {
        this.complemtoCartaPorte = complemtoCartaPorte;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
