package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;
import stubs.ServidorPAC;

/** J9: HiloReenvios timbra lo que un PAC caído dejó en repositorio/enviosfallidos. */
public class HiloReenviosTest {

    @Test
    public void reenviaElDocumentoConSuComplementoYDescartaElYaTimbrado() throws Exception {
        Entorno entorno = new Entorno();
        Servicio servicio = new Servicio(entorno, "no");
        servicio.pac.detener();
        entorno.encolar("factura.sql", "F-INE");
        entorno.encolar("ine.sql", "F-INE");
        entorno.encolar("factura.sql", "F-DOBLE");
        servicio.polear();
        servicio.esperarCola(60000);
        File ine = new File(entorno.repositorio, "enviosfallidos/FACTURA_F-INE.json");
        File doble = new File(entorno.repositorio, "enviosfallidos/FACTURA_F-DOBLE.json");
        assertTrue(ine.isFile() && doble.isFile());

        // F-DOBLE ya se timbró por otro camino; el PAC vuelve
        entorno.ejecutar("insert into cot_registros (cve_cotizacion, cscemisor, uuid) values ('F-DOBLE', 1, 'OTRO')");
        ServidorPAC pac = new ServidorPAC(0);
        System.setProperty("e3000.pac.url", "http://127.0.0.1:" + pac.getPuerto());

        // Como lo arranca Inicio; su primera pasada corre al arrancar, antes de dormir 3 minutos
        HiloReenvios hilo = new HiloReenvios();
        hilo.setListener(servicio.manager);
        hilo.setName("Reenviar_documentos_al_PAC");
        hilo.setPropiedades(new Properties());
        hilo.setConexion(servicio.conexion);
        hilo.addRepositorio(entorno.repositorio.getPath());
        hilo.setDaemon(true);
        hilo.start();
        long fin = System.currentTimeMillis() + 60000;
        while ((entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-INE'") == null
                || servicio.manager.getProcesosCorriendo() > 0) && System.currentTimeMillis() < fin) {
            Thread.sleep(200);
        }
        pac.detener();

        assertFalse(ine.exists());
        assertFalse(doble.exists());
        String carpeta = entorno.dato("select fechatimbrado from cot_registros where cve_cotizacion = 'F-INE'").substring(0, 7).replace("-", "");
        String xml = new String(Files.readAllBytes(new File(entorno.repositorio, "facturas/" + carpeta + "/xml/"
                + entorno.dato("select xml from cot_registros where cve_cotizacion = 'F-INE'")).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<cfdi:Concepto ") && xml.contains("<tfd:TimbreFiscalDigital "));
        assertTrue(xml, xml.contains("<ine:INE ") && xml.contains("TipoProceso=\"Ordinario\"") && xml.contains("IdContabilidad=\"12345\""));
        assertEquals("1", entorno.dato("select count(*) from cot_registros where cve_cotizacion = 'F-DOBLE'"));
    }
}
