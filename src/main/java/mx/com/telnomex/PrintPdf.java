/*
 * Sends a byte array holding a PDF to the print service whose name matches the one given, and
 * labels the job FORMATO_ followed by the format passed to the constructor. If no service matches,
 * it throws PrintException.
 */
package mx.com.telnomex;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

/**
 * Envia el PDF de una factura a la impresora indicada en el documento.
 */
public class PrintPdf {

    private final byte[] pdf;
    private final String formato;

    public PrintPdf(byte[] pdf, String formato) {
        this.pdf = pdf;
        this.formato = formato;
    }

    public void print(String impresora) throws PrintException {
        DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
        // Only services that accept auto-detected byte arrays are listed. Names match ignoring
        // case, and the first match gets the job.
        for (PrintService servicio : PrintServiceLookup.lookupPrintServices(flavor, null)) {
            if (servicio.getName().equalsIgnoreCase(impresora)) {
                DocPrintJob trabajo = servicio.createPrintJob();
                HashPrintRequestAttributeSet atributos = new HashPrintRequestAttributeSet();
                atributos.add(new JobName("FORMATO_" + formato, null));
                trabajo.print(new SimpleDoc(pdf, flavor, null), atributos);
                return;
            }
        }
        throw new PrintException("No se encontro la impresora " + impresora);
    }
}
