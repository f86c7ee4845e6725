package mx.com.telnomex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;
import mx.com.telnomex.kernel.InterfaceDatosComplementariosConcepto;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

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

        // Nothing is left out: the JDOM comprobante is transient and the JDOM elements of the
        // complements go as XML text (see constructorGson), so no field recurses.
        Gson gson = constructorGson()
                .setPrettyPrinting() // ✅ Que el JSON se vea limpio y legible
                .serializeNulls() // ✅ Incluir nulos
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

        Gson gson = constructorGson().create();

        try (FileReader fileReader = new FileReader(archivo)) {
            JsonReader reader = new JsonReader(fileReader);

            return gson.fromJson(reader, BeanCFDI.class);
        }
    }

    /**
     * The adapters shared by writing and reading. Interface-typed fields are written with their
     * class name and read back as that class (INE, EDC, ComplementoConsumoCombustibles ...).
     */
    private static GsonBuilder constructorGson() {
        return new GsonBuilder()
                .registerTypeAdapter(
                        InterfaceDatosComplementariosConcepto.class,
                        InterfaceSerializer.interfaceSerializer(beanConceptoComplemento.class))
                .registerTypeAdapter(
                        InterfaceDatosComplementarios.class,
                        InterfaceSerializer.interfaceSerializer(beanEncabezadoComplemento.class))
                .registerTypeAdapter(
                        InterfaceComplemento.class,
                        InterfaceSerializer.interfaceSerializer(InterfaceComplemento.class))
                .registerTypeHierarchyAdapter(Element.class, new ComoTexto())
                .registerTypeHierarchyAdapter(XMLGregorianCalendar.class, new ComoTexto());
    }

    /**
     * A JDOM Element (the INE complement) as XML text, since its nodes point back to their
     * parent; an XMLGregorianCalendar (the JAXB consumo complement) as xsd:dateTime text, since
     * Gson can neither build the abstract type nor reach the JDK class behind it.
     */
    private static final class ComoTexto implements JsonSerializer<Object>, JsonDeserializer<Object> {

        public JsonElement serialize(Object valor, Type tipo, JsonSerializationContext contexto) {
            return new JsonPrimitive(valor instanceof Element
                    ? new XMLOutputter().outputString((Element) valor) : valor.toString());
        }

        public Object deserialize(JsonElement json, Type tipo, JsonDeserializationContext contexto) {
            try {
                return tipo == XMLGregorianCalendar.class
                        ? DatatypeFactory.newInstance().newXMLGregorianCalendar(json.getAsString())
                        : new SAXBuilder().build(new StringReader(json.getAsString())).detachRootElement();
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }
    }
}
