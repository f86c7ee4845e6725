/*
 * Holds a fuel account statement complement and renders it as an XML element tree.
 * getElementContent picks one of two namespaces from the version string and writes the header
 * attributes on a root element. It then appends one child per line item under a Conceptos element,
 * passing each item the same namespace and version flag. getComplemento returns the bean itself
 * rather than the element.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.math.BigDecimal;
import mx.com.telnomex.kernel.InterfaceComplemento;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Complemento Estado de Cuenta de Combustibles (1.1 o 1.2).
 */
public class BeanComplementoEstadoDeCuentaCombustible implements InterfaceComplemento {

    private String numeroDeCuenta;
    private ArrayList<BeanConceptoEstadoDeCuentaCombustible> partidas;
    private double subTotal;
    private String tipoOperacion;
    private BigDecimal total;
    private String version;

    @Override
    public Object getComplemento() {
        return this;
    }

    @Override
    public Element getElementContent() {
        // Only the exact string 1.2 selects the newer namespace. A null version, 1.1, or any other
        // value falls back to the older one.
        boolean v12 = "1.2".equals(version);
        Namespace ns = v12
                ? Namespace.getNamespace("ecc12", "http://www.sat.gob.mx/EstadoDeCuentaCombustible12")
                : Namespace.getNamespace("ecc11", "http://www.sat.gob.mx/EstadoDeCuentaCombustible");
        Element raiz = new Element("EstadoDeCuentaCombustible", ns);
        raiz.setAttribute("Version", version);
        raiz.setAttribute("TipoOperacion", tipoOperacion);
        raiz.setAttribute("NumeroDeCuenta", numeroDeCuenta);
        // The double enters BigDecimal exactly as stored in binary and is then rounded half up to
        // two places. For example, 0.125 is exact and becomes 0.13, while 2.675 is stored just
        // below that value and becomes 2.67.
        raiz.setAttribute("SubTotal", new BigDecimal(subTotal).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        // total must be set before rendering, or this dereference throws a NullPointerException.
        raiz.setAttribute("Total", total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        Element conceptos = new Element("Conceptos", ns);
        // partidas must be set before rendering. An empty list yields an empty Conceptos element,
        // and items are appended in list order.
        for (BeanConceptoEstadoDeCuentaCombustible partida : partidas) {
            conceptos.addContent(partida.getElement(ns, v12));
        }
        raiz.addContent(conceptos);
        return raiz;
    }

    public void setNumeroDeCuenta(String numeroDeCuenta) {
        this.numeroDeCuenta = numeroDeCuenta;
    }

    public void setPartidas(ArrayList<BeanConceptoEstadoDeCuentaCombustible> partidas) {
        this.partidas = partidas;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public void setTipoOperacion(String tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
