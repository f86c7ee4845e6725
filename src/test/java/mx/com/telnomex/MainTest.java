/*
 * Starts Main in a child process with the example registry and database, and checks its exit code,
 * its output and the files it writes. The output's "DIALOGO:" lines carry the text of message
 * dialogs shown to the user. The last test keeps a first instance alive and checks that a second
 * one warns and exits.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** J1: el arranque del servicio, con el registro y la base del ejemplo. */
public class MainTest {

    @Test
    public void sinLicenciaElArranqueRechazaAlEmisorYTermina() throws Exception {
        Entorno entorno = new Entorno();
        // The img folder has to exist for the emisor images to be written into it.
        new File(entorno.carpeta, "img").mkdirs();

        // The result holds the exit code as text at index 0 and the output at index 1, which each
        // assertion uses as its message.
        String[] corrida = entorno.correr("", Main.class.getName());

        assertEquals(corrida[1], "255", corrida[0]);
        assertTrue(corrida[1], corrida[1].contains("DIALOGO: Error en la licencia!"));
        assertTrue(corrida[1], corrida[1].contains("DIALOGO: Error inicializando sistema:No se ha configurado ningun emisor"));
        // Startup rewrites the registry password in encrypted form with the "AES2:" prefix.
        assertTrue(entorno.registro().getProperty("SQL_PASS").startsWith("AES2:"));
        assertTrue(new File(entorno.carpeta, "img/logo1_AAA010101AAA.jpg").isFile());
        assertTrue(new File(entorno.carpeta, "img/rfc_AAA010101AAA.jpg").isFile());
    }

    @Test
    public void unEmisorSinImagenesNiValorNoHeredaImagenesNiAbortaElArranque() throws Exception {
        Entorno entorno = new Entorno();
        new File(entorno.carpeta, "img").mkdirs();
        // A second emisor whose parameter 200 is null must not get the first emisor's images, and
        // startup must still reach the same error.
        entorno.ejecutar("insert into emisores (csc, rfc, nombre, calle, municipio, estado, pais, cp) "
                + "values (2, 'BBB010101BBB', 'OTRA', 'JUAREZ', 'MONTERREY', 'NUEVO LEON', 'MEXICO', '64000')");
        entorno.ejecutar("insert into parametros (cscemisor, cve_parm, valor) values (2, 200, null)");

        String[] corrida = entorno.correr("", Main.class.getName());

        assertTrue(corrida[1], corrida[1].contains("DIALOGO: Error inicializando sistema:No se ha configurado ningun emisor"));
        assertTrue(new File(entorno.carpeta, "img/logo1_AAA010101AAA.jpg").isFile());
        assertFalse(new File(entorno.carpeta, "img/logo1_BBB010101BBB.jpg").exists());
        assertFalse(new File(entorno.carpeta, "img/rfc_BBB010101BBB.jpg").exists());
    }

    @Test
    public void unaSegundaInstanciaAvisaYSale() throws Exception {
        Entorno entorno = new Entorno();
        File salida = new File(entorno.carpeta, "primera.txt");
        // la primera instancia se queda en el diálogo de la licencia, ya pasado bloquearInstancia
        Process primera = new ProcessBuilder(entorno.comando(Main.class.getName())).directory(entorno.carpeta)
                .redirectErrorStream(true).redirectOutput(salida).start();
        try {
            while (!new String(Files.readAllBytes(salida.toPath()), StandardCharsets.UTF_8).contains("calidad.txt")) {
                // Fails at once if the first instance exits before reaching that point, instead of
                // looping forever.
                assertTrue(primera.isAlive());
                Thread.sleep(200);
            }
            // Forces a garbage collection in the first process with jcmd, so the instance lock
            // must survive a collection.
            Process coleccion = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/jcmd").getPath(),
                    String.valueOf(primera.pid()), "GC.run").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(0, coleccion.waitFor());

            String[] corrida = entorno.correr("", Main.class.getName());

            // The second instance exits with 0 after its warning, unlike the 255 of a failed
            // startup.
            assertEquals(corrida[1], "0", corrida[0]);
            assertTrue(corrida[1], corrida[1].contains("DIALOGO: Ya existe una instancia de TelnoMex!"));
        } finally {
            primera.destroyForcibly().waitFor();
        }
    }
}
