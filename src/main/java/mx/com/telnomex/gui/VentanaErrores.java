/*
 * Shows a dialog with a read-only table of the current errors. Rows come in from outside through
 * addError and setRows, which pass them on to a modeloDatosErrores model. Double-clicking a row
 * pops up its full error text, and Cerrar only hides the dialog. Limpiar hands the clearing back
 * to the ManejadorRespuesta given at construction instead of touching the model itself.
 */
package mx.com.telnomex.gui;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import mx.com.telnomex.ManejadorRespuesta;

/**
 *
 * Ventana para mostrar los errores al momento.
 */
public class VentanaErrores extends JDialog implements java.awt.event.ActionListener {

    private JTable tablaErrores;
    private JButton btnCerrar;
    private JButton btnLimpiar;
    private JLabel lblErroresAlMomento;
    private JScrollPane sclErrores;
    private modeloDatosErrores modeloErrores;
    private final ManejadorRespuesta manejador;

    public VentanaErrores(ManejadorRespuesta m) {
        // Limpiar asks this handler to clear the errors, so the emptied rows reach the table only
        // through a later setRows or addError.
        this.manejador = m;
        // Window events are enabled so the dialog receives them through processWindowEvent even
        // with no listener registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        lblErroresAlMomento = new JLabel("Errores al momento (Haga doble click en la linea para mas detalle)");
        modeloErrores = new modeloDatosErrores();
        tablaErrores = new JTable(modeloErrores);
        sclErrores = new JScrollPane(tablaErrores);
        btnCerrar = new JButton("Cerrar");
        btnLimpiar = new JButton("Limpiar");
        lblErroresAlMomento.setBounds(25, 10, 400, 25);
        btnCerrar.setBounds(380, 220, 100, 25);
        btnLimpiar.setBounds(80, 220, 100, 25);
        sclErrores.setBounds(10,35, 570, 170);
        setTitle("Errores al momento");
        btnCerrar.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionPerformedCerrar();
            }
        });
        btnLimpiar.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionPerformedLimpiar();
            }
        });
        tablaErrores.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double clicks count, and a point outside any cell gives -1 from rowAtPoint
                // or columnAtPoint, so nothing is shown then.
                if (e.getClickCount() == 2) {
                    int fila = tablaErrores.rowAtPoint(e.getPoint());
                    int columna = tablaErrores.columnAtPoint(e.getPoint());
                    if ((fila > -1) && (columna > -1)) {
                        // Column 4 is the model's "Error" column, so a double click anywhere on a
                        // row shows that row's error text.
                        JOptionPane.showMessageDialog(tablaErrores.getParent(), modeloErrores.getValueAt(fila, 4), "Texto del error", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        // With no layout manager, the setBounds values above fix each component's position and
        // size in pixels.
        getContentPane().setLayout(null);
        getContentPane().add(lblErroresAlMomento);
        getContentPane().add(btnCerrar);
        getContentPane().add(btnLimpiar);
        getContentPane().add(sclErrores);
    }

    private void actionPerformedCerrar() {
        // The dialog is hidden, not disposed, so the same instance and its rows can be shown
        // again.
        setVisible(false);
    }

    private void actionPerformedLimpiar() {
        manejador.limpiarTablaErrores();
    }

    public synchronized void addError(String[] error) {
       modeloErrores.addRow(error);
       // Wakes one thread waiting on this dialog's monitor, if any, once the row is in the model.
       notify();
    }

    public synchronized void setRows(String[][] rows) {
        modeloErrores.setRows(rows);
        notify();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCerrar) {
            actionPerformedCerrar();
        }
    }

}
