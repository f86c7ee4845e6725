/*
 * Tests invoice mail delivery against two in-process SMTP servers. preparar points company CSC 1
 * at the first server, encolar queues an invoice and gives it a recipient and folioSat, and each
 * test waits for the queue, for incoming mail and then for the enviado flag in cot_registros. The
 * tests cover attachments, switching servers, skipping invalid addresses, marking by emitter,
 * placeholder text and the cancellation notice. detener stops both servers after each test.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.util.Properties;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J8: el correo de la factura (XML y PDF) por el servidor SMTP de su emisor, y el aviso de cancelación. */
public class HiloCorreoTest {

    private GreenMail smtp;
    private GreenMail otroSmtp;
    private Entorno entorno;
    private Servicio servicio;
    private Properties propiedades;

    @Before
    public void preparar() throws Exception {
        // Port 0 with dynamicPort lets each server take a free port, and that port is read back
        // later through getSmtp().getPort().
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        otroSmtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        smtp.start();
        otroSmtp.start();
        // Both servers accept the same account, so only the port decides which one receives a
        // message.
        smtp.setUser("facturas@ejemplo.mx", "facturas@ejemplo.mx", "secreto");
        otroSmtp.setUser("facturas@ejemplo.mx", "facturas@ejemplo.mx", "secreto");
        entorno = new Entorno();
        entorno.instalarPHP();
        servicio = new Servicio(entorno, "no");
        // Mail is sent only with this flag on, and it must be set before the service is polled.
        servicio.enviaCorreo = "SI";
        propiedades = servicio.empresas.getEmpresaPorCSC(1).getPropiedades();
        propiedades.setProperty("guardarFacturaEnBD", "S");
        propiedades.setProperty("mailer", "smtp");
        propiedades.setProperty("mail.smtp.host", "127.0.0.1");
        propiedades.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        propiedades.setProperty("mail.smtp.remitente", "facturas@ejemplo.mx");
        propiedades.setProperty("mail.smtp.user", "facturas@ejemplo.mx");
        propiedades.setProperty("mail.smtp.contrasena", "secreto");
        // Authentication is off, so the user and password above are configured but not demanded by
        // the servers.
        propiedades.setProperty("mail.smtp.auth", "false");
    }

    @After
    public void detener() {
        smtp.stop();
        otroSmtp.stop();
    }

    /**
     * The SQL script creates the document, and the update then gives it a recipient and folioSat;
     * F-1 with folioSat 2 later appears as "A 2" and "A2" in the mail.
     */
    private void encolar(String folioErp, String folioSat) throws Exception {
        entorno.encolar("factura.sql", folioErp);
        entorno.ejecutar("update conn_encabezado set email = 'cliente@ejemplo.mx', folioSat = ? where folioErp = ?", folioSat, folioErp);
    }

    @Test
    public void cadaEmisorEnviaLaFacturaConXmlYPdfPorSuServidor() throws Exception {
        encolar("F-1", "2");
        servicio.polear();
        servicio.esperarCola(60000);
        assertTrue(smtp.waitForIncomingEmail(30000, 1));

        MimeMessage correo = smtp.getReceivedMessages()[0];
        assertEquals("cliente@ejemplo.mx", correo.getAllRecipients()[0].toString());
        MimeMultipart partes = (MimeMultipart) correo.getContent();
        // Part 0 is the body text, and parts 1 and 2 are the XML and PDF attachments, in that
        // order.
        assertEquals(3, partes.getCount());
        assertTrue(partes.getBodyPart(1).getFileName().endsWith(".xml"));
        assertTrue(new String(partes.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8").contains("TimbreFiscalDigital"));
        assertTrue(partes.getBodyPart(2).getFileName().endsWith(".pdf"));
        assertTrue(new String(partes.getBodyPart(2).getInputStream().readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
        // The enviado flag is written after delivery, so the test polls every 100 ms for up to 10
        // s instead of reading it once.
        long fin = System.currentTimeMillis() + 10000;
        while (!"S".equals(entorno.dato("select enviado from cot_registros where cve_cotizacion = 'F-1'")) && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }
        assertEquals("S", entorno.dato("select enviado from cot_registros where cve_cotizacion = 'F-1'"));

        // otro emisor, con otro servidor
        propiedades.setProperty("mail.smtp.port", String.valueOf(otroSmtp.getSmtp().getPort()));
        // Changing the port in the same company properties routes the next document to the second
        // server, and the first server must still hold only its one message.
        encolar("F-2", "3");
        servicio.esperarCola(60000);
        assertTrue(otroSmtp.waitForIncomingEmail(30000, 1));
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    /** Sin destinatario válido no se envía ni se marca; se marca solo el documento del emisor; el texto guarda sus acentos. */
    @Test
    public void marcaEnviadoSoloLoQueEnviaYDeSuEmisor() throws Exception {
        // #SERIE and #FOLIO are expected to become "A" and "2", with the accented text kept intact
        // through the mail encoding.
        propiedades.setProperty("textoCorreo", "Estimado #NOMBRE, aquí está su CFDI #SERIE #FOLIO");
        // This row has the same serie and folio as F-1 but emitter 2, so a mark matched only by
        // serie and folio would wrongly set it.
        entorno.ejecutar("insert into cot_registros (serie, folio, cscemisor) values ('A', 2, 2)");
        encolar("F-SIN", "3");
        // "cliente" has no domain, so this document must be neither sent nor marked "S".
        entorno.ejecutar("update conn_encabezado set email = 'cliente' where folioErp = 'F-SIN'");
        servicio.polear();
        servicio.esperarCola(60000);
        encolar("F-1", "2");
        servicio.esperarCola(60000);
        assertTrue(smtp.waitForIncomingEmail(30000, 1));
        long fin = System.currentTimeMillis() + 10000;
        while (!"S".equals(entorno.dato("select enviado from cot_registros where cve_cotizacion = 'F-1'")) && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }

        // F-SIN was queued first, yet only F-1's mail may arrive.
        assertEquals(1, smtp.getReceivedMessages().length);
        MimeMultipart partes = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        assertTrue((String) partes.getBodyPart(0).getContent(), ((String) partes.getBodyPart(0).getContent()).contains("aquí está su CFDI A 2"));
        assertEquals("S", entorno.dato("select enviado from cot_registros where cve_cotizacion = 'F-1'"));
        assertEquals("N", entorno.dato("select enviado from cot_registros where cve_cotizacion = 'F-SIN'"));
        // The emitter-2 row must keep a null enviado, not even "N".
        assertNull(entorno.dato("select enviado from cot_registros where cscemisor = 2"));
    }

    @Test
    public void laCancelacionAvisaAlReceptor() throws Exception {
        encolar("F-1", "2");
        servicio.polear();
        servicio.esperarCola(60000);
        assertTrue(smtp.waitForIncomingEmail(30000, 1));

        // The cancellation reuses folio F-1, and its notice must be the second message on the same
        // server.
        entorno.encolar("cancelacion.sql", "F-1");
        servicio.esperarCola(60000);
        assertTrue(smtp.waitForIncomingEmail(30000, 2));

        MimeMessage aviso = smtp.getReceivedMessages()[1];
        assertEquals("cliente@ejemplo.mx", aviso.getAllRecipients()[0].toString());
        // Serie and folio are joined without a space in the subject, giving "A2".
        assertTrue(aviso.getSubject(), aviso.getSubject().startsWith("Se ha cancelado el CFDI A2"));
    }
}
