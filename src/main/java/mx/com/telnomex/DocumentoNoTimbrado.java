package mx.com.telnomex;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;
import mx.com.telnomex.kernel.InterfaceDatosComplementariosConcepto;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComplementoINE;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;

public class DocumentoNoTimbrado {

    private BeanCFDI request;
    private static Logger log = LogManager.getLogger();
    private Element DocumentoNoTimbrado;
    private String folioERP;

    /**
     * @param request the request to set
     */
    void setRequest(BeanCFDI request) {
        this.request = request;
    }

    /**
     * Saves the unstamped request as JSON under repositorio/enviosfallidos, named by document type
     * and ERP folio, so it can be reloaded with creaObjetoJson.
     */
    public void creaJson() throws IOException {
        String baseDir = request.getEmpresa().getPropiedades().getProperty("repositorio") + File.separatorChar + "enviosfallidos";

        File dir = new File(baseDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        // The cast requires the complementary data to be a beanEncabezadoComplemento; anything
        // else throws ClassCastException.
        String nombreArchivo = baseDir + File.separatorChar
                + request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento()
                + "_" + ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).getFolioErp() + ".json";

        Gson gson = new GsonBuilder()
                .setPrettyPrinting() // ✅ Que el JSON se vea limpio y legible
                .serializeNulls() // ✅ Incluir nulos
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        String type = f.getDeclaredClass().getSimpleName();
                        // Matching is by substring of the declared type's simple name, so any
                        // field whose type name contains one of these words is left out of the
                        // JSON.
                        return type.contains("BeanCFDI")
                                || type.contains("BeanComprobante")
                                || type.contains("BeanComplemento")
                                || type.contains("Request")
                                || type.contains("HttpServlet");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false; // No excluimos clases completas
                    }
                }) // ✅ Evitar acceder a campos que causan recursión
                .create();

        // Generar el contenido del JSON con control de errores
        String fileContent = null;
        try {
            fileContent = gson.toJson(request);

            if (fileContent == null || fileContent.trim().isEmpty()) {
                throw new IOException("JSON generado vacío o nulo, posible error de estructura.");
            }

        } catch (StackOverflowError e) {
            String msg = "Error al generar JSON (estructura recursiva detectada): " + e.getMessage();
            System.err.println(msg);
            throw new IOException(msg, e);
        } catch (Exception e) {
            String msg = "Error general al generar JSON del documento no timbrado: " + e.getMessage();
            System.err.println(msg);
            throw new IOException(msg, e);
        }

        // Escribir el contenido al archivo con manejo de errores
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(nombreArchivo))) {
            writer.write(fileContent);
            System.out.println("JSON generado correctamente: " + nombreArchivo);
        } catch (IOException e) {
            String msg = "Error al escribir el archivo JSON: " + e.getMessage();
            System.err.println(msg);
            throw new IOException(msg, e);
        }
    }

    public BeanCFDI creaObjetoJson(String archivo) throws Exception {

        // Interface-typed fields are mapped to concrete beans when reading. The three
        // registrations for InterfaceComplemento replace one another in the builder, so only the
        // last, BeanComplementoPagos, applies.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(
                        InterfaceDatosComplementariosConcepto.class,
                        InterfaceSerializer.interfaceSerializer(beanConceptoComplemento.class))
                .registerTypeAdapter(
                        InterfaceDatosComplementarios.class,
                        InterfaceSerializer.interfaceSerializer(beanEncabezadoComplemento.class))
                .registerTypeAdapter(
                        InterfaceComplemento.class,
                        InterfaceSerializer.interfaceSerializer(BeanComplementoEstadoDeCuentaCombustible.class))
                .registerTypeAdapter(
                        InterfaceComplemento.class,
                        InterfaceSerializer.interfaceSerializer(BeanComplementoINE.class))
                .registerTypeAdapter(
                        InterfaceComplemento.class,
                        InterfaceSerializer.interfaceSerializer(BeanComplementoPagos.class))
                .create();

        // The reader is closed only on success; if fromJson throws, the file stays open.
        FileReader fileReader = new FileReader(archivo);
        JsonReader reader = new JsonReader(fileReader);

        BeanCFDI req = gson.fromJson(reader, BeanCFDI.class);
        fileReader.close();
        return req;
    }

}
