/*
 * Turns a BeanCFDI into a sealed cfdi:Comprobante element. generarComprobante writes the header
 * attributes, then Emisor, Receptor, Conceptos, Impuestos and a Complemento holding payments,
 * Carta Porte, local taxes or a caller-supplied element, each built by its own private method.
 * Every builder goes through nodo/atributos, which drop null or blank values, and agregar, which
 * drops elements with neither attributes nor content, so optional parts vanish instead of
 * appearing empty. Once the tree is complete it is serialized and run through the cached XSLT
 * template, and the resulting string is signed with the issuer's encrypted key. The compiled
 * template is the only mutable state and is shared by all calls on one instance.
 */
package mx.com.telnomex.kernel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanCfdiRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoCartaPorte;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocales;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocalesRT;
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoDocRelImpuesto;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosImpuestosP;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosTotales;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanConceptoTercero;
import mx.com.telnomex.kernel.bean.CartaPorteCantidadTransporta;
import mx.com.telnomex.kernel.bean.CartaPorteDatosTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteFigurasTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteGuiasIdentificacion;
import mx.com.telnomex.kernel.bean.CartaPorteMercancia;
import mx.com.telnomex.kernel.bean.CartaPorteRemolque;
import mx.com.telnomex.kernel.bean.CartaPorteSeguros;
import mx.com.telnomex.kernel.bean.CartaPorteUbicaciones;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Arma el cfdi:Comprobante 4.0 (JDOM) a partir de los beans, calcula la cadena original con el
 * XSLT de carpetaXSLT y lo sella con el certificado y la llave del emisor.
 */
public class DOMXML {

    /**
     * The root and every header-level element use this namespace, and its URI is the first pair
     * written into schemaLocation.
     */
    public static final Namespace CFDI = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/4");
    private static final Namespace XSI = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    private static final Namespace PAGO20 = Namespace.getNamespace("pago20", "http://www.sat.gob.mx/Pagos20");
    private static final Namespace IMPLOCAL = Namespace.getNamespace("implocal", "http://www.sat.gob.mx/implocal");
    /**
     * Resolved inside carpetaXSLT only on the first cadenaOriginal call, so a missing file fails
     * at that point and not at construction.
     */
    private static final String XSLT = "cadenaoriginal_4_0.xslt";

    // Esquemas de los complementos que se conocen; los demas solo llevan su xmlns
    private static final Map<String, String> ESQUEMAS = new HashMap<String, String>();

    static {
        // Keyed by namespace URI: a Complemento child whose URI is a key here gets that URI and
        // this XSD appended to xsi:schemaLocation. Other URIs, apart from the Carta Porte ones,
        // get only their xmlns.
        ESQUEMAS.put(CFDI.getURI(), "http://www.sat.gob.mx/sitio_internet/cfd/4/cfdv40.xsd");
        ESQUEMAS.put(PAGO20.getURI(), "http://www.sat.gob.mx/sitio_internet/cfd/Pagos/Pagos20.xsd");
        ESQUEMAS.put(IMPLOCAL.getURI(), "http://www.sat.gob.mx/sitio_internet/cfd/implocal/implocal.xsd");
        ESQUEMAS.put("http://www.sat.gob.mx/ine", "http://www.sat.gob.mx/sitio_internet/cfd/ine/ine11.xsd");
        ESQUEMAS.put("http://www.sat.gob.mx/EstadoDeCuentaCombustible", "http://www.sat.gob.mx/sitio_internet/cfd/EstadoDeCuentaCombustible/ecc11.xsd");
        ESQUEMAS.put("http://www.sat.gob.mx/EstadoDeCuentaCombustible12", "http://www.sat.gob.mx/sitio_internet/cfd/EstadoDeCuentaCombustible/ecc12.xsd");
        ESQUEMAS.put("http://www.sat.gob.mx/ConsumoDeCombustibles11", "http://www.sat.gob.mx/sitio_internet/cfd/consumodecombustibles/consumodeCombustibles11.xsd");
    }

    private final String carpetaXSLT;
    /**
     * Null until the first cadenaOriginal call and then reused for the life of the instance. The
     * instance lock guards it only while it is being created.
     */
    private Templates plantilla;

    public DOMXML(String carpetaXSLT) {
        this.carpetaXSLT = carpetaXSLT;
    }

