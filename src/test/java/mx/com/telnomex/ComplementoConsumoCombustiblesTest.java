/*
 * Builds a two-concept comprobante in memory, runs ComplementoConsumoCombustibles.crearComplemento
 * on it and inspects the JDOM element it produces. The checks cover the root namespace, the
 * account number, the two-decimal total, one child per concept, the first station key and which
 * taxes appear under Determinados.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Test;

public class ComplementoConsumoCombustiblesTest {

    /**
     * Each concept uses a unit price of 20, so importe is cantidad × 20 and IVA is cantidad × 3.2,
     * which is 16% of that price; for example, a cantidad of 10 gives an importe of 200 and an IVA
     * of 32.
     */
    private static BeanComprobanteConcepto concepto(String identificador, double cantidad, double ieps) {
        BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
        concepto.setCantidad(cantidad);
        concepto.setValorUnitario(20);
        concepto.setImporte(cantidad * 20);
        concepto.setDescripcion("MAGNA");
        concepto.setTipoCombustible("1");
        beanConceptoComplemento complemento = new beanConceptoComplemento();
        complemento.setIdentificador(identificador);
        complemento.setFechaHora("2024-03-15T10:20:30");
        complemento.setRFC("AAA010101AAA");
        complemento.setClaveEstacion("EST1|EST2");
        complemento.setFolioOperacion("OP-" + identificador);
        complemento.setPctIVA(0.16);
        complemento.setIVA(cantidad * 3.2);
        complemento.setIEPS(ieps);
        concepto.setConceptoComplementario(complemento);
        return concepto;
    }

    @Test
    public void elComplementoLlevaCadaConceptoConSusImpuestos() throws Exception {
        BeanComprobante comprobante = new BeanComprobante();
        comprobante.setSubTotal(300);
        // 348 is the subtotal of 300 (200 + 100) plus IVA of 32 and 16; the 2.5 IEPS of T2 is not
        // part of it.
        comprobante.setTotal(new BigDecimal("348"));
        beanEncabezadoComplemento encabezado = new beanEncabezadoComplemento();
        encabezado.setNumerodecuenta("CTA-9");
        comprobante.setBeanComplementario(encabezado);
        ArrayList<BeanComprobanteConcepto> conceptos = new ArrayList<>();
        conceptos.add(concepto("T1", 10, 0));
        conceptos.add(concepto("T2", 5, 2.5));
        comprobante.setBeanConceptos(conceptos);
        BeanCFDI cfdi = new BeanCFDI();
        cfdi.setBeanComprobante(comprobante);

        ComplementoConsumoCombustibles complemento = new ComplementoConsumoCombustibles();
        complemento.crearComplemento(cfdi);
        Element consumo = complemento.getElementContent();

        Namespace ns = Namespace.getNamespace("http://www.sat.gob.mx/ConsumoDeCombustibles11");
        assertEquals("ConsumoDeCombustibles", consumo.getName());
        assertEquals(ns.getURI(), consumo.getNamespaceURI());
        assertEquals("CTA-9", consumo.getAttributeValue("numeroDeCuenta"));
        // The total is written with two decimals, so 348 becomes "348.00".
        assertEquals("348.00", consumo.getAttributeValue("total"));
        List<?> lista = consumo.getChild("Conceptos", ns).getChildren("ConceptoConsumoDeCombustibles", ns);
        assertEquals(2, lista.size());
        Element primero = (Element) lista.get(0);
        assertEquals("T1", primero.getAttributeValue("identificador"));
        // Only the part of claveEstacion before the pipe is expected, so "EST1|EST2" gives "EST1".
        assertEquals("EST1", primero.getAttributeValue("claveEstacion"));
        assertEquals("2024-03-15T10:20:30", primero.getAttributeValue("fecha"));
        // T1 has an IEPS of 0, so only its IVA is expected; T2 also gets an IEPS entry, second in
        // order, with 2.5 written as "2.50".
        assertEquals(1, primero.getChild("Determinados", ns).getChildren().size());
        Element segundo = (Element) lista.get(1);
        List<?> determinados = segundo.getChild("Determinados", ns).getChildren("Determinado", ns);
        assertEquals(2, determinados.size());
        assertEquals("IEPS", ((Element) determinados.get(1)).getAttributeValue("impuesto"));
        assertEquals("2.50", ((Element) determinados.get(1)).getAttributeValue("importe"));
    }
}
