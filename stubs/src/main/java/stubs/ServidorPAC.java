// Stand-in del PAC (proveedor de certificacion) y de la consulta de estatus del SAT; no es un PAC.
// Servidor HTTP local (com.sun.net.httpserver):
//   POST /timbrar   cuerpo = CFDI sellado -> 200 con el CFDI y su tfd:TimbreFiscalDigital,
//                   o 400 con <Error codigo="..." descripcion="..."/>
//   POST /cancelar?uuid=...&rfc=... -> 200 con el acuse (Folios/UUID/EstatusUUID 201, 202, 205)
//   GET  /estatus?id=...            -> C201 cancelado, C200 vigente, C203 no encontrado
// Uso: java -cp E3000-stubs.jar stubs.ServidorPAC [puerto]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorPAC {

    public static final String RFC_PAC = "SPR190613I52";
    public static final String NO_CERTIFICADO_SAT = "30001000000500003456";
    private static final String TFD = "http://www.sat.gob.mx/TimbreFiscalDigital";

    /** UUID timbrado -> true si ya se cancelo. */
    private final Map<String, Boolean> timbrados = new ConcurrentHashMap<String, Boolean>();
    private final KeyPair llaveSAT;
    private final HttpServer servidor;

    public ServidorPAC(int puerto) throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        // The key is generated fresh on each start, so the SelloSAT it produces verifies against
        // no SAT certificate, unlike a real stamp.
        llaveSAT = generador.generateKeyPair();
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public void detener() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ServidorPAC pac = new ServidorPAC(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("PAC stand-in en http://127.0.0.1:" + pac.getPuerto());
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        Map<String, String> parametros = parametros(intercambio.getRequestURI().getRawQuery());
        byte[] cuerpo = leer(intercambio.getRequestBody());
        int codigo = 200;
        String respuesta;
        try {
            if (ruta.endsWith("/timbrar")) {
                respuesta = timbrar(cuerpo);
            } else if (ruta.endsWith("/cancelar")) {
                respuesta = cancelar(parametros.get("uuid"), parametros.get("rfc"));
            } else if (ruta.endsWith("/estatus")) {
                respuesta = estatus(parametros.get("id"));
            } else {
                codigo = 404;
                respuesta = error("404", "Operacion desconocida " + ruta);
            }
        } catch (Rechazo r) {
            codigo = 400;
            respuesta = error(r.codigo, r.getMessage());
        } catch (Exception e) {
            codigo = 500;
            respuesta = error("500", String.valueOf(e.getMessage()));
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    private String timbrar(byte[] xml) throws Exception {
        Document documento;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            documento = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new Rechazo("301", "XML mal formado: " + e.getMessage());
        }
        Element comprobante = documento.getDocumentElement();
        String sello = comprobante.getAttribute("Sello");
        // This only checks that Sello is present. A real PAC verifies the seal against the
        // certificate and the cadena original, so a wrong seal passes here.
        if (sello.isEmpty()) {
            throw new Rechazo("302", "Sello mal formado o invalido");
        }
        // This only checks presence, not that the SAT issued the certificate, which a real PAC
        // does check.
        if (comprobante.getAttribute("Certificado").isEmpty() || comprobante.getAttribute("NoCertificado").isEmpty()) {
            throw new Rechazo("308", "Certificado no expedido por el SAT");
        }
        Date fecha;
        try {
            fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(comprobante.getAttribute("Fecha"));
        } catch (Exception e) {
            throw new Rechazo("301", "Fecha invalida");
        }
        if (System.currentTimeMillis() - fecha.getTime() > 72L * 60 * 60 * 1000) {
            throw new Rechazo("401", "Fecha y hora de generacion fuera de rango");
        }
        String uuid = UUID.randomUUID().toString().toUpperCase();
        String fechaTimbrado = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        String cadena = "||1.1|" + uuid + "|" + fechaTimbrado + "|" + RFC_PAC + "|" + sello + "|" + NO_CERTIFICADO_SAT + "||";
        Signature firma = Signature.getInstance("SHA256withRSA");
        firma.initSign(llaveSAT.getPrivate());
        firma.update(cadena.getBytes(StandardCharsets.UTF_8));

        Element timbre = documento.createElementNS(TFD, "tfd:TimbreFiscalDigital");
        timbre.setAttribute("Version", "1.1");
        timbre.setAttribute("UUID", uuid);
        timbre.setAttribute("FechaTimbrado", fechaTimbrado);
        timbre.setAttribute("RfcProvCertif", RFC_PAC);
        timbre.setAttribute("SelloCFD", sello);
        timbre.setAttribute("NoCertificadoSAT", NO_CERTIFICADO_SAT);
        timbre.setAttribute("SelloSAT", Base64.getEncoder().encodeToString(firma.sign()));
        NodeList complementos = comprobante.getElementsByTagNameNS(comprobante.getNamespaceURI(), "Complemento");
        Element complemento;
        if (complementos.getLength() > 0) {
            complemento = (Element) complementos.item(0);
        } else {
            complemento = documento.createElementNS(comprobante.getNamespaceURI(), comprobante.getPrefix() + ":Complemento");
            comprobante.appendChild(complemento);
        }
        complemento.appendChild(timbre);
        timbrados.put(uuid, Boolean.FALSE);

        StringWriter salida = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
        return salida.toString();
    }

    private String cancelar(String uuid, String rfc) {
        // The rfc is only echoed into the acuse and is never compared with the emisor of the
        // stamped CFDI, unlike a real cancellation.
        String clave = uuid == null ? "" : uuid.toUpperCase();
        String estatus;
        if (!timbrados.containsKey(clave)) {
            estatus = "205";
        } else if (timbrados.put(clave, Boolean.TRUE)) {
            estatus = "202";
        } else {
            estatus = "201";
        }
        return "<Acuse Fecha=\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\" RfcEmisor=\"" + texto(rfc) + "\">"
                + "<Folios><UUID>" + texto(uuid) + "</UUID><EstatusUUID>" + estatus + "</EstatusUUID></Folios></Acuse>";
    }

    private String estatus(String uuid) {
        Boolean cancelado = uuid == null ? null : timbrados.get(uuid.toUpperCase());
        return cancelado == null ? "C203" : cancelado ? "C201" : "C200";
    }

    private static String error(String codigo, String descripcion) {
        return "<Error codigo=\"" + texto(codigo) + "\" descripcion=\"" + texto(descripcion) + "\"/>";
    }

    private static String texto(String valor) {
        return valor == null ? "" : valor.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parametros(String consulta) throws IOException {
        Map<String, String> parametros = new HashMap<String, String>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
                }
            }
        }
        return parametros;
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = entrada.read(buffer)) > 0;) {
            leido.write(buffer, 0, n);
        }
        return leido.toByteArray();
    }

    private static class Rechazo extends Exception {
        final String codigo;

        Rechazo(String codigo, String mensaje) {
            super(mensaje);
            this.codigo = codigo;
        }
    }
}
