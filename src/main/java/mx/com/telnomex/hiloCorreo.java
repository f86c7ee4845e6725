/*
 * Queues CFDI notification emails and sends them one at a time from a background thread. It can
 * also send a cancellation notice directly. Callers add requests with agregarCorreo, which copies
 * the recipients, document data and the issuer's SMTP settings into the shared list. run polls
 * that list and builds a message from the issuer's template, with XML and PDF attachments read
 * from cot_registros. It then sends the message and marks the row as sent. The list is guarded by
 * this object's monitor, and setConexion must be called before queued items are processed, since
 * every send queries the database.
 */
package mx.com.telnomex;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.bean.cNCorreo;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class hiloCorreo extends Thread {

    private static Logger log = Logger.getLogger(hiloCorreo.class);
    /**
     * Database connection used both to read the attachments and to flag the row as sent. It stays
     * null until setConexion is called.
     */
    private Conexion conexion;
    /**
     * Pending emails in arrival order. Entries are appended by agregarCorreo, read from the head
     * by obtenSiguienteCorreo and removed by removerCorreoDeLista, all synchronized on this.
     */
    private ArrayList<cNCorreo> oNCorreos;

    public hiloCorreo() {

        try {
            Properties props = new Properties();

            props.load(getClass().getResourceAsStream("/mx/com/telnomex/log4j.properties"));
            PropertyConfigurator.configure(props);

        } catch (Exception ex) {
            // Errors from loading the log4j configuration are reported through java.util.logging,
            // because that configuration is the step that failed.
            java.util.logging.Logger.getLogger(hiloCorreo.class.getName()).log(Level.SEVERE, null, ex);
        }

        this.oNCorreos = new ArrayList<cNCorreo>();
    }

    @Override
    public void run() {
        // Runs forever. The outer catch keeps the thread alive when anything outside the send step
        // throws.
        for (;;) {

            try {
                // Pausa breve antes de revisar la cola
                this.dormir(30);

                // Enviando el siguiente correo
                cNCorreo oNCorreo = this.obtenSiguienteCorreo();

                // The head entry stays in the list while it is being sent, and is removed only
                // after the attempt below.
                if (oNCorreo != null) {
                    try {
                        // enviarCorreo returns false when no address passed validation. In that
                        // case the row is not flagged, but the entry is still dropped.
                        if (enviarCorreo(oNCorreo)) {
                            // Uses the same serie, folio and cscemisor key as the query that
                            // loaded the attachments.
                            String q = "update cot_registros set enviado = 'S' where serie = ? and folio = ? and cscemisor = ?";
                            try (PreparedStatement ps = this.conexion.con.prepareStatement(q)) {
                                ps.setString(1, oNCorreo.getSerie());
                                ps.setString(2, oNCorreo.getFolio());
                                ps.setInt(3, oNCorreo.getCscEmisor());
                                ps.execute();
                            }
                        }
                    } catch (Exception e) {
                        log.info("Hubo un error al enviar el correo; el mensaje fue: " + e.getMessage(), e);
                    }
                    // Runs after both success and failure, so a failed email is not retried.
                    this.removerCorreoDeLista(oNCorreo);
                }
            } catch (Exception ex) {
                log.info(ex.getMessage());
            }
        }
    }

    private static boolean isValidEmailAddress(String emailAddress) {
        String expression = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = emailAddress;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Inactiva el hilo el tiempo indicado en milisegundos
     *
     * @param milisegundos
     */
    private void dormir(int milisegundos) {
        // The loop passes 30, so the queue is checked roughly every 30 ms plus the time a send
        // takes. An interrupt is printed and ignored.
        try {
            sleep(milisegundos);
        } catch (InterruptedException ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Copies what the worker needs out of the request at enqueue time. The cast throws
     * ClassCastException if the complementary data is of another type.
     */
    public synchronized void agregarCorreo(BeanCFDI request) {
        cNCorreo oNCorreo = new cNCorreo();
        oNCorreo.setProperties(request.getEmpresa().getPropiedades());
        oNCorreo.setNombreEmisor(request.getEmpresa().getEmisor().getNombre());
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        oNCorreo.setCorreos(complemento.getEmail());
        oNCorreo.setTipoDocumento(complemento.getTipoDocumento());
        oNCorreo.setNombreCliente(request.getBeanComprobante().getBeanComprobanteReceptor().getNombre());
        oNCorreo.setSerie(request.getBeanComprobante().getSerie());
        oNCorreo.setFolio(request.getBeanComprobante().getFolio());
        oNCorreo.setCscEmisor(request.getEmpresa().getEmisor().getCsc());
        this.oNCorreos.add(oNCorreo);
    }

    public void setConexion(Conexion c) {
        this.conexion = c;
    }

    /**
     * Being synchronized, this holds the monitor for the whole database read and SMTP exchange.
     * agregarCorreo callers therefore block until the send finishes.
     */
    private synchronized boolean enviarCorreo(cNCorreo oNCorreo) throws Exception {
        /**
         * Creando el mail
         */
        Properties parametros = oNCorreo.getProperties();
        Session session = crearSesion(parametros);

        MimeMessage message = new MimeMessage(session);
        // Quien envia el correo 

        message.setFrom(new InternetAddress(parametros.getProperty("mail.smtp.remitente"), oNCorreo.getNombreEmisor()));

        agregarDestinatarios(message, oNCorreo.getCorreos());

        String asunto = "Ha recibido un CFDI (" + oNCorreo.getTipoDocumento() + ") para " + oNCorreo.getNombreCliente();
        // Agregando el asunto al correo
        message.setSubject(asunto);
        // Cuerpo del mensaje; 
        String mensaje = parametros.getProperty("textoCorreo");
        // String.replace substitutes every occurrence of each placeholder in the issuer's
        // template.
        mensaje = mensaje.replace("#NOMBRE", oNCorreo.getNombreCliente());
        mensaje = mensaje.replace("#SERIE", oNCorreo.getSerie());
        mensaje = mensaje.replace("#FOLIO", oNCorreo.getFolio());

        Charset csets = Charset.forName("ISO-8859-1");
        // Round-trips the text through ISO-8859-1, so characters outside that charset become '?'.
        // This keeps the body consistent with the charset declared on the part below.
        mensaje = csets.decode(ByteBuffer.wrap(mensaje.getBytes(csets))).toString();

        MimeBodyPart texto = new MimeBodyPart();
        texto.setContent(mensaje, "text/html; charset=" + csets.name());

        ByteArrayDataSource bADSXML = null;
        ByteArrayDataSource bADSPDF = null;
        String nombreArchivo = "";
        try {

            //Buscar si existe el CFDI en la base de datos
            String q = "SELECT pdf,xml_doc,xml FROM cot_registros WHERE serie = ? and folio = ? and cscemisor = ?";
            PreparedStatement ps = this.conexion.con.prepareStatement(q);
            ps.setString(1, oNCorreo.getSerie());
            ps.setString(2, oNCorreo.getFolio());
            ps.setInt(3, oNCorreo.getCscEmisor());
            ResultSet rs = ps.executeQuery();
            // If several rows share the key, the attachments of the last row are the ones sent.
            while (rs.next()) {
                nombreArchivo = rs.getString("xml");
                String xml = rs.getString("xml_doc");

                byte[] bytesXML = xml.getBytes("UTF-8");
                byte[] bytesPDF = rs.getBytes("pdf");

                bADSXML = new ByteArrayDataSource(bytesXML, "text/xml");
                bADSPDF = new ByteArrayDataSource(bytesPDF, "application/pdf");
            }
            ps.close();

        } catch (Exception e) {
            log.info("Error buscando CFDI en la base de datos: " + e.getMessage(), e);
            // Rethrown so that run logs the failure and drops the entry without flagging it.
            throw e;
        }

        MimeBodyPart adjunto = new MimeBodyPart();
        adjunto.setDataHandler(new DataHandler(bADSXML));
        adjunto.setFileName(nombreArchivo);

        MimeBodyPart adjunto2 = new MimeBodyPart();
        adjunto2.setDataHandler(new DataHandler(bADSPDF));
        // The PDF name is derived from the stored XML name, for example "A123.xml" becomes
        // "A123.pdf".
        adjunto2.setFileName(nombreArchivo.replace(".xml", ".pdf"));

        MimeMultipart multiParte = new MimeMultipart();
        multiParte.addBodyPart(texto);
        multiParte.addBodyPart(adjunto);
        multiParte.addBodyPart(adjunto2);

        message.setContent(multiParte);

        return enviar(session, message, parametros);
    }

    /**
     * Avisa al receptor que su CFDI fue cancelado, con la configuracion de correo del emisor.
     */
    public static void enviarCorreoCancelacion(BeanCFDI request) throws Exception {
        Properties parametros = request.getEmpresa().getPropiedades();
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        // Serie and folio are concatenated without a separator, for example "A" and "123" give
        // "A123".
        String documento = request.getBeanComprobante().getSerie() + request.getBeanComprobante().getFolio();
        // Sends on the caller's thread without using the queue or the database, as a plain UTF-8
        // text message with no attachments. The result of enviar is ignored, so with no valid
        // recipients nothing is sent and no error is raised.
        Session session = crearSesion(parametros);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(parametros.getProperty("mail.smtp.remitente"), request.getEmpresa().getEmisor().getNombre()));
        agregarDestinatarios(message, complemento.getEmail());
        message.setSubject("Se ha cancelado el CFDI " + documento + " de " + request.getEmpresa().getEmisor().getNombre());
        message.setText("El CFDI " + documento + " (" + complemento.getTipoDocumento() + ") emitido por "
                + request.getEmpresa().getEmisor().getRfc() + " ha sido cancelado.", "UTF-8");
        enviar(session, message, parametros);
    }

    /**
     * Sesion con la configuracion SMTP del emisor
     */
    private static Session crearSesion(Properties parametros) {
        Properties props = new Properties();

        /**
         * Configuración del servidor SMTP
         */
        props.setProperty("mail.smtp.host", parametros.getProperty("mail.smtp.host"));
        // The port is copied only when the setting is non-empty, so an empty value leaves
        // JavaMail's default port.
        if (!parametros.getProperty("mail.smtp.port").equals("")) {
            props.setProperty("mail.smtp.port", parametros.getProperty("mail.smtp.port"));
        }

        // capasegura is compared case-insensitively. "TLS" enables STARTTLS, "SSL" enables SSL
        // from the start, and any other value enables neither.
        if (parametros.getProperty("capasegura") != null) {
            if (parametros.getProperty("capasegura").equalsIgnoreCase("TLS")) {

                props.setProperty("mail.smtp.starttls.enable", "true");
            }
            if (parametros.getProperty("capasegura").equalsIgnoreCase("SSL")) {
                props.setProperty("mail.smtp.ssl.enable", "true");
            }
        }
        // The password is not placed in the session properties; enviar passes it to connect
        // instead.
        props.setProperty("mail.smtp.user", parametros.getProperty("mail.smtp.user"));

        props.setProperty("mail.smtp.auth", parametros.getProperty("mail.smtp.auth"));

        return Session.getInstance(props);
    }

    private static void agregarDestinatarios(MimeMessage message, String correos) throws Exception {
        String[] temp = correos.split(";");

        for (int i = 0; i < temp.length; i++) {

            if (isValidEmailAddress(temp[i])) {
                try {
                    // An address that passes the pattern but is rejected by InternetAddress is
                    // logged and skipped, and the remaining addresses are still added.
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(temp[i], false));
                } catch (Exception e) {

                    log.error("Error al agregar destinatario de correo: " + e.getMessage(), e);

                }
            }
        }
    }

    /**
     * Envia el mensaje; false si no tiene ningun destinatario valido y no se envio.
     */
    private static boolean enviar(Session session, MimeMessage message, Properties parametros) throws Exception {
        // When no recipient was added, no connection is opened and false is returned.
        if (message.getAllRecipients() != null
                && message.getAllRecipients().length > 0) {

            //Get transport
            Transport t = session.getTransport(parametros.getProperty("mailer"));

            //connect to smtp server
            System.out.println("Conectando con el servidor: " + parametros.getProperty("mail.smtp.host") + " usuario " + parametros.getProperty("mail.smtp.user"));
            try {
                t.connect(parametros.getProperty("mail.smtp.user"), parametros.getProperty("mail.smtp.contrasena"));

                //Send mail
                System.out.println("Enviando correo...");
                t.sendMessage(message, message.getAllRecipients());
            } finally {
                //close connection
                System.out.println("Cerrar conexión");
                // The close in finally releases the connection even when connect or sendMessage
                // throws. The exception still reaches the caller.
                t.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the oldest entry without removing it, or null when the list is empty.
     */
    private synchronized cNCorreo obtenSiguienteCorreo() {
        cNCorreo ret = null;
        Iterator<cNCorreo> i = oNCorreos.iterator();
        if (i.hasNext()) {
            ret = i.next();
        }
        this.notify();
        return ret;
    }

    /**
     * Removes every entry equal to the given one under cNCorreo's equals. The iterator's remove is
     * used so the list can change during traversal.
     */
    private synchronized void removerCorreoDeLista(cNCorreo oNCorreo) {
        Iterator<cNCorreo> i = oNCorreos.iterator();
        while (i.hasNext()) {
            cNCorreo c = i.next();
            if (c.equals(oNCorreo)) {
                i.remove();
            }
        }
        this.notify();
    }
}
