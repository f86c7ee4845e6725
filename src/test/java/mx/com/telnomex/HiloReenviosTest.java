/*
 * Checks that HiloReenvios sends to the PAC what was left in repositorio/enviosfallidos while the
 * PAC was down. Each test first runs the queue with a stopped PAC so that every document ends up
 * as a JSON file in that folder. It then starts the thread and checks the files and cot_registros
 * afterwards. The first test brings up a new PAC and expects one document stamped with its
 * complement, and one already-stamped document discarded. The second test checks that a pass
 * reaches its sleep even when a repository path is unusable and a file cannot be deleted.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Assume;
import org.junit.Test;
import stubs.ServidorPAC;

/** J9: HiloReenvios timbra lo que un PAC caído dejó en repositorio/enviosfallidos. */
public class HiloReenviosTest {

    @Test
    public void reenviaElDocumentoConSuComplementoYDescartaElYaTimbrado() throws Exception {
        Entorno entorno = new Entorno();
        // Arguments are resource and folio pairs. F-INE is queued twice, with the invoice and then
        // the INE resource, and the stamped XML must later carry nodes from both.
        Servicio servicio = conPacCaido(entorno, "factura.sql", "F-INE", "ine.sql", "F-INE", "factura.sql", "F-DOBLE");
        File ine = new File(entorno.repositorio, "enviosfallidos/FACTURA_F-INE.json");
        File doble = new File(entorno.repositorio, "enviosfallidos/FACTURA_F-DOBLE.json");
        // Both folios must have been saved as failed sends while the PAC was stopped, and F-INE
        // produces a single file.
        assertTrue(ine.isFile() && doble.isFile());

        // F-DOBLE ya se timbró por otro camino; el PAC vuelve
        entorno.ejecutar("insert into cot_registros (cve_cotizacion, cscemisor, uuid) values ('F-DOBLE', 1, 'OTRO')");
        ServidorPAC pac = new ServidorPAC(0);
        // Port 0 takes any free port. The property must point at the new server before the thread
        // starts, because Servicio set it to the stopped one.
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
        // Waits up to 60 s until F-INE has a uuid and no process is still running. Waiting for the
        // running count keeps the file checks below from racing a process that is still finishing.
        long fin = System.currentTimeMillis() + 60000;
        while ((entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-INE'") == null
                || servicio.manager.getProcesosCorriendo() > 0) && System.currentTimeMillis() < fin) {
            Thread.sleep(200);
        }
        pac.detener();

        // Neither file may remain: F-INE was sent and F-DOBLE was discarded.
        assertFalse(ine.exists());
        assertFalse(doble.exists());
        // The month folder comes from fechatimbrado. For example, "2024-03-05T..." is cut to
        // "2024-03" and then becomes "202403".
        String carpeta = entorno.dato("select fechatimbrado from cot_registros where cve_cotizacion = 'F-INE'").substring(0, 7).replace("-", "");
        String xml = new String(Files.readAllBytes(new File(entorno.repositorio, "facturas/" + carpeta + "/xml/"
                + entorno.dato("select xml from cot_registros where cve_cotizacion = 'F-INE'")).toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<cfdi:Concepto ") && xml.contains("<tfd:TimbreFiscalDigital "));
        assertTrue(xml, xml.contains("<ine:INE ") && xml.contains("TipoProceso=\"Ordinario\"") && xml.contains("IdContabilidad=\"12345\""));
        // A count of 1 shows that discarding F-DOBLE wrote no second row next to the 'OTRO' one.
        assertEquals("1", entorno.dato("select count(*) from cot_registros where cve_cotizacion = 'F-DOBLE'"));
    }

    /** Ni una carpeta que no se puede crear ni un archivo que no se puede borrar detienen la pasada. */
    @Test
    public void terminaLaPasadaConCarpetaInvalidaYArchivoQueNoSeBorra() throws Exception {
        Entorno entorno = new Entorno();
        // The only failed file belongs to an already stamped folio, so the pass will try to delete
        // it.
        Servicio servicio = conPacCaido(entorno, "factura.sql", "F-DOBLE");
        File doble = new File(entorno.repositorio, "enviosfallidos/FACTURA_F-DOBLE.json");
        entorno.ejecutar("insert into cot_registros (cve_cotizacion, cscemisor, uuid) values ('F-DOBLE', 1, 'OTRO')");
        // sin permiso en su carpeta (root: inmutable) el archivo no se puede borrar
        doble.getParentFile().setWritable(false);
        // A read-only parent folder blocks deletion for a normal user. Root ignores that, so the
        // file is also made immutable with chattr, and an exit code of 0 means the flag was set.
        boolean inmutable = new ProcessBuilder("sh", "-c", "chattr +i \"$0\" 2>/dev/null", doble.getPath()).start().waitFor() == 0;
        try {
            // Skips the test when running as root without the immutable flag, because root could
            // then delete the file.
            Assume.assumeTrue(inmutable || !"root".equals(System.getProperty("user.name")));
            HiloReenvios hilo = new HiloReenvios();
            hilo.setListener(servicio.manager);
            hilo.setConexion(servicio.conexion);
            // This first repository is a regular file, so no folder can be created under it, and
            // the pass must carry on to the next repository.
            hilo.addRepositorio(new File(entorno.carpeta, "registro.properties").getPath());
            hilo.addRepositorio(entorno.repositorio.getPath());
            hilo.setDaemon(true);
            hilo.start();
            long fin = System.currentTimeMillis() + 30000;
            // Polls until a stack frame containing "dormir" shows the thread finished its pass and
            // went to sleep, the thread dies, or 30 s pass.
            while (hilo.isAlive() && !Arrays.toString(hilo.getStackTrace()).contains("dormir") && System.currentTimeMillis() < fin) {
                Thread.sleep(200);
            }
            assertTrue(Arrays.toString(hilo.getStackTrace()).contains("dormir"));
            // The file survives because it could not be deleted, and the thread still reached its
            // sleep.
            assertTrue(doble.isFile());
        } finally {
            // Runs even when Assume skips the test, removing the flag and restoring write
            // permission so the temporary folder can be removed.
            new ProcessBuilder("sh", "-c", "chattr -i \"$0\" 2>/dev/null", doble.getPath()).start().waitFor();
            doble.getParentFile().setWritable(true);
        }
    }

    /** El servicio con el PAC caído, después de poner en la cola y procesar cada recurso con su folio del ERP. */
    private static Servicio conPacCaido(Entorno entorno, String... recursosYFolios) throws Exception {
        Servicio servicio = new Servicio(entorno, "no");
        // Servicio starts its own PAC; stopping it makes every stamping attempt fail.
        servicio.pac.detener();
        // Steps two at a time through resource and folio pairs, so an odd count would overrun the
        // array.
        for (int i = 0; i < recursosYFolios.length; i += 2) {
            entorno.encolar(recursosYFolios[i], recursosYFolios[i + 1]);
        }
        servicio.polear();
        servicio.esperarCola(60000);
        return servicio;
    }
}
