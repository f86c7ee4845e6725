/*
 * Runs Main through Entorno.correr the way a user would, with console input and the cfdi folder as
 * the argument, then checks the returned output and the database. Each run starts from two CFDI
 * 3.2 files written from the cfdi32 template, which differ only in folio and UUID. One test
 * answers X then R to recover, with an extra non-CFDI file in the folder; the other answers V then
 * S to list and leave without saving. In the array that correr returns, element 0 must be "0" and
 * element 1 is the text searched for messages.
 */
package mx.com.telnomex.recuperacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import mx.com.telnomex.Entorno;
import mx.com.telnomex.Main;
import org.junit.Before;
import org.junit.Test;

/** J13: la herramienta de recuperación, como la corre un usuario: Main con una carpeta. */
public class RecuperadorTest {

    private Entorno entorno;
    private File cfdis;

    /**
     * Builds a CFDI 3.2 comprobante: serie A, dated 2016-05-10, one concept of 2 × 50.00 = 100.00,
     * IVA 16.00 and total 116.00, with a TimbreFiscalDigital 1.0 in the complement. Only folio and
     * uuid vary.
     */
    static String cfdi32(String folio, String uuid) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<cfdi:Comprobante xmlns:cfdi=\"http://www.sat.gob.mx/cfd/3\" xmlns:tfd=\"http://www.sat.gob.mx/TimbreFiscalDigital\""
                + " version=\"3.2\" serie=\"A\" folio=\"" + folio + "\" fecha=\"2016-05-10T11:20:00\" formaDePago=\"PAGO EN UNA SOLA EXHIBICION\""
                + " noCertificado=\"30001000000500003416\" subTotal=\"100.00\" total=\"116.00\" tipoDeComprobante=\"ingreso\" metodoDePago=\"01\""
                + " LugarExpedicion=\"MONTERREY, NUEVO LEON\" Moneda=\"MXN\" sello=\"SELLO\" certificado=\"CERT\">"
                + "<cfdi:Emisor rfc=\"AAA010101AAA\" nombre=\"EMPRESA DE EJEMPLO SA DE CV\">"
                + "<cfdi:DomicilioFiscal calle=\"AV. CONSTITUCION\" noExterior=\"100\" colonia=\"CENTRO\" municipio=\"MONTERREY\" estado=\"NUEVO LEON\" pais=\"MEXICO\" codigoPostal=\"64000\"/>"
                + "<cfdi:RegimenFiscal Regimen=\"601\"/></cfdi:Emisor>"
                + "<cfdi:Receptor rfc=\"XAXX010101000\" nombre=\"PUBLICO EN GENERAL\">"
                + "<cfdi:Domicilio calle=\"REFORMA\" municipio=\"CUAUHTEMOC\" estado=\"CDMX\" pais=\"MEXICO\" codigoPostal=\"06600\"/></cfdi:Receptor>"
                + "<cfdi:Conceptos><cfdi:Concepto cantidad=\"2\" unidad=\"PZA\" noIdentificacion=\"P1\" descripcion=\"PRODUCTO UNO\" valorUnitario=\"50.00\" importe=\"100.00\"/></cfdi:Conceptos>"
                + "<cfdi:Impuestos totalImpuestosTrasladados=\"16.00\"><cfdi:Traslados><cfdi:Traslado impuesto=\"IVA\" tasa=\"16.00\" importe=\"16.00\"/></cfdi:Traslados></cfdi:Impuestos>"
                + "<cfdi:Complemento><tfd:TimbreFiscalDigital version=\"1.0\" UUID=\"" + uuid + "\" FechaTimbrado=\"2016-05-10T11:21:00\""
                + " selloCFD=\"SELLO\" noCertificadoSAT=\"00001000000202864883\" selloSAT=\"SELLOSAT\"/></cfdi:Complemento>"
                + "</cfdi:Comprobante>";
    }

    @Before
    public void preparar() throws Exception {
        entorno = new Entorno();
        // The folder lives under entorno.carpeta; mkdirs creates any missing parents.
        cfdis = new File(entorno.carpeta, "cfdi");
        cfdis.mkdirs();
        // a7 carries a lowercase UUID and a8 an uppercase one. The recovery test finds both in
        // cot_registros with the same case as in the files, while the listing prints a7's UUID in
        // uppercase.
        Files.write(new File(cfdis, "a7.xml").toPath(), cfdi32("7", "6e2f5a3b-1c4d-4e5f-8a9b-0c1d2e3f4a5b").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(cfdis, "a8.xml").toPath(), cfdi32("8", "7A1B2C3D-4E5F-4061-8293-A4B5C6D7E8F9").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void recuperaCadaCfdiDeLaCarpetaYReportaElQueNoLoEs() throws Exception {
        // A third, non-XML file raises the count to 3 documents; it must be reported as a failure
        // while both CFDIs are still saved.
        Files.write(new File(cfdis, "notas.txt").toPath(), "no es un CFDI".getBytes(StandardCharsets.UTF_8));
        // Adds parameter 107 with a null value for emitter 1 before the run.
        entorno.ejecutar("insert into parametros (cscemisor, cve_parm, valor) values (1, 107, null)");

        // Console input is X and then R, each followed by a newline.
        String[] corrida = entorno.correr("X\nR\n", Main.class.getName(), cfdis.getPath());

        assertEquals(corrida[1], "0", corrida[0]);
        assertTrue(corrida[1], corrida[1].contains("El sistema intentará recuperar 3 documentos timbrados"));
        assertTrue(corrida[1], corrida[1].contains("falla al recuperar el CFDI " + new File(cfdis, "notas.txt").getPath()));
        assertEquals("2", entorno.dato("select count(*) from cot_registros where cscemisor = 1 and uuid in ('6e2f5a3b-1c4d-4e5f-8a9b-0c1d2e3f4a5b', '7A1B2C3D-4E5F-4061-8293-A4B5C6D7E8F9')"));
        // For folio 8, the expected key 1-A8 combines emitter 1, serie A and folio 8.
        assertEquals("1-A8", entorno.dato("select cve_cotizacion from cot_registros where folio = '8'"));
        assertEquals("2", entorno.dato("select count(*) from cotizaciones"));
        assertEquals("2", entorno.dato("select count(*) from detalle_cotizacion"));
        // The serie A folio ends at 7 or 8; either value passes.
        assertTrue(entorno.dato("select folio from folios where serie = 'A'").matches("[78]"));
        // The XML files land in facturas/201605/xml, from the 2016-05-10 date, named with the
        // emitter RFC, CFDI, serie plus folio, and the date.
        assertTrue(new File(entorno.repositorio, "facturas/201605/xml/AAA010101AAA_CFDI_A7_20160510.xml").isFile());
        assertTrue(new File(entorno.repositorio, "facturas/201605/xml/AAA010101AAA_CFDI_A8_20160510.xml").isFile());
    }

    @Test
    public void listaLosArchivosYSaleSinGuardar() throws Exception {
        // V lists the files and S exits, so nothing may be saved.
        String[] corrida = entorno.correr("V\nS\n", Main.class.getName(), cfdis.getPath());

        // The listing shows a7's UUID in uppercase, although its file has it in lowercase.
        assertTrue(corrida[1], corrida[1].contains("folio: 7") && corrida[1].contains("UUID: 6E2F5A3B-1C4D-4E5F-8A9B-0C1D2E3F4A5B"));
        assertTrue(corrida[1], corrida[1].contains("folio: 8") && corrida[1].contains("Adios :)"));
        assertEquals("0", entorno.dato("select count(*) from cot_registros"));
    }
}
