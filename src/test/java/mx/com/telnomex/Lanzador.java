package mx.com.telnomex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Corre el main de una clase del programa y cierra cada diálogo de mensaje que abra, escribiendo
 * su texto como "DIALOGO: ...", para que las pruebas vean lo que el usuario vería.
 */
public class Lanzador {

    /**
     * Identity set of dialogs already reported, so a dialog still showing before its dispose runs
     * is not returned twice.
     */
    private static final Set<Window> CERRADAS = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) throws Exception {
        Thread cerrador = new Thread(() -> {
            try {
                while (true) {
                    // Half of Long.MAX_VALUE keeps currentTimeMillis plus the wait from
                    // overflowing into a negative deadline.
                    System.out.println("DIALOGO: " + esperarMensaje(Long.MAX_VALUE / 2));
                }
            } catch (InterruptedException e) {
                // termina
            }
        });
        // Daemon so this endless watcher does not keep the JVM alive after the launched program
        // ends.
        cerrador.setDaemon(true);
        cerrador.start();
        // args[0] names the class and the rest become its arguments. The cast passes the array as
        // one argument instead of spreading it as varargs.
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /** Espera un diálogo de mensaje, lo cierra y regresa su texto; null si no aparece a tiempo. */
    public static String esperarMensaje(long milisegundos) throws InterruptedException {
        long fin = System.currentTimeMillis() + milisegundos;
        while (System.currentTimeMillis() < fin) {
            for (Window ventana : Window.getWindows()) {
                JOptionPane mensaje = ventana instanceof JDialog && ventana.isShowing() ? buscar(ventana) : null;
                if (mensaje != null && CERRADAS.add(ventana)) {
                    // Disposal is queued on the Swing event thread.
                    SwingUtilities.invokeLater(ventana::dispose);
                    // getMessage may be any object or null, so String.valueOf is used instead of a
                    // cast.
                    return String.valueOf(mensaje.getMessage());
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static JOptionPane buscar(Component componente) {
        if (componente instanceof JOptionPane) {
            return (JOptionPane) componente;
        }
        if (componente instanceof Container) {
            for (Component hijo : ((Container) componente).getComponents()) {
                JOptionPane encontrado = buscar(hijo);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
