package mx.com.telnomex;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase para levantar hilo que periodicamente verifica la informacion en la
 * carpeta especifica en caso de que exista algun archivo por enviar, de
 * encontrar algo, lo envia por FTP al directorio /atioqueue
 */
public class PoleadorFTP extends Thread {

    private static Logger log = LogManager.getLogger();
    private Properties parametros;

    public PoleadorFTP() {
    }

    @Override
    public void run() {

        String servidorFTP = parametros.getProperty("servidorFTP");
        String usuarioFTP = parametros.getProperty("usuarioFTP");
        String pwdFTP = parametros.getProperty("passwordFTP");
        // Files are picked up from the repositorio's "upload" subfolder and sent to "/atioqueue".
        String rutaPoleo = parametros.getProperty("repositorio") + "/upload";

        MyFtp xftp = new MyFtp(servidorFTP, usuarioFTP, pwdFTP, rutaPoleo, "/atioqueue");

        while (true) {
            // Exceptions are caught so one failed upload does not end the polling thread.
            try {
                if (!xftp.enviarACorporativo()) {
                    log.error("Se presentó un error al enviar por FTP");
                }
            } catch (Exception e) {
                log.error("Se presentó un error al enviar por FTP:\n" + e.getMessage(), e);
            }
            dormir();
        }
    }

    private void dormir() {
        try {
            // 30 * 60000 = 1800000 ms between runs; an interrupt only ends the current wait.
            sleep(30 * 60000);//30 minutos
        } catch (InterruptedException ex) {
            log.warn(ex);
        }
    }

    /**
     * Must be called before start(); run() dereferences parametros right away.
     */
    void setPropiedades(Properties param) {
        parametros = param;
    }
}
