package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import org.junit.Test;

/** J1: el arranque del servicio, con el registro y la base del ejemplo. */
public class MainTest {

    @Test
    public void sinLicenciaElArranqueRechazaAlEmisorYTermina() throws Exception {
        Entorno entorno = new Entorno();
        new File(entorno.carpeta, "img").mkdirs();

        String[] corrida = entorno.correr("", Main.class.getName());

        assertEquals(corrida[1], "255", corrida[0]);
        assertTrue(corrida[1], corrida[1].contains("DIALOGO: Error en la licencia!"));
        assertTrue(corrida[1], corrida[1].contains("DIALOGO: Error inicializando sistema:No se ha configurado ningun emisor"));
        assertTrue(entorno.registro().getProperty("SQL_PASS").startsWith("AES2:"));
        assertTrue(new File(entorno.carpeta, "img/logo1_AAA010101AAA.jpg").isFile());
        assertTrue(new File(entorno.carpeta, "img/rfc_AAA010101AAA.jpg").isFile());
    }

    @Test
    public void unaSegundaInstanciaAvisaYSale() throws Exception {
        Entorno entorno = new Entorno();
        try (FileChannel canal = FileChannel.open(new File(entorno.carpeta, "telnomex.ini").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                FileLock bloqueo = canal.lock()) {
            String[] corrida = entorno.correr("", Main.class.getName());

            assertEquals(corrida[1], "0", corrida[0]);
            assertTrue(corrida[1], corrida[1].contains("DIALOGO: Ya existe una instancia de TelnoMex!"));
        }
    }
}
