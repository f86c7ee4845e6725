/*
 * Runs each document through its own worker thread: registraNuevoProceso admits a BeanCFDI while
 * the running count is under the limit, and procesar then syncs the issuer's licence and branches.
 * A cancellation goes straight to the PAC. Any other document is built and sealed with DOMXML and
 * either stops as a pre-invoice or is posted to the PAC, after which the stamp's attributes are
 * copied into the bean. Every outcome is passed to the InterfaceManejadorRespuesta. The running
 * count and the status text are shared between threads. Set carpetaXSLT and manejadorDeEventos
 * before registering any process, because procesar uses them without checking for null.
 */
package mx.com.telnomex.kernel;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;

import org.apache.log4j.PropertyConfigurator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Administra los procesos de timbrado: recibe cada documento de los poleos, lo arma, lo sella,
 * lo timbra o cancela en el PAC y entrega el resultado al manejador de eventos.
 * El PAC se alcanza en la direccion de la propiedad del sistema "e3000.pac.url".
 */
public class TelnoMexManager {

    private static Logger log = LogManager.getLogger();

    private final Properties propiedades;
    /**
     * Upper limit on simultaneous worker threads. With the default of 1, documents are processed
     * one at a time. registraNuevoProceso refuses a new one once the running count is greater than
     * or equal to this value.
     */
    private int MAX_PROCESOS_CONCURRENTES = 1;
    /**
     * Incremented inside the manager's lock and decremented by the worker inside the bean's lock.
     * Because the two sides hold different locks, the counter must be atomic.
     */
    private final AtomicInteger procesosCorriendo = new AtomicInteger();
    /**
     * Volatile because worker threads write it and the Swing thread reads it inside setEstatus's
     * runnable.
     */
    private volatile String estatus = "Iniciando";
    private String carpetaXSLT;
    private InterfaceManejadorRespuesta manejadorDeEventos;
    private InterfaceLicencia manejadorLicencia;
    /**
     * Stays null unless init built the window, so setEstatus then only stores the text.
     */
    private JLabel etiquetaEstatus;

    public TelnoMexManager(Properties propiedades) {
        this.propiedades = propiedades;
    }