    /**
     * Arma el comprobante, pone NoCertificado, Certificado y Sello, y deja en el bean la cadena
     * original y el numero de certificado. Regresa el elemento sellado, sin timbrar.
     */
    public Element generarComprobante(BeanCFDI bean) throws Exception {
        BeanComprobante c = bean.getBeanComprobante();
        BCertificado certificado = bean.getEmpresa().getCertificado();
        // Derived from the DER certificate serial (see noCertificado); the same value is written
        // as NoCertificado and stored back on the bean at the end.
        String noCertificado = noCertificado(certificado.getCertificado());
        String moneda = texto(c.getMoneda());
        // With currency XXX, SubTotal and Total go through entero instead of importe and
        // TipoCambio is left out. Other amounts, such as Descuento, still use importe.
        boolean sinDecimales = "XXX".equals(moneda);

        // Attributes keep insertion order, so Version, Serie, Folio and Fecha come first. A null
        // Serie or Folio is simply left out by atributos.
        Element raiz = nodo(CFDI, "Comprobante",
                "Version", "4.0",
                "Serie", c.getSerie(),
                "Folio", c.getFolio(),
                "Fecha", c.getFecha());
        raiz.addNamespaceDeclaration(XSI);
        // Created empty with setAttribute directly, because atributos would drop an empty value.
        // The empty value is what the tree holds when the original string is computed, and the
        // real seal overwrites it afterwards.
        raiz.setAttribute("Sello", "");
        // Each ternary yields null to omit an attribute: Descuento only when above zero, and
        // TipoCambio only for a currency other than MXN and XXX with a positive rate. Exportacion
        // falls back to 01 when blank. Example: Moneda USD with TipoCambio 17.5 gives
        // TipoCambio="17.50"; a null Total is written as 0.00, or as 0 with XXX.
        atributos(raiz,
                "FormaPago", c.getFormaDePago(),
                "NoCertificado", noCertificado,
                "Certificado", Base64.getEncoder().encodeToString(certificado.getCertificado()),
                "SubTotal", sinDecimales ? entero(BigDecimal.valueOf(c.getSubTotal())) : importe(c.getSubTotal()),
                "Descuento", c.getDescuento() > 0 ? importe(c.getDescuento()) : null,
                "Moneda", moneda,
                "TipoCambio", !moneda.equals("MXN") && !sinDecimales && c.getTipoCambio() > 0 ? importe(c.getTipoCambio()) : null,
                "Total", sinDecimales ? entero(c.getTotal()) : importe(c.getTotal() == null ? BigDecimal.ZERO : c.getTotal()),
                "TipoDeComprobante", c.getTipoDeComprobante(),
                "Exportacion", texto(c.getExportacion()).isEmpty() ? "01" : c.getExportacion(),
                "MetodoPago", c.getMetodoDePago(),
                "LugarExpedicion", c.getLugarExpedicion());

        // Written only when Periodicidad is non-blank. Meses and Año are then taken as the bean
        // holds them, and any null one is omitted.
        if (!texto(c.getPeriodicidad()).isEmpty()) {
            raiz.addContent(nodo(CFDI, "InformacionGlobal", "Periodicidad", c.getPeriodicidad(), "Meses", c.getMes(), "Año", c.getAnio()));
        }

        BeanCfdiRelacionados relacionados = c.getCfdirelacionados();
        // Each UUID becomes a CfdiRelacionado, and blank ones produce attribute-less elements that
        // agregar drops. If none remain, the whole CfdiRelacionados node is skipped even when
        // TipoRelacion is set.
        if (relacionados != null && relacionados.getCfdiRElacionados() != null) {
            Element eRelacionados = nodo(CFDI, "CfdiRelacionados", "TipoRelacion", relacionados.getTipoRelacion());
            for (Object uuid : relacionados.getCfdiRElacionados()) {
                agregar(eRelacionados, nodo(CFDI, "CfdiRelacionado", "UUID", uuid));
            }
            if (!eRelacionados.getChildren().isEmpty()) {
                raiz.addContent(eRelacionados);
            }
        }

        BeanComprobanteEmisor emisor = c.getBeanComprobanteEmisor();
        String regimen = null;
        // Only the first non-blank regime in the list is used and later ones are ignored. With
        // none, Emisor gets no RegimenFiscal attribute.
        if (emisor.getRegimenFiscal() != null) {
            for (BeanComprobanteEmisorRegimenFiscal r : emisor.getRegimenFiscal()) {
                if (regimen == null && !texto(r.getRegimen()).isEmpty()) {
                    regimen = r.getRegimen();
                }
            }
        }
        raiz.addContent(nodo(CFDI, "Emisor", "Rfc", emisor.getRfc(), "Nombre", emisor.getNombre(), "RegimenFiscal", regimen));

        BeanComprobanteReceptor receptor = c.getBeanComprobanteReceptor();
        // DomicilioFiscalReceptor is the postal code of the receiver's address and is omitted when
        // there is no address.
        raiz.addContent(nodo(CFDI, "Receptor",
                "Rfc", receptor.getRfc(),
                "Nombre", receptor.getNombre(),
                "DomicilioFiscalReceptor", receptor.getDomicilio() != null ? receptor.getDomicilio().getCodigoPostal() : null,
                "ResidenciaFiscal", receptor.getResidenciafiscal(),
                "NumRegIdTrib", receptor.getNumregidtrib(),
                "RegimenFiscalReceptor", receptor.getRegimenFiscalReceptor(),
                "UsoCFDI", receptor.getUsocfdi()));

        // Added even with no concepts, since addContent is used here and not agregar.
        Element conceptos = new Element("Conceptos", CFDI);
        for (BeanComprobanteConcepto concepto : lista(c.getBeanConceptos())) {
            conceptos.addContent(concepto(concepto));
        }
        raiz.addContent(conceptos);

        BeanComprobanteImpuestos impuestos = c.getImpuestos();
        // At header level, Retencion carries only Impuesto and Importe, while Traslado reuses the
        // per-concept builder with Base and, unless exempt, rate and amount.
        if (impuestos != null) {
            Element eImpuestos = new Element("Impuestos", CFDI);
            Element retenciones = new Element("Retenciones", CFDI);
            for (BeanComprobanteImpuestosRetencion r : lista(impuestos.getRetenciones())) {
                retenciones.addContent(nodo(CFDI, "Retencion", "Impuesto", r.getImpuesto(), "Importe", importe(r.getImporte())));
            }
            Element traslados = new Element("Traslados", CFDI);
            boolean conImporte = false;
            for (BeanComprobanteImpuestosTraslado t : lista(impuestos.getTraslados())) {
                traslados.addContent(traslado(t));
                // Becomes true once any transfer is not Exento. If all transfers are exempt, or
                // there are none, TotalImpuestosTrasladados is left out even though Traslados may
                // still be written.
                conImporte |= !"Exento".equals(t.getTipofactor());
            }
            // Los totales son los del encabezado; solo se ponen cuando hay impuestos de ese tipo
            atributos(eImpuestos,
                    "TotalImpuestosRetenidos", retenciones.getContent().isEmpty() ? null : importe(impuestos.getTotalImpuestosRetenidos()),
                    "TotalImpuestosTrasladados", conImporte ? importe(impuestos.getTotalImpuestosTrasladados()) : null);
            // Retenciones goes before Traslados, and each is added only when it has children. An
            // Impuestos node with neither totals nor children is dropped from the root.
            agregar(eImpuestos, retenciones);
            agregar(eImpuestos, traslados);
            agregar(raiz, eImpuestos);
        }

        // Complementos
        Element complemento = new Element("Complemento", CFDI);
        BeanComplementoPagos pagos = bean.getComplementoPagos20();
        // Payments are built only for a non-empty list, and Carta Porte only when Mercancias is
        // present. These checks are the builders' preconditions, since pagos and cartaPorte read
        // those members without null checks.
        if (pagos != null && pagos.getPagos() != null && !pagos.getPagos().isEmpty()) {
            complemento.addContent(pagos(pagos));
        }
        BeanComplementoCartaPorte cartaPorte = bean.getComplemtoCartaPorte();
        if (cartaPorte != null && cartaPorte.getMercancias() != null) {
            complemento.addContent(cartaPorte(cartaPorte));
        }
        if (bean.getComplementoImpoLocal() != null) {
            complemento.addContent(impuestosLocales(bean.getComplementoImpoLocal()));
        }
        InterfaceComplemento otro = c.getComprobanteComplemento();
        Element contenido = otro != null ? otro.getElementContent() : null;
        if (contenido != null) {
            // Cloned because a JDOM element can have only one parent; adding the clone leaves the
            // caller's element untouched.
            complemento.addContent((Element) contenido.clone());
        }
        // Dropped when no complement produced content.
        agregar(raiz, complemento);

        // xmlns y schemaLocation de los complementos agregados
        String esquemas = CFDI.getURI() + " " + ESQUEMAS.get(CFDI.getURI());
        // Example: a Pagos child adds xmlns:pago20 to the root and appends its URI and Pagos20.xsd
        // after the cfdi pair. Declaring on the root puts the prefix in scope for the whole
        // document.
        for (Object o : complemento.getChildren()) {
            Namespace ns = ((Element) o).getNamespace();
            // Declared once per prefix. A child in a namespace with an empty prefix gets no extra
            // declaration.
            if (!ns.getPrefix().isEmpty() && raiz.getNamespace(ns.getPrefix()) == null) {
                raiz.addNamespaceDeclaration(ns);
            }
            if (ESQUEMAS.containsKey(ns.getURI())) {
                esquemas += " " + ns.getURI() + " " + ESQUEMAS.get(ns.getURI());
            } else if (ns.getURI().startsWith("http://www.sat.gob.mx/CartaPorte")) {
                esquemas += " " + ns.getURI() + " http://www.sat.gob.mx/sitio_internet/cfd/CartaPorte/" + ns.getURI().substring(22) + ".xsd";
            }
        }
        // Set before cadenaOriginal so the serialized tree is final apart from Sello.
        raiz.setAttribute("schemaLocation", esquemas, XSI);

        // Order matters: the string is taken from the finished tree and the seal is computed over
        // it, so any attribute or child added after this point would not be covered by Sello.
        String cadena = cadenaOriginal(raiz);
        raiz.setAttribute("Sello", sellar(cadena, certificado.getLlave(), certificado.getPass()));

        // The original string and the certificate number reach the caller through the beans.
        // Version is only defaulted to 4.0 when the bean has none.
        bean.setCadenaOriginalDelCFDI(cadena);
        c.setNoCertificado(noCertificado);
        if (bean.getVersion() == null) {
            bean.setVersion("4.0");
        }
        return raiz;
    }

