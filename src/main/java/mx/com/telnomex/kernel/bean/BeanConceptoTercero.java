/*
 * Holds third-party data for a concept: rfc, nombre, fiscal regime and fiscal domicile, all plain
 * strings with direct accessors.
 */
package mx.com.telnomex.kernel.bean;

public class BeanConceptoTercero {

    /**
     * The domicile is a single string here, not an address object like the emisor's or receptor's,
     * so no postal code or street is split out.
     */
    private String domicilioFiscalACuentaTerceros;
    private String nombreACuentaTerceros;
    private String regimenFiscalACuentaTerceros;
    /**
     * Every field starts null; nothing checks the rfc format.
     */
    private String rfcACuentaTerceros;

    public String getDomicilioFiscalACuentaTerceros() {
        return domicilioFiscalACuentaTerceros;
    }

    public void setDomicilioFiscalACuentaTerceros(String domicilioFiscalACuentaTerceros) {
        this.domicilioFiscalACuentaTerceros = domicilioFiscalACuentaTerceros;
    }

    public String getNombreACuentaTerceros() {
        return nombreACuentaTerceros;
    }

    public void setNombreACuentaTerceros(String nombreACuentaTerceros) {
        this.nombreACuentaTerceros = nombreACuentaTerceros;
    }

    public String getRegimenFiscalACuentaTerceros() {
        return regimenFiscalACuentaTerceros;
    }

    public void setRegimenFiscalACuentaTerceros(String regimenFiscalACuentaTerceros) {
        this.regimenFiscalACuentaTerceros = regimenFiscalACuentaTerceros;
    }

    public String getRfcACuentaTerceros() {
        return rfcACuentaTerceros;
    }

    public void setRfcACuentaTerceros(String rfcACuentaTerceros) {
        this.rfcACuentaTerceros = rfcACuentaTerceros;
    }
}
