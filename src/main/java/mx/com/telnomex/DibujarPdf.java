/*
 * Produces the PDF for a stamped CFDI or for a cancellation by generating a temporary PHP script
 * and running the bundled PHP interpreter on it. Each public creaArchivoPDF builds the target
 * folder and file name and, for version "4.0", has a private writer produce the script. It then
 * starts php.exe, collects the merged console output and treats any ERROR or WARNING text as
 * failure. The script reads the cot_registros row over ODBC and includes a format template that
 * must leave a $pdf object. It can also store the PDF in the database and copy it to an upload
 * folder.
 */
package mx.com.telnomex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import mx.com.telnomex.bean.BeanFormatoPDF;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state apart from the static logger, so one instance can serve any number of
 * calls.
 */
public class DibujarPdf {

    private static Logger log = LogManager.getLogger();

    /**
     * Invoice path, fed from BeanCFDI. Empresa properties give the repository, the working
     * directory and the script options, and the stamping date must start with a yyyy-MM-dd text of
     * at least ten characters.
     */
    public void creaArchivoPDF(BeanCFDI request) throws Exception {
        Properties parametros = request.getEmpresa().getPropiedades();
        String sqlversion = parametros.getProperty("versionsql");

        // A stamping date starting "YYYY-MM-DD" yields the month folder "YYYYMM"; a shorter string
        // throws StringIndexOutOfBoundsException.
        String fechaCarpeta = request.getFechaTimbrado().substring(0, 7).replace("-", "");
        String strCarpetaPDF = parametros.getProperty("repositorio") + File.separatorChar
                + "facturas" + File.separatorChar
                + fechaCarpeta + File.separatorChar + "pdf";
        File fileCarpetaPDF = new File(strCarpetaPDF);
        // mkdirs creates repositorio/facturas/YYYYMM/pdf with any missing parents, which also
        // guarantees that repositorio exists for the upload folder created later.
        if (!fileCarpetaPDF.exists()) {
            fileCarpetaPDF.mkdirs();
        }

        // With RFC R, serie A and folio 15 this gives R_CFDI_A15_YYYYMMDD. A null serie or folio
        // is concatenated as the text "null".
        String nombreBase = request.getEmpresa().getEmisor().getRfc()
                + "_CFDI_" + request.getBeanComprobante().getSerie() + request.getBeanComprobante().getFolio()
                + "_" + request.getFechaTimbrado().substring(0, 10).replace("-", "");

        String nombreArchivoPDF = strCarpetaPDF + File.separatorChar
                + nombreBase
                + ".pdf";
        String directorioActual = parametros.getProperty("directorioActual");

        // The script is named by the UUID inside the qrcode directory, next to the format
        // templates it includes after its chdir.
        String nombreArchivoPHP = directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + request.getUUID() + ".php";

        String version = request.getVersion();

        String tipoComprobante = request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento();

        // version must be non-null because equals is called on it; for any other version no script
        // is written here.
        if (version.equals("4.0")) {
            crearArchivoPHP_40(nombreArchivoPDF, nombreArchivoPHP, request);
        }

        // This quoted command line is only logged, so an operator can rerun it by hand; the
        // process itself is started from ejecutablePHP.
        String comando = "\"" + directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + "php" + File.separatorChar + "php\""
                + " -d output_buffering=0 \"" + nombreArchivoPHP + "\"";

        log.info(comando);

        File f;
        String ejecutablePHP = directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + "php" + File.separatorChar + "php.exe";

        try {

            // ProcessBuilder passes each argument to php.exe directly, without a shell, so paths
            // with spaces need no quoting here.
            ProcessBuilder pb = new ProcessBuilder(ejecutablePHP, "-d", "output_buffering=0", nombreArchivoPHP, "&");
            // Folds stderr into stdout so PHP diagnostics reach the same reader and the
            // ERROR/WARNING check below.
            pb.redirectErrorStream(true);
            Process p = pb.start();

            //lee la salida del proceso (incluye errores) y la imprime a pantalla
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);

            StringBuilder salida = new StringBuilder();
            String line;
            // Reads line by line until the child closes its output, echoing each line to the
            // console and keeping a copy for the check.
            try (BufferedReader br = new BufferedReader(isr)) {
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    salida.append(line).append('\n');
                }
            }

            String salidaCMD = salida.toString();
            // The match ignores case, so PHP's "Warning:" notices and the script's own "ERROR:"
            // lines both fail the call. The whole output becomes the exception message.
            if (salidaCMD.toUpperCase().contains("ERROR")
                    || salidaCMD.toUpperCase().contains("WARNING")) {
                throw new Exception(salidaCMD);
            }

