// Stand-in (no es una impresora ni un controlador real) de la impresora a la que PrintPdf manda el
// PDF. Un javax.print.PrintServiceLookup (registrado en META-INF/services) con un solo PrintService,
// cuyo nombre es la propiedad de sistema e3000.impresora (ninguno si no esta), que guarda los bytes
// de cada trabajo (BYTE_ARRAY o INPUT_STREAM AUTOSENSE) en un archivo nuevo de la carpeta
// e3000.impresora.carpeta. Anuncia tambien SERVICE_FORMATTED.PAGEABLE solo para aparecer en
// PrinterJob.lookupPrintServices() (la lista que Inicio escribe en la bitacora); no imprime Pageables.
package stubs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class ImpresoraStandIn extends PrintServiceLookup {

    private static final DocFlavor[] SABORES = {DocFlavor.BYTE_ARRAY.AUTOSENSE, DocFlavor.INPUT_STREAM.AUTOSENSE,
        DocFlavor.SERVICE_FORMATTED.PAGEABLE};

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet atributos) {
        String nombre = System.getProperty("e3000.impresora");
        if (nombre == null || nombre.isEmpty() || (flavor != null && !Arrays.asList(SABORES).contains(flavor))) {
            return new PrintService[0];
        }
        return new PrintService[]{new Impresora(nombre)};
    }

    @Override
    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet atributos) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return null;
    }

    static class Impresora implements PrintService {
        private final String nombre;

        Impresora(String nombre) {
            this.nombre = nombre;
        }

        public String getName() {
            return nombre;
        }

        public DocPrintJob createPrintJob() {
            return new Trabajo(this);
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return SABORES.clone();
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return Arrays.asList(SABORES).contains(flavor);
        }

        public PrintServiceAttributeSet getAttributes() {
            return new HashPrintServiceAttributeSet(new PrinterName(nombre, null));
        }

        @SuppressWarnings("unchecked")
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> categoria) {
            return categoria == PrinterName.class ? (T) new PrinterName(nombre, null) : null;
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[]{JobName.class};
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> categoria) {
            return categoria == JobName.class;
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> categoria) {
            return null;
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> categoria, DocFlavor flavor, AttributeSet atributos) {
            return null;
        }

        public boolean isAttributeValueSupported(Attribute valor, DocFlavor flavor, AttributeSet atributos) {
            return valor instanceof JobName;
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet atributos) {
            return null;
        }

        /**
         * Listeners are ignored here and no attribute events are ever sent, unlike a platform
         * print service, which notifies them when the printer's state changes.
         */
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener oyente) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener oyente) {
        }

        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }

        @Override
        public boolean equals(Object otro) {
            return otro instanceof Impresora && ((Impresora) otro).nombre.equals(nombre);
        }

        @Override
        public int hashCode() {
            return nombre.hashCode();
        }

        @Override
        public String toString() {
            return "Impresora stand-in " + nombre;
        }
    }

    static class Trabajo implements DocPrintJob {
        private final Impresora impresora;

        Trabajo(Impresora impresora) {
            this.impresora = impresora;
        }

        public PrintService getPrintService() {
            return impresora;
        }

        public PrintJobAttributeSet getAttributes() {
            // A new empty set on every call, so nothing about the job can be read back, unlike a
            // platform job, which reports the attributes of the submitted request.
            return new HashPrintJobAttributeSet();
        }

        /** Copia los bytes del documento a un archivo nuevo <JobName o "trabajo">-*.prn de la carpeta. */
        public void print(Doc documento, PrintRequestAttributeSet atributos) throws PrintException {
            String carpeta = System.getProperty("e3000.impresora.carpeta");
            if (carpeta == null || carpeta.isEmpty()) {
                throw new PrintException("e3000.impresora.carpeta no esta definida");
            }
            try {
                InputStream datos = documento.getStreamForBytes();
                if (datos == null) {
                    throw new PrintException("Tipo de documento no soportado: " + documento.getDocFlavor());
                }
                Attribute nombre = atributos == null ? null : atributos.get(JobName.class);
                String prefijo = nombre == null ? "trabajo" : nombre.toString().replaceAll("[^A-Za-z0-9_]", "_");
                File dir = new File(carpeta);
                dir.mkdirs();
                File archivo = File.createTempFile(prefijo + "-", ".prn", dir);
                try (InputStream entrada = datos) {
                    Files.copy(entrada, archivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (PrintException e) {
                throw e;
            } catch (Exception e) {
                throw new PrintException(e);
            }
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener oyente, PrintJobAttributeSet atributos) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener oyente) {
        }

        /**
         * Job listeners are dropped, so callers never get events such as completion or failure,
         * unlike a platform job, which sends them.
         */
        public void addPrintJobListener(PrintJobListener oyente) {
        }

        public void removePrintJobListener(PrintJobListener oyente) {
        }
    }
}
