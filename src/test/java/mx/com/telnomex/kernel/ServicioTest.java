/*
 * Integration tests for Servicio's queue. Documents are enqueued from Entorno's SQL scripts,
 * servicio.polear starts processing, and esperarCola waits with a timeout. Results are then read
 * back from the database, the log file and the XML repository. verificarTimbrado checks one
 * stamped document: its rows, its XML timbre attributes, the stored timbre chain, and an
 * SHA256withRSA check of Sello over the chain built by DOMXML. Two tests replace
 * servicio.conexion.con with a reflection proxy: one fails every call once a given delete is seen,
 * and the other, through anotar, records the SQL of each statement so that statements left open
 * can be listed afterwards.
 */
package mx.com.telnomex.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import mx.com.telnomex.Entorno;
import mx.com.telnomex.Servicio;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class ServicioTest {

    /** J2: factura, pago 2.0 y carta porte de la cola quedan timbrados y guardados; el RFC mal formado se descarta. */
    @Test
    public void laColaQuedaTimbradaYGuardada() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        // Records the log's current size so that only text written during this run is searched
        // later; a missing log counts as 0.
        Path bitacora = Paths.get("logs/E3000.log");
        int inicioBitacora = Files.exists(bitacora) ? (int) Files.size(bitacora) : 0;
        entorno.encolar("factura.sql", "F-1");
        entorno.encolar("pago.sql", "P-1");
        entorno.encolar("cartaporte.sql", "CP-1");
        entorno.encolar("factura.sql", "F-2");
        // F-2 gets an 11-character RFC. The test expects it to be rejected, with its message in
        // the log and nothing of F-2 stored.
        entorno.ejecutar("update conn_encabezado set rfcCliente = 'XAXX0101010', folioSat = '5' where folioErp = 'F-2'");
        // estado de cuenta sin resumen de cobranza
        entorno.encolar("factura.sql", "E-1");
        // E-1 becomes an EDOCTA document with an empty resumendecobranza, and it is still expected
        // to be stamped with the EstadoDeCuentaCombustible complement.
        entorno.ejecutar("update conn_encabezado set formato = 'EDOCTA', resumendecobranza = '', folioSat = '6' where folioErp = 'E-1'");
        servicio.polear();
        servicio.esperarCola(60000);

        assertEquals("I", verificarTimbrado(entorno, "F-1", null));
        // 48.0 is the IVA total expected from factura.sql, compared with a tolerance of 0.001.
        assertEquals(48.0, Double.parseDouble(entorno.dato("select imp_iva from cotizaciones where cve_cotizacion = 'F-1'")), 0.001);
        assertEquals("P", verificarTimbrado(entorno, "P-1", "Pagos"));
        assertEquals("T", verificarTimbrado(entorno, "CP-1", "CartaPorte"));
        assertEquals("I", verificarTimbrado(entorno, "E-1", "EstadoDeCuentaCombustible"));
        // The final folio of serie A for emitter 1 is not pinned down; any of these four values
        // passes.
        assertTrue(Arrays.asList("2", "3", "4", "6").contains(entorno.dato("select folio from folios where serie = 'A' and cscemisor = 1")));
        // cot_pagos (con TipoCadPago), su documento relacionado, el impuesto ligado a ese documento y los totales
        assertEquals("348.00|01|1|1|348.00", entorno.dato("select p.monto || '|' || p.tipocadpago || '|' || (select count(*) from cot_pagos_doctorelacionados where folioerp = 'P-1')"
                + " || '|' || (select count(*) from cot_pagos_impuestos i join cot_pagos_doctorelacionados d on d.id = i.conn_pagos_doctorelacionados_id where i.folioErp = 'P-1')"
                + " || '|' || (select MontoTotalPagos from cot_pagos_totales where folioErp = 'P-1') from cot_pagos p where p.folioerp = 'P-1'"));
        // ubicaciones_CP must hold 2 rows for CP-1 and each other _CP table exactly 1; the table
        // name is passed as the assert message so a failure names the table.
        for (String tabla : new String[]{"ubicaciones", "mercancias", "mercanciasdetalle", "vehiculos", "figuraTransporte", "guiasIdentificacion"}) {
            assertEquals(tabla, tabla.equals("ubicaciones") ? "2" : "1", entorno.dato("select count(*) from " + tabla + "_CP where folioErp = 'CP-1'"));
        }
        // Every conn_ staging table must be completely empty, with no folio filter, so the queue
        // has been drained for every document, the rejected F-2 included.
        for (String tabla : new String[]{"encabezado", "detalle", "detalle_impuesto_traslado", "encabezado_impuesto_trasladado", "pagos", "pagos_doctorelacionados",
                "pagos_impuestos", "pagos_totales", "ubicaciones_CP", "mercancias_CP", "mercanciasdetalle_CP", "vehiculos_CP", "figuraTransporte_CP", "guiasIdentificacion_CP"}) {
            assertEquals("conn_" + tabla, "0", entorno.dato("select count(*) from conn_" + tabla));
        }
        // el de RFC mal formado se descarta: su error en la bitácora y nada guardado
        byte[] log = Files.readAllBytes(bitacora);
        // Decodes only the bytes appended since inicioBitacora, as UTF-8.
        assertTrue(new String(log, inicioBitacora, log.length - inicioBitacora, "UTF-8").contains("El RFC XAXX0101010 es incorrecto"));
        // Sums the F-2 counts of four tables; 0 means F-2 left no trace in any of them.
        assertEquals("0", entorno.dato("select (select count(*) from cot_registros where cve_cotizacion = 'F-2') + (select count(*) from cotizaciones where cve_cotizacion = 'F-2')"
                + " + (select count(*) from conn_estatus where folioerp = 'F-2') + (select count(*) from errores where folioerp = 'F-2')"));
    }

    /** Si la conexión se cae mientras se borra un documento de la cola, se reconecta y lo termina de borrar. */
    @Test
    public void laColaSeVaciaAunqueLaConexionSeCaigaAlBorrar() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        entorno.encolar("factura.sql", "F-3");
        // Like F-2 above, F-3 gets the malformed 11-character RFC.
        entorno.ejecutar("update conn_encabezado set rfcCliente = 'XAXX0101010' where folioErp = 'F-3'");
        Connection real = servicio.conexion.con;
        // A one-element array lets the lambda set the flag. Because of the |=, the flag never
        // clears once set, so every later call on this proxy fails except close.
        boolean[] caida = {false};
        servicio.conexion.con = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, metodo, args) -> {
            // The flag trips on the first call whose first argument text starts with the
            // conn_detalle delete, whether it comes through prepareStatement or execute, and that
            // call fails too.
            caida[0] |= args != null && String.valueOf(args[0]).startsWith("delete from conn_detalle where");
            if (caida[0] && !metodo.getName().equals("close")) {
                throw new SQLException("Conexión perdida");
            }
            try {
                // Until then calls pass through to the real connection. Unwrapping
                // InvocationTargetException hands the caller the real exception rather than the
                // reflection wrapper.
                return metodo.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        servicio.polear();
        servicio.esperarCola(20000);
        // Since the proxy refuses all further work, the row can only be gone if the delete was run
        // through a connection other than this proxy.
        assertEquals("0", entorno.dato("select count(*) from conn_detalle where folioErp = 'F-3'"));
    }

    /**
     * El documento guardado (cot_registros con timbre, cotizaciones, detalle_cotizacion, conn_estatus)
     * y su XML en repositorio/facturas/yyyymm/xml/ con el complemento, el timbre y un sello que verifica
     * sobre la cadena original; regresa el TipoDeComprobante.
     */
    private static String verificarTimbrado(Entorno entorno, String folioErp, String complemento) throws Exception {
        // Checks for exactly one cotizaciones row, at least one detail row and estatus 0 in
        // conn_estatus; folioErp is the assert message, so a failure names the document.
        assertEquals(folioErp, "1", entorno.dato("select count(*) from cotizaciones where cve_cotizacion = ?", folioErp));
        assertNotEquals(folioErp, "0", entorno.dato("select count(*) from detalle_cotizacion where cve_cotizacion = ?", folioErp));
        assertEquals(folioErp, "0", entorno.dato("select estatus from conn_estatus where folioerp = ?", folioErp));
        try (Connection con = entorno.bd(); PreparedStatement ps = con.prepareStatement("select * from cot_registros where cve_cotizacion = ?")) {
            ps.setString(1, folioErp);
            ResultSet rs = ps.executeQuery();
            assertTrue(folioErp, rs.next());
            String fechaTimbrado = rs.getString("fechatimbrado");
            // The folder comes from the year and month of fechatimbrado: for example,
            // 2024-03-15T10:00:00 gives facturas/202403/xml/ followed by the file name stored in
            // the xml column.
            File xml = new File(entorno.repositorio, "facturas/" + fechaTimbrado.substring(0, 7).replace("-", "") + "/xml/" + rs.getString("xml"));
            Element raiz = new SAXBuilder().build(xml).getRootElement();
            // Takes the first TimbreFiscalDigital descendant; this JDOM filter matches the name in
            // any namespace.
            Element tfd = (Element) raiz.getDescendants(new ElementFilter("TimbreFiscalDigital")).next();
            assertEquals(rs.getString("uuid"), tfd.getAttributeValue("UUID"));
            assertEquals(fechaTimbrado, tfd.getAttributeValue("FechaTimbrado"));
            assertEquals(rs.getString("sellosat"), tfd.getAttributeValue("SelloSAT"));
            assertEquals(rs.getString("sellodigital"), raiz.getAttributeValue("Sello"));
            // cot_registros.cadenaoriginal guarda la cadena del timbre
            assertEquals("||1.1|" + rs.getString("uuid") + "|" + fechaTimbrado + "|" + tfd.getAttributeValue("RfcProvCertif") + "|" + raiz.getAttributeValue("Sello")
                    + "|" + tfd.getAttributeValue("NoCertificadoSAT") + "||", rs.getString("cadenaoriginal"));
            // A null complemento means no complement is required, as for the plain invoice.
            assertTrue(folioErp, complemento == null || raiz.getDescendants(new ElementFilter(complemento)).hasNext());
            // Verifies Sello with the public key of the certificate embedded in the same XML, over
            // the original chain that DOMXML builds with the stylesheets in
            // src/main/resources/xslt, encoded as UTF-8.
            Signature firma = Signature.getInstance("SHA256withRSA");
            firma.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(raiz.getAttributeValue("Certificado")))));
            firma.update(new DOMXML(new File("src/main/resources/xslt").getAbsolutePath()).cadenaOriginal(raiz).getBytes("UTF-8"));
            assertTrue(folioErp + ": el sello no verifica", firma.verify(Base64.getDecoder().decode(raiz.getAttributeValue("Sello"))));
            // The caller compares this with I, P or T.
            return raiz.getAttributeValue("TipoDeComprobante");
        }
    }

    /** J2: guardar el pago y sacarlo de la cola no deja sentencias abiertas en la conexión compartida. */
    @Test
    public void elPagoNoDejaSentenciasAbiertas() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        // IdentityHashMap keys statements by identity rather than equals. synchronizedMap requires
        // iteration under its lock, which the loop below takes.
        Map<Statement, String> sentencias = Collections.synchronizedMap(new IdentityHashMap<>());
        // Every statement obtained from the connection, whether prepared or created, is recorded
        // together with its SQL.
        servicio.conexion.con = anotar(servicio.conexion.con, Connection.class, sentencias);
        entorno.encolar("pago.sql", "P-1");
        servicio.polear();
        servicio.esperarCola(60000);

        assertEquals("1", entorno.dato("select count(*) from cot_pagos_impuestos where folioErp = 'P-1'"));
        List<String> abiertas = new ArrayList<>();
        synchronized (sentencias) {
            // The sysobjects probe must have been issued at least once, so the filter below has
            // something to check.
            assertTrue(sentencias.containsValue("IF Exists(SELECT * FROM sysobjects where name='conn_impuestos') select 'conn_impuestos' else select 'conn_encabezado'"));
            for (Map.Entry<Statement, String> sentencia : sentencias.entrySet()) {
                // Only statements whose SQL mentions sysobjects or inserts into cot_pagos are
                // checked; (?s) lets . cross newlines in multi-line SQL. Any that are still open
                // are collected, and comparing the list with an empty one makes the failure
                // message show their SQL.
                if (sentencia.getValue().matches("(?s).*(sysobjects|into cot_pagos).*") && !sentencia.getKey().isClosed()) {
                    abiertas.add(sentencia.getValue());
                }
            }
        }
        assertEquals(new ArrayList<String>(), abiertas);
    }

    /** Envuelve la conexión y sus sentencias para anotar el SQL de cada sentencia. */
    private static <T> T anotar(T real, Class<T> tipo, Map<Statement, String> sentencias) {
        return tipo.cast(Proxy.newProxyInstance(ServicioTest.class.getClassLoader(), new Class<?>[]{tipo}, (proxy, metodo, args) -> {
            Object r;
            try {
                r = metodo.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // An entry is recorded in two cases. A connection call that returns a Statement and
            // takes SQL text first, such as prepareStatement, is keyed by the new statement. An
            // SQL-taking call on a wrapped Statement, such as execute or addBatch, is keyed by
            // that statement, so a reused Statement keeps only its last SQL.
            if (args != null && args.length > 0 && args[0] instanceof String && (r instanceof Statement || real instanceof Statement)) {
                sentencias.put(r instanceof Statement ? (Statement) r : (Statement) real, (String) args[0]);
            }
            // Only createStatement results are wrapped in turn, because their SQL arrives later
            // through execute calls; prepared statements are recorded at creation and returned
            // unwrapped.
            return metodo.getName().equals("createStatement") ? anotar((Statement) r, Statement.class, sentencias) : r;
        }));
    }
}