            // The script is removed only on success; after a failure it stays so the logged
            // command can be rerun by hand.
            f = new File(nombreArchivoPHP);
            f.delete();

        } catch (Exception ex) {
            // Catches both a failure to start the process and the output check, logs the manual
            // command, and rethrows the same exception.
            log.error("Error al crear PDF: " + ex.getMessage(), ex);
            log.info("Para hacer el PDF ejecute desde cmd.exe el siguiente comando:\n"
                    + comando + "\n" + "y posteriormente elimine el archivo " + nombreArchivoPHP);
            throw ex;
        }
    }

    /**
     * Cancellation path: same folder and naming rules, but the data comes from BeanFormatoPDF and
     * the script from crearArchivoPHPCancelacion_40.
     */
    public void creaArchivoPDF(BeanFormatoPDF request) throws Exception {
        Properties parametros = request.getPropiedades();

        String fechaCarpeta = request.getFechaTimbrado().substring(0, 7).replace("-", "");
        String strCarpetaPDF = parametros.getProperty("repositorio") + File.separatorChar
                + "facturas" + File.separatorChar
                + fechaCarpeta + File.separatorChar + "pdf";
        File fileCarpetaPDF = new File(strCarpetaPDF);
        if (!fileCarpetaPDF.exists()) {
            fileCarpetaPDF.mkdirs();
        }

        String nombreBase = request.getRfcEmisor()
                + "_CFDI_" + request.getSerie() + request.getFolio()
                + "_" + request.getFechaTimbrado().substring(0, 10).replace("-", "");

        String nombreArchivoPDF = strCarpetaPDF + File.separatorChar
                + nombreBase
                + ".pdf";
        String directorioActual = parametros.getProperty("directorioActual");

        String nombreArchivoPHP = directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + request.getUuid() + ".php";

        String version = request.getVersion();

        if (version.equals("4.0")) {
            crearArchivoPHPCancelacion_40(nombreArchivoPDF, nombreArchivoPHP, request);
        }

        String comando = "\"" + directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + "php" + File.separatorChar + "php\""
                + " -d output_buffering=0 \"" + nombreArchivoPHP + "\"";

        log.info(comando);

        File f;
        String ejecutablePHP = directorioActual + File.separatorChar
                + "qrcode" + File.separatorChar
                + "php" + File.separatorChar + "php.exe";

        try {

            ProcessBuilder pb = new ProcessBuilder(ejecutablePHP, "-d", "output_buffering=0", nombreArchivoPHP);
            // As in the invoice variant, stderr goes to stdout and the output is read to its end
            // before waitFor, so the child cannot block on a full pipe.
            pb.redirectErrorStream(true);
            Process p = pb.start();

            // convertStreamToString decodes the output as UTF-8 and closes the stream when done.
            String salidaCMD = convertStreamToString(p.getInputStream());
            // waitFor runs after the output is fully drained; success or failure is decided from
            // the text alone.
            p.waitFor();
            if (salidaCMD.toUpperCase().contains("ERROR")
                    || salidaCMD.toUpperCase().contains("WARNING")) {
                throw new Exception(salidaCMD);
            }

            f = new File(nombreArchivoPHP);
            f.delete();

        } catch (Exception ex) {
            log.error("Error al crear PDF: " + ex.getMessage(), ex);
            log.info("Para hacer el PDF ejecute desde cmd.exe el siguiente comando:\n"
                    + comando + "\n" + "y posteriormente elimine el archivo " + nombreArchivoPHP);
            throw ex;
        }
    }

    /**
     * Writes the invoice script. It declares the PHP variables and connects over ODBC, dying with
     * an "ERROR:" message if that fails. It fetches the row for the ERP folio with a prepared
     * statement and includes the chosen template. Then it optionally stores the PDF as hex and
     * writes the file.
     */
    private void crearArchivoPHP_40(String nombreArchivo, String nombreArchivoPHP,
            BeanCFDI request) throws Exception {

        // The complementary data must be a beanEncabezadoComplemento, or this cast throws
        // ClassCastException.
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();

        Properties parametros = request.getEmpresa().getPropiedades();
        String sqlversion = parametros.getProperty("versionsql");
        // Storing the PDF in the database is off unless the property is "S" in any case.
        String guardarFacturaEnBD = parametros.getProperty("guardarFacturaEnBD", "N");

        String driver = "SQL Server Native Client " + sqlversion;

        File f = new File(nombreArchivoPHP);
        // Every value placed inside a single-quoted PHP literal goes through escaparPHP, so
        // Windows backslashes and quotes in paths or data cannot end the literal early. The CSC
        // goes through literalNumericoPHP instead.
        String contenidoArchivo = "<?php\n"
                + "ini_set(\"odbc.defaultlrl\", \"100K\");"
                + "$cve_cotizacion = '" + escaparPHP(complemento.getFolioErp()) + "';"
                + "$elFormato = '" + escaparPHP(complemento.getFormato()) + "';"
                + "$nombre_archivo = '" + escaparPHP(nombreArchivo) + "';"
                + "chdir ('" + escaparPHP(f.getParent()) + "');"
                + "$servidor = '" + escaparPHP(parametros.getProperty("servidorSQL")) + "';"
                + "$usuario = '" + escaparPHP(parametros.getProperty("usuarioSQL")) + "';"
                + "$contrasena = '" + escaparPHP(parametros.getProperty("passSQL")) + "';"
                + "$base='" + escaparPHP(parametros.getProperty("bdSQL")) + "';"
                + "$rfcemisor='" + escaparPHP(request.getEmpresa().getEmisor().getRfc()) + "';"
                + "$cscemisor=" + literalNumericoPHP(request.getEmpresa().getEmisor().getCsc()) + ";"
                + "$conexion = odbc_connect(\"Driver={" + driver + "};Server=\".$servidor.\";Database=\".$base.\";\",$usuario,$contrasena);"
                + "if($conexion===false)die(\"ERROR: Error conectando con la base de datos: \\n\".odbc_errormsg());"
                + "$result_factura = odbc_prepare($conexion,\"select * from cot_registros where cve_cotizacion = ?\");"
                + "odbc_execute($result_factura, array($cve_cotizacion));"
                + "$row_factura = odbc_fetch_array($result_factura);"
                + "odbc_free_result($result_factura);";

        // Both switch branches build the same candidate, FORMATO_ plus the upper-cased format. For
        // "global", FORMATO_GLOBAL_40.php is used if it exists, else FORMATO_CARTA_40.php.
        String formato = Utils.getValue(complemento.getFormato());
        String tipoDocto = Utils.getValue(request.getBeanComprobante().getPeriodicidad());
        String elFormatoTmp;
        String elFormato = "FORMATO_CARTA_40.php";
        // When formato is null the carta template stays.
        if (null != formato) {
            switch (formato) {
                case "GLOBAL":
                    elFormatoTmp = "FORMATO_" + complemento.getFormato().toUpperCase();
                    break;
                default:
                    elFormatoTmp = "FORMATO_" + complemento.getFormato().toUpperCase();
                    break;
            }

            // solo se usa el formato especifico si existe; si no, queda el formato carta
            File fileFormatoX = new File(f.getParent() + File.separatorChar + elFormatoTmp + "_40.php");
            // The existence check uses the script's own directory, the one the script chdirs into,
            // so the relative include resolves to the same file.
            if (fileFormatoX.isFile()) {
                elFormato = elFormatoTmp + "_40.php";
            }
        }

        log.info("formato usado: " + elFormato);
        contenidoArchivo += "include'" + escaparPHP(elFormato) + "';";

        // The PDF is taken as a string, turned into hex digits and appended as a 0x binary literal
        // in the update. A failed update echoes an "ERROR:" line, which the Java output check
        // turns into an exception.
        if ("S".equalsIgnoreCase(guardarFacturaEnBD)) {
            contenidoArchivo += "$f = bin2hex($pdf->Output('','S'));"
                    + "$stmt = odbc_prepare($conexion, 'update cot_registros set pdf = 0x'.$f. ' where cve_cotizacion = ?');"
                    + "if (!odbc_execute($stmt, array($cve_cotizacion))){"
                    + "echo \"ERROR: Error actualizando el registro \".$cve_cotizacion.\"\\n\".odbc_errormsg();}";
        }
        // The connection is closed only after the optional update, and the PDF is then written to
        // the target path.
        contenidoArchivo += "odbc_close($conexion);"
                + "$pdf->Output($nombre_archivo);";

        // When servidorFTP is non-empty a second copy goes to repositorio/upload under the same
        // file name. mkdir suffices there because repositorio already exists.
        if (parametros.getProperty("servidorFTP") != null
                && !parametros.getProperty("servidorFTP").isEmpty()) {
            String carpetaUploadString = parametros.getProperty("repositorio") + File.separatorChar
                    + "upload";
            File carpetaUpload = new File(carpetaUploadString);
            if (!carpetaUpload.exists()) {
                carpetaUpload.mkdir();
            }
            contenidoArchivo += "$pdf->Output('" + escaparPHP(carpetaUploadString + File.separatorChar
                    + new File(nombreArchivo).getName()) + "');";
        }

        contenidoArchivo += "?>";

        // getBytes uses the platform default charset, so non-ASCII values in the script are
        // encoded that way.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(contenidoArchivo.getBytes());
        }

    }

    /**
     * Backslashes are doubled before quotes are escaped, otherwise the backslash added before a
     * quote would be doubled too. For example C:\a'b becomes C:\\a\'b, and null becomes the text
     * "null".
     */
    private static String escaparPHP(Object valor) {
        return String.valueOf(valor).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Null becomes PHP null, and plain decimals such as "12" or " -3.5 " (trimmed) are emitted
     * bare. Anything else, such as "1e3", becomes an escaped single-quoted string.
     */
    private static String literalNumericoPHP(Object valor) {
        if (valor == null) {
            return "null";
        }
        String texto = String.valueOf(valor).trim();
        if (texto.matches("-?\\d+(\\.\\d+)?")) {
            return texto;
        }
        return "'" + escaparPHP(texto) + "'";
    }

    /**
     * Writes the cancellation script with the same structure as crearArchivoPHP_40, taking its
     * values from BeanFormatoPDF; only the template choice differs.
     */
    private void crearArchivoPHPCancelacion_40(String nombreArchivo, String nombreArchivoPHP,
            BeanFormatoPDF request) throws Exception {
        Properties parametros = request.getPropiedades();
        String sqlversion = parametros.getProperty("versionsql");
        String guardarFacturaEnBD = parametros.getProperty("guardarFacturaEnBD", "N");

        String driver = "SQL Server Native Client " + sqlversion;

        File f = new File(nombreArchivoPHP);
        String contenidoArchivo = "<?php\n"
                + "ini_set(\"odbc.defaultlrl\", \"100K\");"
                + "$cve_cotizacion = '" + escaparPHP(request.getFolioErp()) + "';"
                + "$elFormato = '" + escaparPHP(request.getFormato()) + "';"
                + "$nombre_archivo = '" + escaparPHP(nombreArchivo) + "';"
                + "chdir ('" + escaparPHP(f.getParent()) + "');"
                + "$servidor = '" + escaparPHP(parametros.getProperty("servidorSQL")) + "';"
                + "$usuario = '" + escaparPHP(parametros.getProperty("usuarioSQL")) + "';"
                + "$contrasena = '" + escaparPHP(parametros.getProperty("passSQL")) + "';"
                + "$base='" + escaparPHP(parametros.getProperty("bdSQL")) + "';"
                + "$rfcemisor='" + escaparPHP(request.getRfcEmisor()) + "';"
                + "$cscemisor=" + literalNumericoPHP(request.getCscEmisor()) + ";"
                + "$conexion = odbc_connect(\"Driver={" + driver + "};Server=\".$servidor.\";Database=\".$base.\";\",$usuario,$contrasena);"
                + "if($conexion===false)die(\"ERROR: Error conectando con la base de datos: \\n\".odbc_errormsg());"
                + "$result_factura = odbc_prepare($conexion,\"select * from cot_registros where cve_cotizacion = ?\");"
                + "odbc_execute($result_factura, array($cve_cotizacion));"
                + "$row_factura = odbc_fetch_array($result_factura);"
                + "odbc_free_result($result_factura);";

        String elFormato;
        // For format "global" the candidate is FORMATO_GLOBAL_40.php. A null format gives
        // FORMATO_.php, which falls back to the carta template unless such a file exists.
        elFormato = "FORMATO_" + (request.getFormato() != null ? request.getFormato().toUpperCase() + "_40" : "")
                + ".php";
        File fileFormatoX = new File(f.getParent() + File.separatorChar + elFormato);
        if (!fileFormatoX.isFile()) {
            elFormato = "FORMATO_CARTA_40.php";
        }

        log.info("formato usado: " + elFormato);
        contenidoArchivo += "include'" + escaparPHP(elFormato) + "';";

        if ("S".equalsIgnoreCase(guardarFacturaEnBD)) {
            contenidoArchivo += "$f = bin2hex($pdf->Output('','S'));"
                    + "$stmt = odbc_prepare($conexion, 'update cot_registros set pdf = 0x'.$f. ' where cve_cotizacion = ?');"
                    + "if (!odbc_execute($stmt, array($cve_cotizacion))){"
                    + "echo \"ERROR: Error actualizando el registro \".$cve_cotizacion.\"\\n\".odbc_errormsg();}";
        }
        contenidoArchivo += "odbc_close($conexion);"
                + "$pdf->Output($nombre_archivo);";

        if (parametros.getProperty("servidorFTP") != null
                && !parametros.getProperty("servidorFTP").isEmpty()) {
            String carpetaUploadString = parametros.getProperty("repositorio") + File.separatorChar
                    + "upload";
            File carpetaUpload = new File(carpetaUploadString);
            if (!carpetaUpload.exists()) {
                carpetaUpload.mkdir();
            }
            contenidoArchivo += "$pdf->Output('" + escaparPHP(carpetaUploadString + File.separatorChar
                    + new File(nombreArchivo).getName()) + "');";
        }

        contenidoArchivo += "?>";

        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(contenidoArchivo.getBytes());
        }

    }

    /**
     * Returns "" for a null stream. Otherwise it copies 1024-character chunks decoded as UTF-8 and
     * closes the stream in finally, even when reading fails.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int cantidad;
                while ((cantidad = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, cantidad);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

}
