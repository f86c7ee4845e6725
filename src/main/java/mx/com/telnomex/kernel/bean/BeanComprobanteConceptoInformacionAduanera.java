/*
 * Holds one customs entry: aduana, pedimento and its date, all as plain strings.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteConceptoInformacionAduanera {

    private String aduana;
    /**
     * fechaPedimento is kept as text; no date parsing or format check happens here, so the caller
     * decides its format.
     */
    private String fechaPedimento;
    private String pedimento;

    public String getAduana() {
        return aduana;
    }

    public void setAduana(String aduana) {
        this.aduana = aduana;
    }

    public String getFechaPedimento() {
        return fechaPedimento;
    }

    public void setFechaPedimento(String fechaPedimento) {
        this.fechaPedimento = fechaPedimento;
    }

    public String getPedimento() {
        return pedimento;
    }

    public void setPedimento(String pedimento) {
        this.pedimento = pedimento;
    }
}