    /**
     * Cadena original del comprobante con el XSLT carpetaXSLT/cadenaoriginal_4_0.xslt.
     */
    public String cadenaOriginal(Element comprobante) throws Exception {
        // The template is compiled once per instance under this lock. If compiling throws,
        // plantilla stays null and the next call retries. Templates may be shared between threads,
        // while each call creates its own Transformer.
        synchronized (this) {
            if (plantilla == null) {
                plantilla = TransformerFactory.newInstance().newTemplates(new StreamSource(new File(carpetaXSLT, XSLT)));
            }
        }
        // Raw format serializes the tree without added indentation or whitespace, so the XSLT sees
        // the values exactly as set.
        String xml = new XMLOutputter(Format.getRawFormat()).outputString(comprobante);
        StringWriter salida = new StringWriter();
        plantilla.newTransformer().transform(new StreamSource(new StringReader(xml)), new StreamResult(salida));
        return salida.toString();
    }

    /**
     * Sello SHA256withRSA en Base64. La llave es la PKCS#8 cifrada (DER) del archivo .key del SAT.
     */
    public static String sellar(String cadena, byte[] llave, String pass) throws Exception {
        // The algorithm name in the DER structure selects the SecretKeyFactory that turns the
        // password into a key. getKeySpec then decrypts the PKCS#8 spec and the RSA factory builds
        // the private key. A wrong password, a null pass or a non-RSA key throws instead of
        // returning a seal.
        EncryptedPrivateKeyInfo cifrada = new EncryptedPrivateKeyInfo(llave);
        SecretKeyFactory fabrica = SecretKeyFactory.getInstance(cifrada.getAlgName());
        PrivateKey privada = KeyFactory.getInstance("RSA").generatePrivate(
                cifrada.getKeySpec(fabrica.generateSecret(new PBEKeySpec(pass.toCharArray()))));
        Signature firma = Signature.getInstance("SHA256withRSA");
        firma.initSign(privada);
        // Signed as UTF-8 bytes, so non-ASCII characters such as ñ enter the digest as multi-byte
        // sequences.
        firma.update(cadena.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(firma.sign());
    }

    /**
     * Numero de certificado: los del SAT traen en el serial los digitos en ASCII; si no, el
     * serial en decimal.
     */
    private static String noCertificado(byte[] der) throws Exception {
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        BigInteger serie = x509.getSerialNumber();
        String hex = serie.toString(16);
        // Odd-length hex cannot be ASCII pairs. Example: hex 3130 consists only of 3x pairs, so
        // the loop keeps the characters at odd indices and gives 10; hex 1a fails the pattern and
        // is returned in decimal as 26.
        if (hex.length() % 2 == 0 && hex.matches("(3[0-9])+")) {
            StringBuilder digitos = new StringBuilder();
            for (int i = 1; i < hex.length(); i += 2) {
                digitos.append(hex.charAt(i));
            }
            return digitos.toString();
        }
        return serie.toString();
    }

    /**
     * Tax children are prepared first so ObjetoImp can default from them. The element then
     * receives its attributes, Impuestos, ACuentaTerceros, InformacionAduanera and CuentaPredial
     * in that order.
     */
    private Element concepto(BeanComprobanteConcepto concepto) {
        Element traslados = new Element("Traslados", CFDI);
        for (BeanComprobanteImpuestosTraslado t : lista(concepto.getImpuestosconceptotraslado())) {
            traslados.addContent(traslado(t));
        }
        Element retenciones = new Element("Retenciones", CFDI);
        for (BeanComprobanteImpuestosRetencion r : lista(concepto.getImpuestosconceptoretencion())) {
            retenciones.addContent(nodo(CFDI, "Retencion",
                    "Base", importe(r.getBase()),
                    "Impuesto", r.getImpuesto(),
                    "TipoFactor", r.getTipofactor(),
                    "TasaOCuota", r.getTasa(),
                    "Importe", importe(r.getImporte())));
        }
        Element impuestos = new Element("Impuestos", CFDI);
        agregar(impuestos, traslados);
        agregar(impuestos, retenciones);

        String objetoImp = texto(concepto.getObjetoImp());
        // A blank ObjetoImp becomes 02 if any transfer or withholding was built and 01 otherwise.
        // A value supplied in the bean is kept as is.
        if (objetoImp.isEmpty()) {
            objetoImp = impuestos.getContent().isEmpty() ? "01" : "02";
        }
        // Cantidad, ValorUnitario and Importe go through importe, so a quantity of 3 is written as
        // 3.00 and values beyond six decimals are rounded half up.
        Element e = nodo(CFDI, "Concepto",
                "ClaveProdServ", concepto.getClaveprodserv(),
                "NoIdentificacion", concepto.getNoIdentificacion(),
                "Cantidad", importe(concepto.getCantidad()),
                "ClaveUnidad", concepto.getClaveunidad(),
                "Unidad", concepto.getUnidad(),
                "Descripcion", concepto.getDescripcion(),
                "ValorUnitario", importe(concepto.getValorUnitario()),
                "Importe", importe(concepto.getImporte()),
                "Descuento", concepto.getDescuento() > 0 ? importe(concepto.getDescuento()) : null,
                "ObjetoImp", objetoImp);
        agregar(e, impuestos);

        BeanConceptoTercero tercero = concepto.getConceptoTerceros();
        // agregar drops ACuentaTerceros when every third-party field is blank.
        if (tercero != null) {
            agregar(e, nodo(CFDI, "ACuentaTerceros",
                    "RfcACuentaTerceros", tercero.getRfcACuentaTerceros(),
                    "NombreACuentaTerceros", tercero.getNombreACuentaTerceros(),
                    "RegimenFiscalACuentaTerceros", tercero.getRegimenFiscalACuentaTerceros(),
                    "DomicilioFiscalACuentaTerceros", tercero.getDomicilioFiscalACuentaTerceros()));
        }
        // One InformacionAduanera per entry; entries with a blank pedimento produce attribute-less
        // elements and are skipped.
        for (BeanComprobanteConceptoInformacionAduanera aduana : lista(concepto.getInformacionAduanera())) {
            agregar(e, nodo(CFDI, "InformacionAduanera", "NumeroPedimento", aduana.getPedimento()));
        }
        if (concepto.getCuentaPredial() != null) {
            agregar(e, nodo(CFDI, "CuentaPredial", "Numero", concepto.getCuentaPredial().getNumero()));
        }
        return e;
    }

    // Traslado de concepto o de encabezado; el Exento no lleva TasaOCuota ni Importe
    private Element traslado(BeanComprobanteImpuestosTraslado t) {
        boolean exento = "Exento".equals(t.getTipofactor());
        return nodo(CFDI, "Traslado",
                "Base", importe(t.getBase()),
                "Impuesto", t.getImpuesto(),
                "TipoFactor", t.getTipofactor(),
                "TasaOCuota", exento ? null : t.getTasa(),
                "Importe", exento ? null : importe(t.getImporte()));
    }

    private Element pagos(BeanComplementoPagos pagos) {
        // Version defaults to 2.0. Totales is always added, using an empty bean when the
        // complement has none, because addContent is used rather than agregar.
        Element e = nodo(PAGO20, "Pagos", "Version", texto(pagos.getVersion()).isEmpty() ? "2.0" : pagos.getVersion());
        BeanComplementoPagosTotales t = pagos.getPTotales() != null ? pagos.getPTotales() : new BeanComplementoPagosTotales();
        e.addContent(nodo(PAGO20, "Totales",
                "TotalRetencionesIVA", t.getTotalRetencionesIVA(),
                "TotalRetencionesISR", t.getTotalRetencionesISR(),
                "TotalRetencionesIEPS", t.getTotalRetencionesIEPS(),
                "TotalTrasladosBaseIVA16", t.getTotalTrasladosBaseIVA16(),
                "TotalTrasladosImpuestoIVA16", t.getTotalTrasladosImpuestoIVA16(),
                "TotalTrasladosBaseIVA8", t.getTotalTrasladosBaseIVA8(),
                "TotalTrasladosImpuestoIVA8", t.getTotalTrasladosImpuestoIVA8(),
                "TotalTrasladosBaseIVA0", t.getTotalTrasladosBaseIVA0(),
                "TotalTrasladosImpuestoIVA0", t.getTotalTrasladosImpuestoIVA0(),
                "TotalTrasladosBaseIVAExento", t.getTotalTrasladosBaseIVAExento(),
                "MontoTotalPagos", t.getMontoTotalPagos()));
        for (BeanComplementoPago p : pagos.getPagos()) {
            // Payment fields are passed as the bean's objects and written with toString and trim,
            // not through importe, so their decimals are whatever the bean's values print as.
            Element pago = nodo(PAGO20, "Pago",
                    "FechaPago", p.getFechaPago(),
                    "FormaDePagoP", p.getFormaDePagoP(),
                    "MonedaP", p.getMonedaP(),
                    "TipoCambioP", p.getTipoCambioP(),
                    "Monto", p.getMonto(),
                    "NumOperacion", p.getNumOperacion(),
                    "RfcEmisorCtaOrd", p.getRfcEmisorCtaOrd(),
                    "NomBancoOrdExt", p.getNomBancoOrdExt(),
                    "CtaOrdenante", p.getCtaOrdenante(),
                    "RfcEmisorCtaBen", p.getRfcEmisorCtaBen(),
                    "CtaBeneficiario", p.getCtaBeneficiario(),
                    "TipoCadPago", p.getTipoCadPago(),
                    "CertPago", p.getCertPago(),
                    "CadPago", p.getCadPago(),
                    "SelloPago", p.getSelloPago());
            for (BeanComplementoPagoRelacionados d : lista(p.getComplementoPagoRelacionados())) {
                Element retenciones = new Element("RetencionesDR", PAGO20);
                Element traslados = new Element("TrasladosDR", PAGO20);
                for (BeanComplementoPagoDocRelImpuesto i : lista(d.getImpuestosDR())) {
                    // A Tipo starting with R or r marks a withholding; any other value, including
                    // null or blank, is treated as a transfer.
                    boolean retencion = texto(i.getTipo()).toUpperCase().startsWith("R");
                    Element imp = nodo(PAGO20, retencion ? "RetencionDR" : "TrasladoDR",
                            "BaseDR", i.getBaseDR(),
                            "ImpuestoDR", i.getImpuestoDR(),
                            "TipoFactorDR", i.getTipoFactorDR(),
                            "TasaOCuotaDR", i.getTasaOCuotaDR(),
                            "ImporteDR", i.getImporteDR());
                    (retencion ? retenciones : traslados).addContent(imp);
                }
                Element impuestosDR = new Element("ImpuestosDR", PAGO20);
                agregar(impuestosDR, retenciones);
                agregar(impuestosDR, traslados);
                // EquivalenciaDR falls back to TipoCambioDR when blank. Each DoctoRelacionado is
                // added with addContent even when all its attributes are blank.
                Element docto = nodo(PAGO20, "DoctoRelacionado",
                        "IdDocumento", d.getIdDocumento(),
                        "Serie", d.getSerie(),
                        "Folio", d.getFolio(),
                        "MonedaDR", d.getMonedaDR(),
                        "EquivalenciaDR", texto(d.getEquivalenciaDR()).isEmpty() ? d.getTipoCambioDR() : d.getEquivalenciaDR(),
                        "NumParcialidad", d.getNumParcialidad(),
                        "ImpSaldoAnt", d.getImpSaldoAnt(),
                        "ImpPagado", d.getImpPagado(),
                        "ImpSaldoInsoluto", d.getImpSaldoInsoluto(),
                        "ObjetoImpDR", d.getObjetoImpDR());
                agregar(docto, impuestosDR);
                pago.addContent(docto);
            }
            // The RetencionP form keeps only ImpuestoP and ImporteP, so base, factor and rate are
            // never written for payment-level withholdings.
            Element retenciones = new Element("RetencionesP", PAGO20);
            Element traslados = new Element("TrasladosP", PAGO20);
            for (BeanComplementoPagosImpuestosP i : lista(p.getComplementoPagoImpuestosP())) {
                if (texto(i.getTipo()).toUpperCase().startsWith("R")) {
                    retenciones.addContent(nodo(PAGO20, "RetencionP", "ImpuestoP", i.getImpuestoDR(), "ImporteP", i.getImporteDR()));
                } else {
                    traslados.addContent(nodo(PAGO20, "TrasladoP",
                            "BaseP", i.getBaseDR(),
                            "ImpuestoP", i.getImpuestoDR(),
                            "TipoFactorP", i.getTipoFactorDR(),
                            "TasaOCuotaP", i.getTasaOCuotaDR(),
                            "ImporteP", i.getImporteDR()));
                }
            }
            // Added only when it has a child. RetencionesP precedes TrasladosP, matching the DR
            // order above.
            Element impuestosP = new Element("ImpuestosP", PAGO20);
            agregar(impuestosP, retenciones);
            agregar(impuestosP, traslados);
            agregar(pago, impuestosP);
            e.addContent(pago);
        }
        return e;
    }

    /**
     * Carta Porte en la version que trae el bean (2.0 de PoleoCartaPorte, 3.0 de
     * PoleoCartaPorte30); el namespace es http://www.sat.gob.mx/CartaPorteNN.
     */
    private Element cartaPorte(BeanComplementoCartaPorte cp) {
        String version = texto(cp.getVersion()).isEmpty() ? "2.0" : cp.getVersion().trim();
        String sufijo = version.replace(".", "");
        Namespace ns = Namespace.getNamespace("cartaporte" + sufijo, "http://www.sat.gob.mx/CartaPorte" + sufijo);

        // TranspInternac defaults to No. Every descendant built below uses this same versioned
        // namespace.
        Element e = nodo(ns, "CartaPorte",
                "Version", version,
                "TranspInternac", texto(cp.getTranspInternac()).isEmpty() ? "No" : cp.getTranspInternac(),
                "TotalDistRec", cp.getTotalDistRec());

        Element ubicaciones = new Element("Ubicaciones", ns);
        for (CartaPorteUbicaciones u : lista(cp.getUbicaciones())) {
            Element ubicacion = nodo(ns, "Ubicacion",
                    "TipoUbicacion", u.getTipoUbicacion(),
                    "IDUbicacion", u.getId(),
                    "RFCRemitenteDestinatario", u.getRfc(),
                    "NombreRemitenteDestinatario", u.getNombre(),
                    "FechaHoraSalidaLlegada", u.getFechaHora(),
                    "TipoEstacion", u.getTipoEstacion(),
                    "DistanciaRecorrida", u.getDistanciaRecorrida());
            // Domicilio is attached only if at least one address field is non-blank. The
            // Ubicaciones wrapper is dropped when the list is empty.
            agregar(ubicacion, domicilio(ns, u.getCalle(), u.getNumeroExterior(), u.getNumeroInterior(), u.getColonia(), u.getLocalidad(),
                    u.getReferencia(), u.getMunicipio(), u.getEstado(), u.getPais(), u.getCodigoPostal()));
            ubicaciones.addContent(ubicacion);
        }
        agregar(e, ubicaciones);

        // getMercancias() is non-null here because generarComprobante only calls this method when
        // it is present. Mercancias is always added, with Autotransporte nested after its
        // Mercancia elements.
        Element mercancias = nodo(ns, "Mercancias",
                "PesoBrutoTotal", cp.getMercancias().getPesoBrutoTotal(),
                "UnidadPeso", cp.getMercancias().getUnidadPeso(),
                "NumTotalMercancias", cp.getMercancias().getNumTotalMercancias());
        for (CartaPorteMercancia m : lista(cp.getMercancias().getMercancia())) {
            Element mercancia = nodo(ns, "Mercancia",
                    "BienesTransp", m.getBienesTransp(),
                    "Descripcion", m.getDescripcion(),
                    "Cantidad", m.getCantidad(),
                    "ClaveUnidad", m.getClaveUnidad(),
                    "Unidad", m.getUnidad(),
                    "MaterialPeligroso", m.getMaterialPeligroso(),
                    "CveMaterialPeligroso", m.getCveMaterialPeligroso(),
                    "Embalaje", m.getEmbalaje(),
                    "DescripEmbalaje", m.getDescripEmbalaje(),
                    "PesoEnKg", m.getPesoEnKg(),
                    "ValorMercancia", m.getValorMercancia(),
                    "Moneda", m.getMoneda());
            for (CartaPorteGuiasIdentificacion g : lista(m.getaGuiasIdentificacion())) {
                agregar(mercancia, nodo(ns, "GuiasIdentificacion",
                        "NumeroGuiaIdentificacion", g.getNumeroGuiaIdentificacion(),
                        "DescripGuiaIdentificacion", g.getDescripGuiaIdentificacion(),
                        "PesoGuiaIdentificacion", g.getPesoGuiaIdentificacion()));
            }
            for (CartaPorteCantidadTransporta ct : lista(m.getaCantidadTransporta())) {
                agregar(mercancia, nodo(ns, "CantidadTransporta",
                        "Cantidad", ct.getCantidad(),
                        "IDOrigen", ct.getIDOrigen(),
                        "IDDestino", ct.getIDDestino(),
                        "CvesTransporte", ct.getCvesTransporte()));
            }
            mercancias.addContent(mercancia);
        }
        CartaPorteDatosTransporte dt = cp.getDatosTransporte();
        if (dt != null) {
            // Built only when transport data exists. Seguros and Remolques are optional inside it,
            // and IdentificacionVehicular is dropped if all its fields are blank.
            Element auto = nodo(ns, "Autotransporte", "PermSCT", dt.getPermSCT(), "NumPermisoSCT", dt.getNumPermisoSCT());
            agregar(auto, nodo(ns, "IdentificacionVehicular",
                    "ConfigVehicular", dt.getConfigVehicular(),
                    "PlacaVM", dt.getPlacaVM(),
                    "AnioModeloVM", dt.getAnioModeloVM()));
            CartaPorteSeguros s = dt.getSeguros();
            if (s != null) {
                agregar(auto, nodo(ns, "Seguros",
                        "AseguraRespCivil", s.getAseguraRespCivil(),
                        "PolizaRespCivil", s.getPolizaRespCivil(),
                        "AseguraMedAmbiente", s.getAseguraMedAmbiente(),
                        "PolizaMedAmbiente", s.getPolizaMedAmbiente(),
                        "AseguraCarga", s.getAseguraCarga(),
                        "PolizaCarga", s.getPolizaCarga(),
                        "PrimaSeguro", s.getPrimaSeguro()));
            }
            Element remolques = new Element("Remolques", ns);
            for (CartaPorteRemolque r : lista(dt.getRemolques())) {
                agregar(remolques, nodo(ns, "Remolque", "SubTipoRem", r.getSubTipoRem(), "Placa", r.getPlaca()));
            }
            agregar(auto, remolques);
            agregar(mercancias, auto);
        }
        e.addContent(mercancias);

        // Each TiposFigura gets PartesTransporte and Domicilio only when they hold values.
        // FiguraTransporte itself is left out when no figure exists.
        Element figuras = new Element("FiguraTransporte", ns);
        for (CartaPorteFigurasTransporte f : lista(cp.getFigurasTransporte())) {
            Element figura = nodo(ns, "TiposFigura",
                    "TipoFigura", f.getTipo(),
                    "RFCFigura", f.getRfc(),
                    "NumLicencia", f.getNumLicencia(),
                    "NombreFigura", f.getNombre());
            agregar(figura, nodo(ns, "PartesTransporte", "ParteTransporte", f.getParteTransporte()));
            agregar(figura, domicilio(ns, f.getCalle(), f.getNumeroExterior(), f.getNumeroInterior(), f.getColonia(), f.getLocalidad(),
                    f.getReferencia(), f.getMunicipio(), f.getEstado(), f.getPais(), f.getCodigoPostal()));
            figuras.addContent(figura);
        }
        agregar(e, figuras);
        return e;
    }

    private Element domicilio(Namespace ns, String calle, String exterior, String interior, String colonia, String localidad,
            String referencia, String municipio, String estado, String pais, String cp) {
        return nodo(ns, "Domicilio", "Calle", calle, "NumeroExterior", exterior, "NumeroInterior", interior, "Colonia", colonia,
                "Localidad", localidad, "Referencia", referencia, "Municipio", municipio, "Estado", estado, "Pais", pais, "CodigoPostal", cp);
    }

    private Element impuestosLocales(BeanComplementoImpuestosLocales il) {
        // Version defaults to 1.0. Totals and rates go through importe, so a rate of 3 is written
        // as 3.00.
        Element e = nodo(IMPLOCAL, "ImpuestosLocales",
                "version", texto(il.getVersion()).isEmpty() ? "1.0" : il.getVersion(),
                "TotaldeRetenciones", importe(il.getTotalRetenciones()),
                "TotaldeTraslados", importe(il.getTotalTraslados()));
        ArrayList<Element> traslados = new ArrayList<Element>();
        for (BeanComplementoImpuestosLocalesRT rt : lista(il.getComplementoImpLocalRT())) {
            // The name comes from Impuesto, falling back to Nombre when Impuesto is blank. A Tipo
            // starting with R marks a withholding and anything else a transfer.
            String nombre = texto(rt.getImpuesto()).isEmpty() ? rt.getNombre() : rt.getImpuesto();
            if (texto(rt.getTipo()).toUpperCase().startsWith("R")) {
                e.addContent(nodo(IMPLOCAL, "RetencionesLocales", "ImpLocRetenido", nombre,
                        "TasadeRetencion", importe(rt.getTasa()), "Importe", importe(rt.getImporte())));
            } else {
                traslados.add(nodo(IMPLOCAL, "TrasladosLocales", "ImpLocTrasladado", nombre,
                        "TasadeTraslado", importe(rt.getTasa()), "Importe", importe(rt.getImporte())));
            }
        }
        // El esquema pide primero las retenciones y despues los traslados
        e.addContent(traslados);
        return e;
    }

    // Crea el elemento con los atributos en el orden dado (nombre, valor, ...)
    private static Element nodo(Namespace ns, String nombre, Object... pares) {
        return atributos(new Element(nombre, ns), pares);
    }

    // Pone los atributos en orden; omite los nulos o vacios
    private static Element atributos(Element e, Object... pares) {
        // Arguments alternate name and value, so their count must be even; an odd count reads past
        // the end and throws ArrayIndexOutOfBoundsException. Values are converted with toString
        // and trimmed, and a name already present is overwritten.
        for (int i = 0; i < pares.length; i += 2) {
            String valor = pares[i + 1] == null ? "" : pares[i + 1].toString().trim();
            if (!valor.isEmpty()) {
                e.setAttribute((String) pares[i], valor);
            }
        }
        return e;
    }

    // Agrega el hijo solo si lleva atributos o contenido
    private static void agregar(Element padre, Element hijo) {
        // An element counts as empty only with no attributes and no content, so a wrapper such as
        // Traslados survives as soon as one child was added.
        if (!hijo.getAttributes().isEmpty() || !hijo.getContent().isEmpty()) {
            padre.addContent(hijo);
        }
    }

    // Importe con la precision del bean: de 2 a 6 decimales
    private static String importe(BigDecimal valor) {
        if (valor == null) {
            return null;
        }
        // Examples: 12.5 becomes 12.50; 100 strips to 1E+2, whose scale of -2 is raised to 2 and
        // printed as 100.00; 1.23456789 rounds half up to 1.234568; 0.125 stays 0.125.
        valor = valor.stripTrailingZeros();
        if (valor.scale() < 2) {
            valor = valor.setScale(2);
        } else if (valor.scale() > 6) {
            valor = valor.setScale(6, RoundingMode.HALF_UP);
        }
        return valor.toPlainString();
    }

    private static String importe(double valor) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 becomes
        // 0.10 rather than a long binary expansion.
        return importe(BigDecimal.valueOf(valor));
    }

    // Moneda XXX (pagos, traslados): importes sin decimales
    private static String entero(BigDecimal valor) {
        // Rounds half up to a whole number, so 1234.5 becomes 1235; null gives 0.
        return valor == null ? "0" : valor.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private static String texto(String valor) {
        // null becomes the empty string, so callers can test for a missing or blank value with
        // isEmpty.
        return valor == null ? "" : valor.trim();
    }

    private static <T> ArrayList<T> lista(ArrayList<T> valor) {
        // Returns the same list when present, not a copy. null becomes a new empty list, so loops
        // need no null check.
        return valor == null ? new ArrayList<T>() : valor;
    }
}
