/*
 * Runs enviarACorporativo and raw MyFtp calls against an in-memory FTP server. Before each test, a
 * fresh server with one account and an /atioqueue folder is started on a free port, and a
 * temporary upload folder gets one XML and one PDF. The tests check the remote sizes and what
 * remains in the upload folder after success, after a rejected login and after a binary upload.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** J12: MyFtp.enviarACorporativo, como lo llama PoleadorFTP, sube repositorio/upload a /atioqueue. */
public class MyFtpTest {

    private FakeFtpServer servidor;
    private UnixFakeFileSystem remoto;
    private File upload;

    @Before
    public void preparar() throws Exception {
        remoto = new UnixFakeFileSystem();
        remoto.add(new DirectoryEntry("/atioqueue"));
        servidor = new FakeFtpServer();
        // Port 0 picks a free port, which getServerControlPort returns once the server has
        // started.
        servidor.setServerControlPort(0);
        servidor.addUserAccount(new UserAccount("atio", "secreto", "/"));
        servidor.setFileSystem(remoto);
        servidor.start();
        upload = new File(Files.createTempDirectory("e3000").toFile(), "repositorio/upload");
        upload.mkdirs();
        // The text is 19 characters plus CRLF, 21 bytes, so a remote size of 21 shows the line end
        // was not rewritten.
        Files.write(new File(upload, "AAA010101AAA_CFDI_A2_20240101.xml").toPath(), "<cfdi:Comprobante/>\r\n".getBytes(StandardCharsets.UTF_8));
        // Six bytes including 0 and 0xFF, which a text-mode transfer could alter.
        Files.write(new File(upload, "AAA010101AAA_CFDI_A2_20240101.pdf").toPath(), new byte[]{'%', 'P', 'D', 'F', 0, (byte) 0xFF});
    }

    @After
    public void detener() {
        servidor.stop();
    }

    /** Como la arma PoleadorFTP, con el puerto del servidor de prueba en lugar del 21. */
    private MyFtp ftp(String contrasena) {
        MyFtp ftp = new MyFtp("localhost", "atio", contrasena, upload.getPath(), "/atioqueue");
        // Replaces the default port 21 with the test server's port.
        ftp.setDefaultPort(servidor.getServerControlPort());
        return ftp;
    }

    @Test
    public void subeLosArchivosAAtioqueueYLosBorra() throws Exception {
        assertTrue(ftp("secreto").enviarACorporativo());

        // A successful send empties the upload folder.
        assertEquals(0, upload.list().length);
        assertEquals(21, ((FileEntry) remoto.getEntry("/atioqueue/AAA010101AAA_CFDI_A2_20240101.xml")).getSize());
        assertEquals(6, ((FileEntry) remoto.getEntry("/atioqueue/AAA010101AAA_CFDI_A2_20240101.pdf")).getSize());
    }

    @Test
    public void conContrasenaEquivocadaNoBorraNada() throws Exception {
        // A rejected login returns false, leaves both local files in place and sends nothing.
        assertFalse(ftp("otra").enviarACorporativo());

        assertEquals(2, upload.list().length);
        assertTrue(remoto.listFiles("/atioqueue").isEmpty());
    }

    @Test
    public void enBinarioSubeLosBytesTalCual() throws Exception {
        MyFtp ftp = ftp("secreto");
        ftp.connect("localhost");
        ftp.login("atio", "secreto");
        assertTrue(ftp.binary());
        assertTrue(ftp.storeFile("/atioqueue/A2.pdf", new java.io.ByteArrayInputStream(new byte[]{'%', 'P', 'D', 'F', '\n'})));
        ftp.stop();

        // Five bytes, including the lone '\n', show binary mode added no CR.
        assertEquals(5, ((FileEntry) remoto.getEntry("/atioqueue/A2.pdf")).getSize());
    }
}
