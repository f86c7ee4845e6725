/*
 * The top-level payments complement: a version, the list of payments and one totals bean. Each is
 * stored by reference and returned unchanged, and the totals are not recomputed from the payments
 * here.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComplementoPagos {

    private BeanComplementoPagosTotales pTotales;
    private ArrayList<BeanComplementoPago> pagos;
    private String version;

    public BeanComplementoPagosTotales getPTotales() {
        return pTotales;
    }

    public void setPTotales(BeanComplementoPagosTotales pTotales) {
        this.pTotales = pTotales;
    }

    public ArrayList<BeanComplementoPago> getPagos() {
        return pagos;
    }

    public void setPagos(ArrayList<BeanComplementoPago> pagos) {
        this.pagos = pagos;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
