/*
 * Describes one local tax entry: its type, tax, rate, amount, a descriptive name and an ERP folio.
 * Rate and amount are BigDecimal, so their scale is kept as supplied. importe is not derived from
 * tasa here.
 */
package mx.com.telnomex.kernel.bean;

import java.math.BigDecimal;

public class BeanComplementoImpuestosLocalesRT {

    private String folioerp;
    private BigDecimal importe;
    private String impuesto;
    private String nombre;
    /**
     * The scale is kept as given, so 0.030 and 0.03 print differently through toPlainString.
     */
    private BigDecimal tasa;
    private String tipo;

    public String getFolioerp() {
        return folioerp;
    }

    public void setFolioerp(String folioerp) {
        this.folioerp = folioerp;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public String getImpuesto() {
        return impuesto;
    }

    public void setImpuesto(String impuesto) {
        this.impuesto = impuesto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public BigDecimal getTasa() {
        return tasa;
    }

    public void setTasa(BigDecimal tasa) {
        this.tasa = tasa;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
