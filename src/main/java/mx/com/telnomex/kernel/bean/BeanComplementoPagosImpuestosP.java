/*
 * Describes one payment-level tax line, holding the base, tax, factor type, rate or quota, amount
 * and kind marker as strings. It has the same shape as the per-document tax line, but it is linked
 * to its payment by a payment id string and an ERP folio. Values are stored exactly as given.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComplementoPagosImpuestosP {

    private String baseDR;
    private String conn_pagos_id;
    private String folioErp;
    /**
     * Amount and base are independent strings; no rounding or computation happens here.
     */
    private String importeDR;
    private String impuestoDR;
    private String tasaOCuotaDR;
    /**
     * A free-text kind marker with no enforced values.
     */
    private String tipo;
    private String tipoFactorDR;

    public String getBaseDR() {
        return baseDR;
    }

    public void setBaseDR(String baseDR) {
        this.baseDR = baseDR;
    }

    public void setConn_pagos_id(String conn_pagos_id) {
        this.conn_pagos_id = conn_pagos_id;
    }

    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }

    public String getImporteDR() {
        return importeDR;
    }

    public void setImporteDR(String importeDR) {
        this.importeDR = importeDR;
    }

    public String getImpuestoDR() {
        return impuestoDR;
    }

    public void setImpuestoDR(String impuestoDR) {
        this.impuestoDR = impuestoDR;
    }

    public String getTasaOCuotaDR() {
        return tasaOCuotaDR;
    }

    public void setTasaOCuotaDR(String tasaOCuotaDR) {
        this.tasaOCuotaDR = tasaOCuotaDR;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTipoFactorDR() {
        return tipoFactorDR;
    }

    public void setTipoFactorDR(String tipoFactorDR) {
        this.tipoFactorDR = tipoFactorDR;
    }
}
