/*
 * Tests the manager's outcomes with its own Entorno and a Servicio built with "no" for each test.
 * It covers a PAC rejection and a stopped PAC, the cancellation of a stamped UUID, a prefactura
 * saved without a stamp, the concurrency limit of registraNuevoProceso, and the status window of a
 * second Servicio built with "si". Results are read from the database, the repository folder,
 * VentanaErrores through VentanaErroresTest's helpers, and messages captured by Lanzador.
 */
package mx.com.telnomex.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import mx.com.telnomex.Entorno;
import mx.com.telnomex.Lanzador;
import mx.com.telnomex.Servicio;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.gui.VentanaErrores;
import mx.com.telnomex.gui.VentanaErroresTest;
import org.junit.Before;
import org.junit.Test;

/** J3 timbrado rechazado, J4 cancelación, J5 prefactura, el cupo de procesos y J15 ventana de estatus. */
public class TelnoMexManagerTest {

    private Entorno entorno;
    private Servicio servicio;

    /**
     * Each test starts from its own Entorno and Servicio, so queue and manager state do not carry
     * over between tests.
     */
    @Before
    public void preparar() throws Exception {
        entorno = new Entorno();
        servicio = new Servicio(entorno, "no");
    }

    @Test
    public void unRechazoDelPacQuedaEnErroresYUnPacCaidoEnEnviosFallidos() throws Exception {
        entorno.encolar("factura.sql", "F-VIEJA");
        // Backdates every conn_encabezado row by five days, using H2's formatdatetime and dateadd;
        // the doubled quotes produce a literal T, as in 2024-01-01T10:00:00. The PAC is expected
        // to reject the document with code 401.
        entorno.ejecutar("update conn_encabezado set fechaDocumento = formatdatetime(dateadd('DAY', -5, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss')");
        servicio.polear();
        servicio.esperarCola(60000);

        // Code 401 is stored both in errores and as the estatus in conn_estatus, and no UUID is
        // saved.
        assertEquals("401", entorno.dato("select codigoerror from errores where folioerp = 'F-VIEJA'"));
        assertEquals("401", entorno.dato("select estatus from conn_estatus where folioerp = 'F-VIEJA'"));
        assertNull(entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-VIEJA'"));
        VentanaErrores ventana = VentanaErroresTest.ventana();
        // The rejection also opens VentanaErrores with F-VIEJA in row 0, column 0.
        assertEquals("F-VIEJA", VentanaErroresTest.buscar(ventana, JTable.class, null).getValueAt(0, 0));

        // polear is not called again for F-SINPAC; the polling started above must pick it up. With
        // the PAC stopped, the document is written as FACTURA_F-SINPAC.json under enviosfallidos
        // and gets estatus 3.
        servicio.pac.detener();
        entorno.encolar("factura.sql", "F-SINPAC");
        servicio.esperarCola(60000);

        assertTrue(new File(entorno.repositorio, "enviosfallidos/FACTURA_F-SINPAC.json").isFile());
        assertEquals("3", entorno.dato("select estatus from conn_estatus where folioerp = 'F-SINPAC'"));
    }

    @Test
    public void laCancelacionDeUnUuidTimbradoLoMarcaCancelado() throws Exception {
        // Sets the calidad property to true on the company with CSC 1 before anything is enqueued.
        servicio.empresas.getEmpresaPorCSC(1).getPropiedades().setProperty("calidad", "true");
        entorno.encolar("factura.sql", "F-1");
        servicio.polear();
        servicio.esperarCola(60000);
        assertNotNull(entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-1'"));

        // The cancellation is enqueued under the same ERP folio once F-1 has its UUID, and the
        // polling already running processes it.
        entorno.encolar("cancelacion.sql", "F-1");
        servicio.esperarCola(60000);

        // A successful cancellation leaves A in cancelado and an acknowledgement containing
        // EstatusUUID 201.
        assertEquals("A", entorno.dato("select cancelado from cot_registros where cve_cotizacion = 'F-1'"));
        assertTrue(entorno.dato("select xml_cancelado from cot_registros where cve_cotizacion = 'F-1'").contains("<EstatusUUID>201</EstatusUUID>"));
    }

    @Test
    public void unaPrefacturaSeGuardaSinTimbrar() throws Exception {
        entorno.encolar("factura.sql", "F-PRE");
        entorno.ejecutar("update conn_encabezado set prefactura = 1");
        servicio.polear();
        servicio.esperarCola(60000);

        assertEquals("1", entorno.dato("select count(*) from cot_registros where cve_cotizacion = 'F-PRE'"));
        assertEquals("3", entorno.dato("select count(*) from detalle_cotizacion where cve_cotizacion = 'F-PRE'"));
        assertEquals(48.0, Double.parseDouble(entorno.dato("select imp_iva from cotizaciones where cve_cotizacion = 'F-PRE'")), 0.001);
        assertEquals("------", entorno.dato("select uuid from cot_registros where cve_cotizacion = 'F-PRE'"));
    }

    @Test
    public void soloAceptaDocumentosMientrasHayLugarYAvisaAlTerminar() throws Exception {
        // The latch keeps manejarCancelacion blocked, so the single slot stays taken while the
        // next registrations are tried.
        CountDownLatch liberar = new CountDownLatch(1);
        servicio.manager.setMAX_PROCESOS_CONCURRENTES(1);
        // The other three callbacks do nothing; only the cancellation callback blocks.
        servicio.manager.setManejadorDeEventos(new InterfaceManejadorRespuesta() {
            public void manejarExitosamente(BeanCFDI request) {
            }

            public void manejarSinExito(BeanCFDI request) {
            }

            public void manejarPreFacturaExito(BeanCFDI request) {
            }

            public void manejarCancelacion(BeanCFDI request, org.jdom.Document acuse) {
                try {
                    liberar.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // Minimal cancellation: company CSC 1 and document type CANCELACION, with no UUID or
        // folio.
        BeanCFDI cancelacion = new BeanCFDI();
        cancelacion.setEmpresa(servicio.empresas.getEmpresaPorCSC(1));
        cancelacion.setBeanComprobante(new BeanComprobante());
        beanEncabezadoComplemento complemento = new beanEncabezadoComplemento();
        complemento.setTipoDocumento("CANCELACION");
        cancelacion.getBeanComprobante().setBeanComplementario(complemento);

        // null is refused, the cancellation takes the only slot, and an empty BeanCFDI is refused
        // while that slot is busy, which leaves exactly 1 process running.
        assertFalse(servicio.manager.registraNuevoProceso(null));
        assertTrue(servicio.manager.registraNuevoProceso(cancelacion));
        assertFalse(servicio.manager.registraNuevoProceso(new BeanCFDI()));
        assertEquals(1, servicio.manager.getProcesosCorriendo());
        // The test holds the request's monitor before releasing the latch, and any notify on that
        // object needs the monitor until wait releases it, so an end-of-process notification
        // cannot be missed. wait gives up after 10 s, and the count must then be 0.
        synchronized (cancelacion) {
            liberar.countDown();
            cancelacion.wait(10000);
        }
        assertEquals(0, servicio.manager.getProcesosCorriendo());
    }

    @Test
    public void laVentanaDeEstatusMuestraListoYEsperando() throws Exception {
        // A Servicio built with "si" is expected to show a frame; the test gives it 4 s before
        // searching.
        Servicio conVentana = new Servicio(entorno, "si");
        conVentana.polear();
        Thread.sleep(4000);

        JFrame ventana = null;
        // Keeps the last showing JFrame in getWindows order.
        for (Window w : Window.getWindows()) {
            if (w instanceof JFrame && w.isShowing()) {
                ventana = (JFrame) w;
            }
        }
        assertNotNull(ventana);
        // The status label is the SOUTH component. It is polled every 100 ms for up to 10 s until
        // it starts with the ready text.
        BorderLayout partes = (BorderLayout) ventana.getContentPane().getLayout();
        JLabel estatus = (JLabel) partes.getLayoutComponent(BorderLayout.SOUTH);
        long fin = System.currentTimeMillis() + 10000;
        while (!estatus.getText().startsWith("Listo y esperando . .") && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }
        assertTrue(estatus.getText(), estatus.getText().startsWith("Listo y esperando . ."));
        // The CENTER label's icon must be 120 pixels wide.
        assertEquals(120, ((JLabel) partes.getLayoutComponent(BorderLayout.CENTER)).getIcon().getIconWidth());
        JFrame marco = ventana;
        // WINDOW_CLOSING is dispatched on the event thread. The expected reaction is a captured
        // message whose text contains JPasswordField, and the frame must still be showing
        // afterwards.
        SwingUtilities.invokeLater(() -> marco.dispatchEvent(new WindowEvent(marco, WindowEvent.WINDOW_CLOSING)));
        assertTrue(String.valueOf(Lanzador.esperarMensaje(5000)).contains("JPasswordField"));
        assertTrue(marco.isShowing());
    }
}
