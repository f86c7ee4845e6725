/*
 * Carries text fields and a Properties object through matching getters and setters, with no
 * checks, defaults or derived values.
 */
package mx.com.telnomex.bean;

import java.util.Properties;

public class BeanFormatoPDF {

    /**
     * Every field starts as null and each setter stores its argument as given, so a getter called
     * before its setter returns null.
     */
    private String cscEmisor;
    private String fechaTimbrado;
    private String folio;
    private String folioErp;
    private String formato;
    /**
     * The Properties reference itself is kept, not a copy, so later changes made through the
     * caller's object are visible through getPropiedades.
     */
    private Properties propiedades;
    private String rfcEmisor;
    private String serie;
    private String uuid;
    private String version;

    public String getCscEmisor() {
        return cscEmisor;
    }

    public void setCscEmisor(String cscEmisor) {
        this.cscEmisor = cscEmisor;
    }

    public String getFechaTimbrado() {
        return fechaTimbrado;
    }

    public void setFechaTimbrado(String fechaTimbrado) {
        this.fechaTimbrado = fechaTimbrado;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getFolioErp() {
        return folioErp;
    }

    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public Properties getPropiedades() {
        return propiedades;
    }

    public void setPropiedades(Properties propiedades) {
        this.propiedades = propiedades;
    }

    public String getRfcEmisor() {
        return rfcEmisor;
    }

    public void setRfcEmisor(String rfcEmisor) {
        this.rfcEmisor = rfcEmisor;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
