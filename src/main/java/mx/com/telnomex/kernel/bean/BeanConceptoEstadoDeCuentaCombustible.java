/*
 * Holds one fuel concept and turns it into a JDOM element. Setters fill the fields; getElement
 * then writes them as attributes of a ConceptoEstadoDeCuentaCombustible node in the given
 * namespace. It adds a Traslados child holding one Traslado per entry of the traslados list and
 * returns the node. The v12 flag decides whether TipoCombustible and Unidad are emitted. Fields
 * must be set before getElement runs, because it reads them only at that moment.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.math.BigDecimal;
import org.jdom.Element;
import org.jdom.Namespace;

public class BeanConceptoEstadoDeCuentaCombustible {

    private String identificador;
    private String tipoCombustible;
    /**
     * Must be non-null when getElement runs, because its for-each loop dereferences the list; an
     * empty list yields an empty Traslados element.
     */
    private ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados;
    private double cantidad;
    private String claveEstacion;
    private String fecha;
    private String folioOperacion;
    /**
     * Unlike cantidad and valorUnitario, importe is a BigDecimal, so getElement can round it with
     * setScale; if it is null at that point, setScale throws NullPointerException.
     */
    private BigDecimal importe;
    private String noIdentificacion;
    private String nombreCombustible;
    private String rfc;
    private String tar;
    private String unidad;
    private double valorUnitario;

    public String getIdentificador() {
        return identificador;
    }

    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    public String getTipoCombustible() {
        return tipoCombustible;
    }

    public void setTipoCombustible(String tipoCombustible) {
        this.tipoCombustible = tipoCombustible;
    }

    public ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> getTraslados() {
        return traslados;
    }

    public void setTraslados(ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados) {
        this.traslados = traslados;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public void setClaveEstacion(String claveEstacion) {
        this.claveEstacion = claveEstacion;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setFolioOperacion(String folioOperacion) {
        this.folioOperacion = folioOperacion;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public void setNoIdentificacion(String noIdentificacion) {
        this.noIdentificacion = noIdentificacion;
    }

    public void setNombreCombustible(String nombreCombustible) {
        this.nombreCombustible = nombreCombustible;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public void setTar(String tar) {
        this.tar = tar;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    /**
     * El nodo ConceptoEstadoDeCuentaCombustible con sus traslados.
     */
    Element getElement(Namespace ns, boolean v12) {
        // Attributes are added in a fixed order, with the always-present ones written first.
        Element concepto = new Element("ConceptoEstadoDeCuentaCombustible", ns);
        concepto.setAttribute("Identificador", identificador);
        concepto.setAttribute("Fecha", fecha);
        concepto.setAttribute("Rfc", rfc);
        concepto.setAttribute("ClaveEstacion", claveEstacion);
        // TipoCombustible is written only when v12 is true, whatever the field holds.
        if (v12) {
            concepto.setAttribute("TipoCombustible", tipoCombustible);
        }
        // BigDecimal.valueOf takes the double's shortest decimal form and toPlainString drops any
        // exponent: 10000000.0 becomes "10000000" instead of "1.0E7", and 40.5 stays "40.5".
        concepto.setAttribute("Cantidad", BigDecimal.valueOf(cantidad).toPlainString());
        // Unidad needs both v12 and a non-null value; with v12 false it is skipped even when set.
        if (v12 && unidad != null) {
            concepto.setAttribute("Unidad", unidad);
        }
        concepto.setAttribute("NombreCombustible", nombreCombustible);
        concepto.setAttribute("FolioOperacion", folioOperacion);
        concepto.setAttribute("ValorUnitario", BigDecimal.valueOf(valorUnitario).toPlainString());
        // Rounds to two decimals, half up: 123.455 becomes "123.46" and 7 becomes "7.00". Only
        // this Importe is rounded, not Cantidad or ValorUnitario.
        concepto.setAttribute("Importe", importe.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        Element traslados = new Element("Traslados", ns);
        // Each traslado adds one Traslado child in list order; its Importe string is copied
        // unchanged, without the rounding the concept's Importe gets.
        for (BeanConceptoEstadoDeCuentaCombustibleTraslado traslado : this.traslados) {
            Element nodo = new Element("Traslado", ns);
            nodo.setAttribute("Impuesto", traslado.getImpuesto());
            nodo.setAttribute("TasaOCuota", traslado.getTasa());
            nodo.setAttribute("Importe", traslado.getImporte());
            traslados.addContent(nodo);
        }
        // Traslados is appended after every attribute is set, as the only child of the concept
        // node.
        concepto.addContent(traslados);
        return concepto;
    }
}
