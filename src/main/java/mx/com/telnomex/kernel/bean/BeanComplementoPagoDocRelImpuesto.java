/*
 * Describes one tax line of a document related to a payment: base, tax, factor type, rate or
 * quota, amount and a kind marker, all as strings. Two id strings link the line to its
 * related-document and payment rows, and an ERP folio can also be recorded. Values are stored as
 * given, with no parsing.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComplementoPagoDocRelImpuesto {

    /**
     * Base and importe are separate strings; importe is not computed from the base and rate here.
     */
    private String baseDR;
    private String conn_pagos_doctorelacionados_id;
    private String conn_pagos_id;
    private String importeDR;
    private String impuestoDR;
    private String tasaOCuotaDR;
    /**
     * The kind marker is stored as free text, and the class does not restrict its values.
     */
    private String tipo;
    private String tipoFactorDR;
    private String folioErp;

    public String getBaseDR() {
        return baseDR;
    }

    public void setBaseDR(String baseDR) {
        this.baseDR = baseDR;
    }

    public String getConn_pagos_doctorelacionados_id() {
        return conn_pagos_doctorelacionados_id;
    }

    public void setConn_pagos_doctorelacionados_id(String conn_pagos_doctorelacionados_id) {
        this.conn_pagos_doctorelacionados_id = conn_pagos_doctorelacionados_id;
    }

    public String getConn_pagos_id() {
        return conn_pagos_id;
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

    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }
}
