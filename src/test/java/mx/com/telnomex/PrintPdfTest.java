/*
 * Runs one invoice through the queue with automatic printing on, and checks that the printer's
 * folder receives a byte-for-byte copy of the stamped PDF.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class PrintPdfTest {

    /**
     * J7: con impresionAutomatica = S la impresora nombrada en el documento recibe el PDF, también
     * cuando el documento es del día anterior a su timbrado (el PDF lleva la fecha del timbrado).
     */
    @Test
    public void laImpresoraDelDocumentoRecibeElPdf() throws Exception {
        Entorno entorno = new Entorno();
        File cola = new File(entorno.carpeta, "impresora");
        System.setProperty("e3000.impresora", "IMPRESORA-CAJA");
        // Both properties must be set before Servicio starts, so the configured printer writes its
        // jobs into the test folder.
        System.setProperty("e3000.impresora.carpeta", cola.getPath());
        entorno.instalarPHP();
        Servicio servicio = new Servicio(entorno, "no");
        servicio.empresas.getEmpresaPorCSC(1).getPropiedades().setProperty("impresionAutomatica", "S");
        entorno.encolar("factura.sql", "F-1");
        // The document names the printer in lower case, unlike the configured upper-case name. Its
        // date is set 25 hours back, so it falls on the day before stamping.
        entorno.ejecutar("update conn_encabezado set impresora = 'impresora-caja',"
                + " fechaDocumento = formatdatetime(dateadd('HOUR', -25, current_timestamp), 'yyyy-MM-dd''T''HH:mm:ss') where folioErp = 'F-1'");
        servicio.polear();
        servicio.esperarCola(60000);

        String[] registro = DibujarPdfTest.registro(entorno, "F-1");
        // The date that places the PDF must differ in its first ten characters from the row's
        // fecha, so a path built from the document date would miss the file.
        assertNotEquals(registro[0].substring(0, 10), entorno.dato("select substring(fecha, 1, 10) from cot_registros where cve_cotizacion = 'F-1'"));
        File pdf = new File(entorno.repositorio, "facturas/" + registro[0].substring(0, 7).replace("-", "") + "/pdf/" + registro[1]);
        File[] trabajos = cola.listFiles();
        // Exactly one job, identical to the PDF in the month folder.
        assertEquals(1, trabajos.length);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(trabajos[0].toPath()));
    }
}
