/*
 * Drives the error window from start to finish. It seeds two rows in errores, one with estatus 1
 * and one without, then reports a failed stamping for a third document through
 * ManejadorRespuesta.manejarSinExito. It then finds the visible VentanaErrores and checks its
 * table, a double-click on a row, the Limpiar button and the Cerrar button, in that order, all on
 * the same window instance. TelnoMexManagerTest reuses buscar and ventana to reach the same window
 * and its table.
 */
package mx.com.telnomex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import mx.com.telnomex.Entorno;
import mx.com.telnomex.Lanzador;
import mx.com.telnomex.ManejadorRespuesta;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import org.junit.Test;

/** J14: la ventana de errores muestra los pendientes, Limpiar los marca vistos, Cerrar la oculta. */
public class VentanaErroresTest {

    /**
     * Depth-first search from raiz that returns the first component of type tipo. When texto is
     * non-null, the component is also cast to JButton and its text must equal texto, so callers
     * pass texto only when searching for buttons. With a null texto, any component of the type
     * matches.
     */
    public static <T extends Component> T buscar(Component raiz, Class<T> tipo, String texto) {
        if (tipo.isInstance(raiz) && (texto == null || texto.equals(((JButton) raiz).getText()))) {
            return tipo.cast(raiz);
        }
        // Children are visited in getComponents order, so the first match in that order wins; null
        // comes back when nothing in the tree matches.
        if (raiz instanceof Container) {
            for (Component hijo : ((Container) raiz).getComponents()) {
                T encontrado = buscar(hijo, tipo, texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }

    /**
     * Scans every window of the JVM and returns the first visible VentanaErrores, or null if none
     * is showing; hidden instances are skipped.
     */
    public static VentanaErrores ventana() {
        for (Window w : Window.getWindows()) {
            if (w instanceof VentanaErrores && w.isVisible()) {
                return (VentanaErrores) w;
            }
        }
        return null;
    }

    @Test
    public void muestraLosErroresPendientesYLimpiarLosMarca() throws Exception {
        Entorno entorno = new Entorno();
        // The count of 2 asserted below expects E-1, stored with estatus 1, to stay out of the
        // window, while E-2, with no estatus, is shown together with the new E-3.
        entorno.ejecutar("insert into errores (serie, foliosat, folioerp, codigoerror, descripcionerror, fechadocumento, estatus) values ('A', '1', 'E-1', '301', 'visto', '2024-01-01', 1)");
        entorno.ejecutar("insert into errores (serie, foliosat, folioerp, codigoerror, descripcionerror, fechadocumento) values ('A', '2', 'E-2', '302', 'anterior', '2024-01-01')");
        // The manager is given this connection before the failure is reported.
        Conexion conexion = new Conexion("localhost", "e3000", "sa", Entorno.PASS, Conexion.SQLSERVER);
        conexion.conectar();
        ManejadorRespuesta manejador = new ManejadorRespuesta();
        manejador.setConexion(conexion);

        // Minimal failed request: serie A, folio 3, ERP folio E-3 and response code 302 with its
        // description, which the assertions read back from the table and from conn_estatus.
        BeanCFDI request = new BeanCFDI();
        request.setBeanComprobante(new BeanComprobante());
        request.getBeanComprobante().setSerie("A");
        request.getBeanComprobante().setFolio("3");
        request.getBeanComprobante().setFecha("2024-01-02T10:00:00");
        beanEncabezadoComplemento complemento = new beanEncabezadoComplemento();
        complemento.setFolioErp("E-3");
        complemento.setTipoDocumento("FACTURA");
        request.getBeanComprobante().setBeanComplementario(complemento);
        BRespuestaTimbrado respuesta = new BRespuestaTimbrado();
        respuesta.setCodigoResultado("302");
        respuesta.setCodigoDescripcion("Sello mal formado");
        request.setRespuestaTimbrado(respuesta);
        manejador.manejarSinExito(request);

        VentanaErrores ventana = ventana();
        assertTrue(ventana.isVisible());
        JTable tabla = buscar(ventana, JTable.class, null);
        // Row 1 is the new document; per these asserts, column 0 holds the ERP folio and column 4
        // the description.
        assertEquals(2, tabla.getRowCount());
        assertEquals("E-3", tabla.getValueAt(1, 0));
        assertEquals("Sello mal formado", tabla.getValueAt(1, 4));
        // The response code 302 becomes the estatus stored for E-3.
        assertEquals("302", entorno.dato("select estatus from conn_estatus where folioerp = 'E-3'"));

        // A double-click (click count 2) aimed two pixels inside the cell at row 1, column 1,
        // dispatched on the event thread; the test then waits up to 5000 ms for Lanzador to
        // capture a message, expected to be that row's description.
        SwingUtilities.invokeLater(() -> {
            java.awt.Rectangle celda = tabla.getCellRect(1, 1, true);
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_CLICKED, 0, 0, celda.x + 2, celda.y + 2, 2, false));
        });
        assertEquals("Sello mal formado", Lanzador.esperarMensaje(5000));

        // invokeAndWait returns only after the click handler has run on the event thread, so the
        // table and the database are read afterwards; no errores row may then have an estatus
        // other than 1.
        SwingUtilities.invokeAndWait(() -> buscar(ventana, JButton.class, "Limpiar").doClick());
        assertEquals(0, tabla.getRowCount());
        assertEquals("0", entorno.dato("select count(*) from errores where estatus <> 1 or estatus is null"));

        // Cerrar must leave the window not visible.
        SwingUtilities.invokeAndWait(() -> buscar(ventana, JButton.class, "Cerrar").doClick());
        assertFalse(ventana.isVisible());
    }
}
