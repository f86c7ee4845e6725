package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import org.junit.Test;

/** J11: las cancelaciones pendientes ('E') toman el estatus que da la consulta al SAT. */
public class VerificadorCancelacionesTest {

    @Test
    public void cadaPendienteTomaElEstatusDelSat() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        // un UUID que el SAT no conoce, leído antes que los otros
        pendiente(entorno, "F-3", 1);
        entorno.encolar("factura.sql", "F-1");
        entorno.encolar("factura.sql", "F-2");
        entorno.ejecutar("update conn_encabezado set folioSat = '3' where folioErp = 'F-2'");
        entorno.instalarPHP();
        servicio.polear();
        servicio.esperarCola(60000);
        String cancelado = entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-1'");
        // The cancellation is made directly on the stub PAC, so the status query reports F-1 as
        // cancelled.
        HttpURLConnection pac = (HttpURLConnection) new URL(System.getProperty("e3000.pac.url") + "/cancelar?rfc=AAA010101AAA&uuid=" + cancelado).openConnection();
        pac.setRequestMethod("POST");
        assertEquals(200, pac.getResponseCode());
        // All three rows are marked pending, including F-3.
        entorno.ejecutar("update cot_registros set cancelado = 'E'");
        String[] registro = DibujarPdfTest.registro(entorno, "F-1");
        File pdf = new File(entorno.repositorio, "facturas/" + registro[0].substring(0, 7).replace("-", "") + "/pdf/" + registro[1]);
        // The PDF is deleted so its reappearance proves the verifier rebuilt it for the accepted
        // cancellation.
        assertTrue(pdf.delete());

        Properties parametros = new Properties();
        // los parámetros generales de Inicio: los del emisor con calidad = true
        parametros.putAll(servicio.empresas.getEmpresaPorCSC(1).getPropiedades());
        parametros.setProperty("calidad", "true");
        VerificadorCancelaciones verificador = new VerificadorCancelaciones(parametros, servicio.empresas);
        verificador.setDaemon(true);
        verificador.start();
        long fin = System.currentTimeMillis() + 30000;
        // F-1 y F-2 se timbran en paralelo, así que cualquiera de los dos puede verificarse primero
        while (System.currentTimeMillis() < fin && ("E".equals(entorno.dato("select cancelado from cot_registros where cve_cotizacion = 'F-2'")) || !pdf.isFile())) {
            Thread.sleep(200);
        }
        verificador.detener();

        assertEquals("A", entorno.dato("select cancelado from cot_registros where cve_cotizacion = 'F-1'"));
        assertEquals("R", entorno.dato("select cancelado from cot_registros where cve_cotizacion = 'F-2'"));
        // The unknown UUID stays pending.
        assertEquals("E", entorno.dato("select cancelado from cot_registros where cve_cotizacion = 'F-3'"));
        assertTrue(pdf.isFile());
    }

    /** Un pendiente que falla (su emisor no está cargado) no deja conexiones abiertas ni hace girar al hilo. */
    @Test
    public void trasUnErrorDesconectaYEspera() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        pendiente(entorno, "F-9", 2);
        // Sessions are counted before the verifier runs, because emitter 2 is not loaded and every
        // attempt fails.
        String sesiones = entorno.dato("select count(*) from information_schema.sessions");
        VerificadorCancelaciones verificador = new VerificadorCancelaciones(servicio.empresas.getEmpresaPorCSC(1).getPropiedades(), servicio.empresas);
        verificador.setDaemon(true);
        verificador.start();
        // 3 s allows repeated failed attempts. Any leaked connection would change the count
        // compared below.
        Thread.sleep(3000);
        verificador.detener();

        assertEquals(sesiones, entorno.dato("select count(*) from information_schema.sessions"));
    }

    /** Un registro pendiente de cancelar ('E') con un UUID que el SAT no conoce, y su cotización. */
    private static void pendiente(Entorno entorno, String folioErp, int emisor) throws Exception {
        entorno.ejecutar("insert into cot_registros (cve_cotizacion, uuid, cancelado, cscemisor) values (?, '00000000-0000-4000-8000-000000000000', 'E', ?)", folioErp, emisor);
        entorno.ejecutar("insert into cotizaciones (cve_cotizacion, formato) values (?, 'CARTA')", folioErp);
    }
}
