/*
 * Wraps a JAXB AcreditamientoIEPS object as a complement. crearComplemento creates that object and
 * copies TAR and version from a beanConceptoComplementoIEPS into the acreditamiento field.
 * getElementContent then marshals the field, using the context for its whole package, into a DOM
 * and returns the detached JDOM root. The element is therefore only produced after
 * crearComplemento has run.
 */
package mx.com.telnomex;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.telnomex.bean.beanConceptoComplementoIEPS;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.gob.sat.acreditamiento.AcreditamientoIEPS;
import mx.gob.sat.acreditamiento.ObjectFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;

public class ConceptoComplementoIEPS implements InterfaceComplemento {
    private AcreditamientoIEPS acreditamiento;

    private static Logger log = LogManager.getLogger();


    public ConceptoComplementoIEPS() {

    }

    /**
     * Each call replaces any earlier acreditamiento, and the returned Element is always null, so
     * the XML has to be taken from getElementContent.
     */
    public Element crearComplemento(beanConceptoComplementoIEPS bean) throws Exception {
        ObjectFactory ob = new ObjectFactory();
        this.acreditamiento = ob.createAcreditamientoIEPS();
        this.acreditamiento.setTAR(bean.getTar());
        this.acreditamiento.setVersion(bean.getVersion());
        return null;
    }

    @Override
    public Element getElementContent() {
        // Any exception, including marshalling a null acreditamiento, is printed and null is
        // returned.
        try
        {
            // The context is looked up by package name, so it covers every class that package's
            // JAXB metadata declares.
            JAXBContext context = JAXBContext.newInstance("mx.gob.sat.acreditamiento");
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty (Marshaller.JAXB_FORMATTED_OUTPUT, false);
            // Depends on the JAXB reference implementation (jaxb-impl); with another one setting
            // the property fails and null is returned.
            marshaller.setProperty ("com.sun.xml.bind.namespacePrefixMapper", new MyNamespacePrefixMapper ());

            // create a Document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware (true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = db.newDocument();

            // Now create the XML
            marshaller.marshal(this.acreditamiento, doc);

            DOMBuilder jdb = new DOMBuilder();
            org.jdom.Document jdoc = jdb.build (doc);
            return jdoc.detachRootElement();
    	}catch(Exception e)
        {
      	  e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object getComplemento() {
        return this;
    }
    /**
     * Returns "aieps" for every namespace, ignoring both the URI and the suggested prefix.
     */
    private static class  MyNamespacePrefixMapper extends NamespacePrefixMapper {
        public MyNamespacePrefixMapper ()
        {
            super();
        }
        public String getPreferredPrefix (String namespace, String prefijo, boolean requirePrefix)
        {
            return "aieps";
        }
    }
}
