/*
 * Holds one fiscal regime code; the emisor keeps a list of these.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteEmisorRegimenFiscal {

    private String regimen;

    public String getRegimen() {
        return regimen;
    }

    public void setRegimen(String regimen) {
        this.regimen = regimen;
    }
}
