package mx.com.telnomex;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import mx.com.telnomex.datos.Conexion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sirve para asignar la fecha y los campos xml_doc y pdf a los documentos timbrados previamente al E3000
 *
 */
public class ProcesoActualizacion extends Thread {

    /**
     * Only a leading byte order mark is removed, so the stored XML starts with its declaration.
     */
    private static final String UTF8_BOM = "\uFEFF"; // para quitar el BOM del xml
    private static Logger log = LogManager.getLogger();

    private Conexion conexion;
    private Properties parametros;

    ProcesoActualizacion(Properties parametros, Conexion conexion) {
        this.parametros = parametros;
        this.conexion = conexion;
    }

    /**
     * Metodo principal del hilo
     */
    public void run() {
        try {
            ejecuta();
        } catch (Exception e) {
            log.error(e);
        }
        log.info("Proceso de actualización de registros previos al E3000 terminado");
    }

    private void ejecuta() throws Exception {
        log.info("Iniciar búsqueda de CFDIs no actualizados en la base de datos");
        // primero actualizamos la fecha de los registros previos al E3000 para ordenarlos correctamente
        String mensajeError = "";
        // Converts the text column fecha to epoch milliseconds, measured from 05:00 of 1970-01-01,
        // so rows from before the E3000 sort with the newer ones; only rows with a null date and a
        // non-empty fecha are changed.
        String q = "UPDATE cot_registros SET date = (convert(bigint, DATEDIFF(s,'19700101 05:00:00:000',fecha))*1000) where date is null and fecha != ''";
        // A failure here is logged and collected, but the xml_doc and pdf step still runs; all
        // errors are thrown together at the end.
        try {
            conexion.ejecutar(q);
            if (!conexion.con.getAutoCommit()) {
                conexion.con.commit();
            }
            log.info("Fin de corrección de fecha de registros anteriores al E3000");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            mensajeError += e.getMessage() + "\n";
        }
        // despues actualizamos el documento xml y el pdf
        if (parametros.getProperty("updateDB", "N").equalsIgnoreCase("S")) { // indicador para saber si se necesita actualizar la base de datos de registros para el timbrado previo al E3000
            // The same id is selected again on every run until both xml_doc and pdf are set, so a
            // missing file keeps its row pending.
            q = "select fecha,xml,id from cot_registros where (xml_doc is null or pdf is null) and fecha != ''"; // traer los registros sin xml_doc o sin pdf
            // Declared outside the loop so the catch can log the id of the row that failed.
            int id = 0;
            try {
                ResultSet registros = conexion.ejecutarSQL(q);
                while (registros.next()) {
                    String datosXML = null; // leer el xml y ponerlo lo más rápido posible en una cadena
                    String fecha = registros.getString("fecha");
                    String nombrearchivoxml = registros.getString("xml");
                    id = registros.getInt("id");
                    // Takes the first eight characters and drops dashes, so a fecha such as
                    // "20-05-14..." gives the folder name "200514".
                    fecha = fecha.substring(0, 8).replace("-", "");
                    String xml = parametros.getProperty("repositorio") + File.separatorChar + "facturas" + File.separatorChar + fecha + File.separatorChar + "xml" + File.separatorChar + nombrearchivoxml;
                    // Only the ".xml" text in the name is replaced; a name without it gives a pdf
                    // path equal to the xml file name.
                    String pdf = parametros.getProperty("repositorio") + File.separatorChar + "facturas" + File.separatorChar + fecha + File.separatorChar + "pdf" + File.separatorChar + nombrearchivoxml.replace(".xml", ".pdf");
                    File fxml = new File(xml);
                    File fpdf = new File(pdf);
                    if (fxml.isFile()) {
                        // The whole file is read into one buffer sized by its length, so files
                        // larger than an int can hold cannot be read this way.
                        byte[] b = new byte[(int) fxml.length()];
                        try (FileInputStream fisxml = new FileInputStream(fxml)) { // cerrarlo ya mismo para liberar el archivo
                            fisxml.read(b);
                        }
                        datosXML = new String(b, "UTF-8");
                        if (datosXML.startsWith(UTF8_BOM)) { // se quita el BOM
                            datosXML = datosXML.substring(1);
                        }
                    } else {
                        log.warn("Error al actualizar los registros de la base de datos:" + xml + " no es archivo");
                    }
                    FileInputStream fispdf = null;
                    if (fpdf.isFile()) {
                        fispdf = new FileInputStream(fpdf);
                    } else {
                        log.warn("Error al actualizar los registros de la base de datos:" + pdf + " no es archivo");
                    }
                    q = "update cot_registros set xml_doc = ?,pdf = ? where id = ?";
                    // Each row is updated and committed by itself, so rows done before an error
                    // stay saved.
                    try (PreparedStatement ps = conexion.con.prepareStatement(q)) {
                        // When a file is missing, null is written to that column, which leaves the
                        // row selectable on the next run.
                        ps.setString(1, datosXML);
                        ps.setBinaryStream(2, fispdf);
                        ps.setInt(3, id);
                        ps.executeUpdate();
                        // as in Conexion.ejecutar: under auto-commit each update is already committed
                        if (!conexion.con.getAutoCommit()) {
                            conexion.con.commit();
                        }
                    } finally {
                        try {
                            fispdf.close();
                        } catch (Exception e) {
                            log.warn(e);
                        }
                    }
                }
                // Any exception ends the loop for all remaining rows; the error message and its id
                // are collected.
                log.info("Fin de actualización de registros de la base de datos");
            } catch (Exception e) {
                log.error(e.getMessage() + " (" + id + ")", e);
                mensajeError += e.getMessage() + "\n";
            }
        }
        // The collected messages are thrown together, and run() logs them.
        if (!mensajeError.isEmpty()) {
            throw new Exception(mensajeError);
        }
        return;
    }
}
