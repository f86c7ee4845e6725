/*
 * Holds a local taxes complement: a version, totals for retentions and transfers, and the list of
 * individual entries. The totals are stored as given and are not computed from the list here, so
 * whoever fills the bean must keep them consistent with the entries.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.math.BigDecimal;

public class BeanComplementoImpuestosLocales {

    /**
     * The list is stored by reference, so edits made through the getter change this bean.
     */
    private ArrayList<BeanComplementoImpuestosLocalesRT> complementoImpLocalRT;
    private BigDecimal totalRetenciones;
    private BigDecimal totalTraslados;
    private String version;

    public ArrayList<BeanComplementoImpuestosLocalesRT> getComplementoImpLocalRT() {
        return complementoImpLocalRT;
    }

    public void setComplementoImpLocalRT(ArrayList<BeanComplementoImpuestosLocalesRT> complementoImpLocalRT) {
        this.complementoImpLocalRT = complementoImpLocalRT;
    }

    public BigDecimal getTotalRetenciones() {
        return totalRetenciones;
    }

    public void setTotalRetenciones(BigDecimal totalRetenciones) {
        this.totalRetenciones = totalRetenciones;
    }

    public BigDecimal getTotalTraslados() {
        return totalTraslados;
    }

    public void setTotalTraslados(BigDecimal totalTraslados) {
        this.totalTraslados = totalTraslados;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
