/*
 * End-to-end checks of PDF creation. The first test queues an invoice into the H2 database, lets
 * the service process it, and then compares the PDF on disk, the copy in upload and the bytes
 * stored in cot_registros. It then repeats the run with a database password that fails and reads
 * only the new part of the log. The second test calls DibujarPdf directly with an interpreter
 * script that floods both output streams, under a timeout. registro rebuilds the expected file
 * name from the stored row.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import mx.com.telnomex.bean.BeanFormatoPDF;
import org.junit.Test;

public class DibujarPdfTest {

    /**
     * J6: el PDF de una factura timbrada queda en facturas/yyyymm (del timbrado)/pdf, en upload y en
     * cot_registros.pdf, y su script se borra; si el renderizador falla (no conecta a la base) el
     * script se queda y el error va a la bitácora.
     */
    @Test
    public void elPdfQuedaEnDiscoYEnLaBase() throws Exception {
        Entorno entorno = new Entorno();
        entorno.instalarPHP();
        Servicio servicio = new Servicio(entorno, "no");
        // These are the live properties of company CSC 1, so setting values here changes how the
        // running service treats later documents.
        Properties propiedades = servicio.empresas.getEmpresaPorCSC(1).getPropiedades();
        propiedades.setProperty("guardarFacturaEnBD", "S");
        propiedades.setProperty("servidorFTP", "127.0.0.1");
        Path bitacora = Paths.get("logs/E3000.log");
        entorno.encolar("factura.sql", "F-1");
        servicio.polear();
        servicio.esperarCola(60000);

        String[] registro = registro(entorno, "F-1");
        // The folder comes from the stamping date, so "2024-03-15…" gives "2024-03" and then
        // "202403".
        File pdf = new File(entorno.repositorio, "facturas/" + registro[0].substring(0, 7).replace("-", "") + "/pdf/" + registro[1]);
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so the text can be searched and turned
        // back into identical bytes.
        String texto = new String(bytes, "ISO-8859-1");
        assertTrue(texto.startsWith("%PDF-1.4") && texto.trim().endsWith("%%EOF"));
        assertTrue(texto.contains("cve_cotizacion F-1") && texto.contains(registro[2]));
        assertArrayEquals(bytes, Files.readAllBytes(new File(entorno.repositorio, "upload/" + pdf.getName()).toPath()));
        assertTrue(new File(entorno.repositorio, "upload/F-1.sql").isFile());
        // The stored column is compared byte for byte, using the same ISO-8859-1 round trip as in
        // registro.
        assertArrayEquals(bytes, registro[3].getBytes("ISO-8859-1"));
        // The per-document script named after the UUID must be gone once the PDF is made.
        assertFalse(new File(entorno.carpeta, "qrcode/" + registro[2] + ".php").exists());

        // con una contraseña que la base no acepta el renderizador no conecta
        int inicioBitacora = (int) Files.size(bitacora);
        // The log offset taken just before this means the check below reads only what this second
        // document adds.
        propiedades.setProperty("passSQL", "otra");
        entorno.encolar("factura.sql", "F-2");
        entorno.ejecutar("update conn_encabezado set folioSat = '3' where folioErp = 'F-2'");
        servicio.esperarCola(60000);
        registro = registro(entorno, "F-2");
        // With the failing password, no PDF appears in the month folder, while the UUID script
        // stays behind for a later retry.
        assertFalse(new File(pdf.getParentFile(), registro[1]).exists());
        assertTrue(new File(entorno.carpeta, "qrcode/" + registro[2] + ".php").isFile());
        byte[] log = Files.readAllBytes(bitacora);
        assertTrue(new String(log, inicioBitacora, log.length - inicioBitacora, "UTF-8").contains("Error al crear PDF: ERROR: "));
    }

    /** J11: el PDF de un cancelado no se atora aunque el intérprete escriba mucho (avisos de PHP). */
    @Test(timeout = 30000)
    public void elPdfDeCanceladoLeeTodaLaSalidaDelInterprete() throws Exception {
        // The test works in a throwaway folder, with only the two properties creaArchivoPDF reads
        // for paths.
        File carpeta = Files.createTempDirectory("e3000").toFile();
        File php = new File(carpeta, "qrcode/php/php.exe");
        php.getParentFile().mkdirs();
        // The script writes 3000 lines to stdout and 3000 to stderr; if the caller does not drain
        // both pipes, the OS buffers fill, the script blocks and the 30-second timeout fails the
        // test.
        Files.write(php.toPath(), ("#!/bin/sh\nfor i in $(seq 3000); do echo \"Notice: Undefined index: nota in FORMATO_CARTA_40.php on line $i\"; "
                + "echo \"Deprecated: strftime() is deprecated on line $i\" >&2; done\n").getBytes("UTF-8"));
        php.setExecutable(true);
        Properties propiedades = new Properties();
        propiedades.setProperty("repositorio", new File(carpeta, "repositorio").getPath());
        propiedades.setProperty("directorioActual", carpeta.getPath());
        BeanFormatoPDF cancelado = new BeanFormatoPDF();
        cancelado.setPropiedades(propiedades);
        cancelado.setFechaTimbrado("2024-03-15T10:00:00");
        cancelado.setRfcEmisor("AAA010101AAA");
        cancelado.setSerie("A");
        cancelado.setFolio("2");
        cancelado.setFolioErp("F-1");
        cancelado.setUuid("00000000-0000-4000-8000-000000000000");
        cancelado.setVersion("4.0");
        new DibujarPdf().creaArchivoPDF(cancelado);
        // The UUID script is expected to be removed for a cancelled document as well.
        assertFalse(new File(carpeta, "qrcode/00000000-0000-4000-8000-000000000000.php").exists());
    }

    /** {fechatimbrado, nombre del PDF, uuid, pdf guardado} del documento. */
    static String[] registro(Entorno entorno, String folioErp) throws Exception {
        // The statement closes with the try, which also closes its ResultSet; when there is no
        // row, the assertion fails with the folio as its message.
        try (Connection con = entorno.bd(); PreparedStatement ps = con.prepareStatement(
                "select fechatimbrado, emisorrfc, serie, folio, uuid, pdf from cot_registros where cve_cotizacion = ?")) {
            ps.setString(1, folioErp);
            ResultSet rs = ps.executeQuery();
            assertTrue(folioErp, rs.next());
            byte[] guardado = rs.getBytes("pdf");
            // The name is RFC, "_CFDI_", serie and folio, "_" and yyyymmdd, for example
            // AAA010101AAA_CFDI_A2_20240315.pdf; the fourth element is null when the pdf column is
            // null.
            return new String[]{rs.getString(1), rs.getString(2) + "_CFDI_" + rs.getString(3) + rs.getString(4) + "_"
                    + rs.getString(1).substring(0, 10).replace("-", "") + ".pdf", rs.getString(5),
                    guardado == null ? null : new String(guardado, "ISO-8859-1")};
        }
    }
}
