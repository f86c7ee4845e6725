/*
 * Carries one row of INE complement data: a scope, an entity key, an ERP folio and an accounting
 * id. The int idContabilidad defaults to 0 when never set, so a zero cannot be told apart from an
 * unset value, while the string fields default to null.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComplementoINEConcepto {

    private String ambito;
    private String claveEntidad;
    private String folioerp;
    private int idContabilidad;

    public String getAmbito() {
        return ambito;
    }

    public void setAmbito(String ambito) {
        this.ambito = ambito;
    }

    public String getClaveEntidad() {
        return claveEntidad;
    }

    public void setClaveEntidad(String claveEntidad) {
        this.claveEntidad = claveEntidad;
    }

    public String getFolioerp() {
        return folioerp;
    }

    public void setFolioerp(String folioerp) {
        this.folioerp = folioerp;
    }

    public int getIdContabilidad() {
        return idContabilidad;
    }

    public void setIdContabilidad(int idContabilidad) {
        this.idContabilidad = idContabilidad;
    }
}