    /**
     * Con standalone = si muestra la ventana de estatus; false si algo falla.
     */
    public boolean init() {
        try {
            // A missing "standalone" property counts as "si", so the window appears unless the
            // property holds some other value.
            if ("si".equalsIgnoreCase(propiedades.getProperty("standalone", "si"))) {
                // invokeAndWait makes the label exist before init returns. An exception thrown
                // inside crearVentana comes back wrapped, is caught below and makes init return
                // false.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        crearVentana();
                    }
                });
            }
            return true;
        } catch (Exception e) {
            log.error("No se pudo inicializar el manager: " + e.getMessage(), e);
            return false;
        }
    }

    private void crearVentana() {
        final JFrame ventana = new JFrame("E3000");
        etiquetaEstatus = new JLabel(estatus, SwingConstants.CENTER);
        // The icon is loaded from the path in the "logo" property, which defaults to an empty
        // string.
        ventana.getContentPane().add(new JLabel(new ImageIcon(propiedades.getProperty("logo", ""))), BorderLayout.CENTER);
        ventana.getContentPane().add(etiquetaEstatus, BorderLayout.SOUTH);
        // With DO_NOTHING_ON_CLOSE the window closes only through the listener below. That
        // listener exits the JVM only when the typed text equals the "contrasenaCierre" property.
        // If the property is absent, equals(null) is false, so the window cannot be closed this
        // way.
        ventana.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ventana.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                JPasswordField campo = new JPasswordField();
                int opcion = JOptionPane.showConfirmDialog(ventana, campo, "Contraseña para cerrar", JOptionPane.OK_CANCEL_OPTION);
                if (opcion == JOptionPane.OK_OPTION
                        && new String(campo.getPassword()).equals(propiedades.getProperty("contrasenaCierre"))) {
                    System.exit(0);
                }
            }
        });
        ventana.setSize(400, 300);
        ventana.setVisible(true);
    }

    public void setLog4JProperties(String recurso) {
        // getResourceAsStream returns null for a missing resource, and Properties.load(null) then
        // throws NullPointerException. That exception is only logged as a warning, and log4j keeps
        // its current configuration.
        try (InputStream entrada = getClass().getResourceAsStream(recurso)) {
            Properties props = new Properties();
            props.load(entrada);
            PropertyConfigurator.configure(props);
        } catch (Exception e) {
            log.warn("No se pudo cargar " + recurso + ": " + e.getMessage(), e);
        }
    }

    public void setCarpetaXSLT(String carpetaXSLT) {
        this.carpetaXSLT = carpetaXSLT;
    }

    public void setManejadorDeEventos(InterfaceManejadorRespuesta manejadorDeEventos) {
        this.manejadorDeEventos = manejadorDeEventos;
    }

    public void setManejadorLicencia(InterfaceLicencia manejadorLicencia) {
        this.manejadorLicencia = manejadorLicencia;
    }

    public int getMAX_PROCESOS_CONCURRENTES() {
        return MAX_PROCESOS_CONCURRENTES;
    }

    public void setMAX_PROCESOS_CONCURRENTES(int maximo) {
        this.MAX_PROCESOS_CONCURRENTES = maximo;
    }

    public int getProcesosCorriendo() {
        return procesosCorriendo.get();
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(final String estatus) {
        // A null status becomes "" so the label is never given null.
        this.estatus = estatus == null ? "" : estatus;
        if (etiquetaEstatus != null) {
            // Worker threads call this method, so the label update is handed to the Swing thread.
            // The runnable reads the field when it runs, so quick successive calls may show only
            // the latest text.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    etiquetaEstatus.setText(TelnoMexManager.this.estatus);
                }
            });
        }
    }

    /**
     * Acepta el documento si hay lugar y lo procesa en su propio hilo; false si es null o si
     * ya corren MAX_PROCESOS_CONCURRENTES. Al terminar avisa a quien espera sobre el bean.
     */
    public synchronized boolean registraNuevoProceso(final BeanCFDI bean) {
        // The method is synchronized so the check and the increment act as one step for concurrent
        // callers. For example, with a limit of 2 and 2 running, the call returns false and the
        // caller must offer the document again later.
        if (bean == null || procesosCorriendo.get() >= MAX_PROCESOS_CONCURRENTES) {
            return false;
        }
        procesosCorriendo.incrementAndGet();
        setEstatus("Procesando " + bean.getBeanComprobante().getSerie() + " " + bean.getBeanComprobante().getFolio());
        // The thread name joins serie and folio directly: serie "A" with folio 15 gives
        // "Proceso_A15".
        new Thread("Proceso_" + bean.getBeanComprobante().getSerie() + bean.getBeanComprobante().getFolio()) {
            @Override
            public void run() {
                try {
                    procesar(bean);
                } catch (Throwable e) {
                    log.error("Error en el proceso del documento: " + e.getMessage(), e);
                } finally {
                    // notifyAll requires the bean's monitor. Any thread waiting on the bean wakes
                    // only after the slot has been freed.
                    synchronized (bean) {
                        procesosCorriendo.decrementAndGet();
                        bean.notifyAll();
                    }
                }
            }
        }.start();
        return true;
    }

    private void procesar(BeanCFDI bean) throws Exception {
        BeanComprobante comprobante = bean.getBeanComprobante();
        // The licence is synchronised before the branch, so cancellations also refresh it.
        actualizarLicencia(bean);
        String tipoDocumento = comprobante.getBeanDatosComplementarios().getTipoDocumento();
        // The document type is compared without regard to case. A cancellation skips XML
        // generation and stamping.
        if ("CANCELACION".equalsIgnoreCase(tipoDocumento)) {
            cancelar(bean);
            return;
        }
        DOMXML domxml = new DOMXML(carpetaXSLT);
        Element sellado;
        try {
            sellado = domxml.generarComprobante(bean);
        } catch (Exception e) {
            log.error("No se pudo generar el comprobante: " + e.getMessage(), e);
            // A generation failure is reported with result code "1" and the exception's message.
            manejadorDeEventos.manejarSinExito(respuesta(bean, "1", "Error al generar el comprobante: " + e.getMessage()));
            return;
        }
        // The sealed element is stored before the pre-invoice check, so manejarPreFacturaExito
        // receives the sealed but unstamped comprobante.
        bean.setComprobante(sellado);
        // A null or zero prefactura continues to stamping. Any other value ends the process here.
        if (comprobante.getPrefactura() != null && comprobante.getPrefactura().intValue() != 0) {
            manejadorDeEventos.manejarPreFacturaExito(bean);
            return;
        }
        // The sealed element is wrapped in a new Document so it can be sent as a full XML text.
        // Stamping takes no extra query parameters.
        String[] respuesta = enviarAlPac("timbrar", "", bean, new XMLOutputter().outputString(new Document(sellado)));
        // Any response other than "200" is handed to rechazo. That includes other 2xx codes and
        // the "0" returned when the PAC could not be reached.
        if (!"200".equals(respuesta[0])) {
            manejadorDeEventos.manejarSinExito(rechazo(bean, respuesta));
            return;
        }
        // detachRootElement frees the stamped root from its Document before it replaces the sealed
        // element in the bean.
        Element timbrado = new SAXBuilder().build(new StringReader(respuesta[1])).detachRootElement();
        Iterator timbres = timbrado.getDescendants(new ElementFilter("TimbreFiscalDigital"));
        // Takes the first descendant named TimbreFiscalDigital. If there is none, next() throws,
        // and the thread's catch only logs the error.
        Element tfd = (Element) timbres.next();
        bean.setComprobante(timbrado);
        bean.setUUID(tfd.getAttributeValue("UUID"));
        bean.setFechaTimbrado(tfd.getAttributeValue("FechaTimbrado"));
        bean.setRfcprovcertif(tfd.getAttributeValue("RfcProvCertif"));
        bean.setSelloCFD(tfd.getAttributeValue("SelloCFD"));
        bean.setNoCertificadoSAT(tfd.getAttributeValue("NoCertificadoSAT"));
        bean.setSelloSAT(tfd.getAttributeValue("SelloSAT"));
        // For example, Version V, UUID U, FechaTimbrado F, RfcProvCertif R, SelloCFD S and
        // NoCertificadoSAT N give "||V|U|F|R|S|N||".
        bean.setCadenaOriginalTFD("||" + tfd.getAttributeValue("Version") + "|" + bean.getUUID() + "|" + bean.getFechaTimbrado()
                + "|" + bean.getRfcprovcertif() + "|" + bean.getSelloCFD() + "|" + bean.getNoCertificadoSAT() + "||");
        manejadorDeEventos.manejarExitosamente(bean);
    }

    /**
     * Pide al PAC la cancelacion del UUID y entrega el acuse.
     */
    private void cancelar(BeanCFDI bean) throws Exception {
        // Each parameter starts with "&" because enviarAlPac appends this text after its own query
        // string. Null values are sent as empty parameters.
        String parametros = "&uuid=" + codificar(bean.getUUID())
                + "&motivo=" + codificar(bean.getBeanComprobante().getMotivoCancelacion())
                + "&sustitucion=" + codificar(bean.getBeanComprobante().getFolioSustitucion());
        // Cancellation sends an empty body. The UUID travels only in the query.
        String[] respuesta = enviarAlPac("cancelar", parametros, bean, "");
        if (!"200".equals(respuesta[0])) {
            manejadorDeEventos.manejarSinExito(rechazo(bean, respuesta));
            return;
        }
        // On success the whole response body is parsed and handed over as the acuse Document.
        manejadorDeEventos.manejarCancelacion(bean, new SAXBuilder().build(new StringReader(respuesta[1])));
    }

    /**
     * Envia al PAC y regresa {codigo, cuerpo}; sin respuesta el codigo es "0" y el cuerpo null.
     */
    private String[] enviarAlPac(String operacion, String parametros, BeanCFDI bean, String cuerpo) {
        Properties empresa = bean.getEmpresa().getPropiedades();
        try {
            // The base URL comes from the "e3000.pac.url" system property, followed by the
            // operation. For example, "timbrar" gives "<base>/timbrar?ambiente=..." followed by
            // agente, rfc and licencia. The rfc is "timbrado.suscriptorRFC" or, when that is
            // absent, the issuer's RFC.
            String url = System.getProperty("e3000.pac.url") + "/" + operacion
                    + "?ambiente=" + codificar(empresa.getProperty("timbrado.ambiente"))
                    + "&agente=" + codificar(empresa.getProperty("timbrado.agenteTI"))
                    + "&rfc=" + codificar(empresa.getProperty("timbrado.suscriptorRFC", bean.getEmpresa().getEmisor().getRfc()))
                    + "&licencia=" + codificar(empresa.getProperty("licencia.telnomex")) + parametros;
            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            // Connecting may take up to 30 seconds and reading up to 120. A timeout ends in the
            // catch below.
            conexion.setConnectTimeout(30000);
            conexion.setReadTimeout(120000);
            conexion.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream salida = conexion.getOutputStream()) {
                salida.write(cuerpo.getBytes(StandardCharsets.UTF_8));
            }
            int codigo = conexion.getResponseCode();
            // For codes of 400 and above the error stream is read, and it may be null. The loop
            // condition guards against that, leaving the body empty.
            InputStream entrada = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream();
            ByteArrayOutputStream leido = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream, since only counts above 0 are
            // copied.
            for (int n; entrada != null && (n = entrada.read(buffer)) > 0;) {
                leido.write(buffer, 0, n);
            }
            return new String[]{String.valueOf(codigo), leido.toString("UTF-8")};
        } catch (Exception e) {
            log.error("No se pudo comunicar con el PAC: " + e.getMessage(), e);
            // Any failure, including a timeout or an unreachable host, gives code "0" and a null
            // body. rechazo reports that case as no response.
            return new String[]{"0", null};
        }
    }

    /**
     * Mantiene emisores.l3000 igual a la licencia con que se inicio el emisor.
     */
    private void actualizarLicencia(BeanCFDI bean) {
        String licencia = bean.getEmpresa().getPropiedades().getProperty("licencia.telnomex");
        String rfc = bean.getEmpresa().getEmisor().getRfc();
        // A null stored licence never matches, because equalsIgnoreCase(null) is false, so the
        // licence is inserted. The check is skipped when there is no licence handler or no
        // "licencia.telnomex" property.
        if (manejadorLicencia != null && licencia != null && !licencia.equalsIgnoreCase(manejadorLicencia.leerlicencia(rfc))) {
            manejadorLicencia.InsertLicencia(licencia, rfc);
        }
    }

    /**
     * El codigo y la descripcion del rechazo del PAC (<Error codigo descripcion/>), o el codigo
     * HTTP y el texto cuando no responde asi.
     */
    private static BeanCFDI rechazo(BeanCFDI bean, String[] respuesta) {
        // A null body means no response was read. The code passed in is kept, which is "0" when
        // the exception path in enviarAlPac produced it.
        if (respuesta[1] == null) {
            return respuesta(bean, respuesta[0], "Sin respuesta del PAC");
        }
        try {
            // The root element's "codigo" and "descripcion" attributes become the result. If
            // either attribute is missing, that value is null. A body that is not XML falls to the
            // catch, which keeps the HTTP code and the raw text.
            Element error = new SAXBuilder().build(new StringReader(respuesta[1])).getRootElement();
            return respuesta(bean, error.getAttributeValue("codigo"), error.getAttributeValue("descripcion"));
        } catch (Exception e) {
            return respuesta(bean, respuesta[0], respuesta[1]);
        }
    }

    /**
     * Modifies the bean it is given and returns that same instance, so callers can pass the result
     * straight to a handler.
     */
    private static BeanCFDI respuesta(BeanCFDI bean, String codigo, String descripcion) {
        BRespuestaTimbrado respuesta = new BRespuestaTimbrado();
        respuesta.setCodigoResultado(codigo);
        respuesta.setCodigoDescripcion(descripcion);
        bean.setRespuestaTimbrado(respuesta);
        return bean;
    }

    private static String codificar(String valor) throws Exception {
        // A null value becomes an empty parameter. Encoding uses UTF-8 form rules, so a space
        // becomes "+".
        return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
    }
}
