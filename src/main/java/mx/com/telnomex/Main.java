package mx.com.telnomex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.swing.JOptionPane;

import mx.com.telnomex.recuperacion.Recuperador;

public class Main {

    private static FileLock fileLock;

    /**
     * Con argumentos ejecuta la recuperacion; sin ellos impide una segunda
     * instancia y arranca el servicio con el metodo iniciarServicio.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {         
        // Any argument switches to recovery mode, which skips the single-instance lock.
        if (args.length > 0) {
            Recuperador recuperador = new Recuperador(args);
            recuperador.recupera();
        } else {
            try {
                bloquearInstancia();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Ya existe una instancia de TelnoMex!", "Programa en uso", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            Inicio inicio = new Inicio();
            inicio.iniciarServicio();

        }
    }

    // bloquea telnomex.ini; el bloqueo se conserva mientras viva el proceso
    private static void bloquearInstancia() throws IOException {

        RandomAccessFile file = null;

        // The file and channel are never closed on purpose, and the lock is kept in a static field
        // so that no collection closes them: it lasts until the process ends, which is what blocks
        // a second instance.
        file = new RandomAccessFile("telnomex.ini", "rw");
        FileChannel fileChannel = file.getChannel();
        fileLock = fileChannel.tryLock();
        // tryLock returns null when another process holds the lock; that is turned into the
        // "already running" path.
        if (fileLock == null) {
            throw new IOException();
        }
    }

}
