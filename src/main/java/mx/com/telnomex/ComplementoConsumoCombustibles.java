/*
 * Builds a fuel-consumption complement from a BeanCFDI and turns it into a JDOM element.
 * crearComplemento copies the header amounts from the comprobante into a JAXB
 * ConsumoDeCombustibles tree. It maps each concept to an entry with an IVA tax line and, when
 * needed, an IEPS tax line, keeps the tree in the consumoDeCombustibles field and registers this
 * object on the comprobante. getElementContent later marshals that field through a W3C DOM into
 * JDOM, so it only yields an element after crearComplemento has run. The nested prefix mapper
 * fixes the namespace prefix, and StringToCalendar turns each concept's date text into an
 * XMLGregorianCalendar with no time zone.
 */
package mx.com.telnomex;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.DOMXML;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.gob.sat.consumodecombustibles11.ConsumoDeCombustibles;
import mx.gob.sat.consumodecombustibles11.ObjectFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.input.DOMBuilder;

/**
 * Clase que se encarga de generar el complemento de consumo de combustibles.
 */
public class ComplementoConsumoCombustibles implements InterfaceComplemento{
    
    /**
     * JAXB root shared by crearComplemento, which replaces it on every call, and
     * getElementContent, which reads it; it is null until crearComplemento runs.
     */
    private ConsumoDeCombustibles consumoDeCombustibles;
    private static Logger log = LogManager.getLogger();
    
    public ComplementoConsumoCombustibles(){
    }   
    /**
     * The header data must be a beanEncabezadoComplemento and each concept's complementary data a
     * beanConceptoComplemento, otherwise the casts below throw ClassCastException.
     */
    public void crearComplemento(BeanCFDI beancfdi) throws Exception {
       ObjectFactory ob= new ObjectFactory();
       this.consumoDeCombustibles = ob.createConsumoDeCombustibles(); 
        this.consumoDeCombustibles.setVersion(
                consumoDeCombustibles.getVersion());
        this.consumoDeCombustibles.setTipoOperacion(
                this.consumoDeCombustibles.getTipoOperacion());
        this.consumoDeCombustibles.setNumeroDeCuenta( 
                ((beanEncabezadoComplemento)beancfdi.getBeanComprobante().
                           getBeanDatosComplementarios()).getNumerodecuenta());
        // Money values are rounded to two decimals with HALF_DOWN, so an exact tie goes toward
        // zero: exactly 10.125 becomes 10.12, while 10.126 becomes 10.13.
        this.consumoDeCombustibles.setSubTotal(
                new BigDecimal(beancfdi.getBeanComprobante().getSubTotal()).
                        setScale(2, RoundingMode.HALF_DOWN));
       this.consumoDeCombustibles.setTotal(
               beancfdi.getBeanComprobante().getTotal().setScale(2, RoundingMode.HALF_DOWN));
       // The Conceptos container is set even when the concept list is null or empty, in which case
       // it is left with no entries.
       this.consumoDeCombustibles.setConceptos(ob.createConsumoDeCombustiblesConceptos());
       ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles 
                conceptoConsumoDeCombustibles;
       ArrayList<BeanComprobanteConcepto> beanConceptos = 
            beancfdi.getBeanComprobante().getBeanConceptos();
       if (beanConceptos != null && !beanConceptos.isEmpty()){
            for (Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();
                    iterator.hasNext();) {
                BeanComprobanteConcepto concepto = iterator.next();
                beanConceptoComplemento conceptoComplementario=
                        (beanConceptoComplemento)concepto.getConceptoComplementario();
                conceptoConsumoDeCombustibles =  ob.createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustibles();
                conceptoConsumoDeCombustibles.setIdentificador(
                        conceptoComplementario.getIdentificador());
                // StringToCalendar already turns parse failures into null, so this catch only sees
                // other runtime failures, such as a null date text; in either case the concept is
                // still added, just without a date.
                try {
                    conceptoConsumoDeCombustibles.setFecha(
                            StringToCalendar(conceptoComplementario.getFechaHora()));
                } catch (Exception e) {
                    log.error("No se pudo convertir la fecha "+conceptoComplementario.getFechaHora()+" a XMLGregorianCalendar: "+e.getMessage(), e);
                }
                conceptoConsumoDeCombustibles.setRfc(conceptoComplementario.getRFC());

                // Only the text before the first pipe is kept, so "E123|Norte" gives "E123" and a
                // value without a pipe is used whole; a null key leaves the field unset.
                if(conceptoComplementario.getClaveEstacion() != null)
                {
                    String[] splited = conceptoComplementario.getClaveEstacion().split("\\|");
                    conceptoConsumoDeCombustibles.setClaveEstacion(splited[0]);
                }

                conceptoConsumoDeCombustibles.setTipoCombustible(
                        concepto.getTipoCombustible());
                // Quantity keeps three decimals instead of two, with the same HALF_DOWN tie rule,
                // so exactly 1.2345 becomes 1.234.
                conceptoConsumoDeCombustibles.setCantidad(new BigDecimal(concepto.getCantidad()).setScale(3, RoundingMode.HALF_DOWN));
                conceptoConsumoDeCombustibles.setNombreCombustible(concepto.getDescripcion());
                conceptoConsumoDeCombustibles.setFolioOperacion(conceptoComplementario.getFolioOperacion());
                conceptoConsumoDeCombustibles.setValorUnitario(new BigDecimal(concepto.getValorUnitario()).setScale(2, RoundingMode.HALF_DOWN));
                conceptoConsumoDeCombustibles.setImporte(new BigDecimal(concepto.getImporte()).setScale(2, RoundingMode.HALF_DOWN));
                conceptoConsumoDeCombustibles.setDeterminados(   
                        ob.createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustiblesDeterminados());
                ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados.Determinado determinado = 
                        ob.createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustiblesDeterminadosDeterminado();
                // Every concept gets exactly one IVA line carrying both its rate and its amount,
                // each rounded to two decimals.
                determinado.setImpuesto("IVA");
                determinado.setTasaOCuota(new BigDecimal(conceptoComplementario.getPctIVA()).setScale(2, RoundingMode.HALF_DOWN));
                determinado.setImporte(new BigDecimal(conceptoComplementario.getIVA()).setScale(2, RoundingMode.HALF_DOWN));
                conceptoConsumoDeCombustibles.getDeterminados().
                                              getDeterminado().add(determinado);
                // A second, IEPS line is added only for a positive amount and carries no
                // TasaOCuota; zero or a negative amount adds nothing.
                if (conceptoComplementario.getIEPS() > 0){
                    ConsumoDeCombustibles.Conceptos.ConceptoConsumoDeCombustibles.Determinados.Determinado determinado2 = 
                                ob.createConsumoDeCombustiblesConceptosConceptoConsumoDeCombustiblesDeterminadosDeterminado();
                        determinado2.setImpuesto("IEPS");                        
                        determinado2.setImporte(new BigDecimal(conceptoComplementario.getIEPS()).setScale(2, RoundingMode.HALF_DOWN));
                        conceptoConsumoDeCombustibles.getDeterminados().
                                                      getDeterminado().add(determinado2);                     
                    }
                
                this.consumoDeCombustibles.getConceptos().
                                           getConceptoConsumoDeCombustibles().add(
                                             conceptoConsumoDeCombustibles );
            }
       }
        // Stores this wrapper, not the JAXB tree, as the comprobante's complement, so the tree
        // stays reachable through getElementContent.
        beancfdi.getBeanComprobante().setComprobanteComplemento(this);
    }

    /**
     * Marshals the current tree into a new namespace-aware DOM, converts it with DOMBuilder and
     * detaches the root so it can be placed in another document. Any failure, including
     * marshalling a null field before crearComplemento, is printed and null is returned.
     */
    @Override
    public org.jdom.Element getElementContent() {
       try  
       { 
             // A new JAXBContext is created on every call.
             JAXBContext context = JAXBContext.newInstance(ConsumoDeCombustibles.class);
             Marshaller marshaller = context.createMarshaller();      

             marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
             // This property name belongs to the JAXB reference implementation (jaxb-impl); another
             // JAXB implementation would reject it and the method would return null.
             marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new MyNamespacePrefixMapper());
             
             // create a Document         
             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             // Without namespace awareness the marshalled elements would lose their namespace when
             // read back into JDOM.
             dbf.setNamespaceAware(true);
             DocumentBuilder db = dbf.newDocumentBuilder();
             org.w3c.dom.Document doc = db.newDocument();  

             // Now create the XML
            marshaller.marshal(consumoDeCombustibles, doc); 
            DOMBuilder jdb = new DOMBuilder();            
            org.jdom.Document jdoc = jdb.build(doc);
            return jdoc.detachRootElement();
       } catch(Exception e)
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
     * Maps the consumodecombustibles namespace URI to the prefix "consumodecombustibles" and
     * leaves any other namespace with the prefix JAXB suggested.
     */
    private static class  MyNamespacePrefixMapper extends NamespacePrefixMapper
        {
            public MyNamespacePrefixMapper ()
            {
                super();
            }
            public String getPreferredPrefix (String namespace, String prefijo,
                                              boolean requirePrefix)
            {
                if ("http://www.sat.gob.mx/consumodecombustibles".equals(namespace))
                        return "consumodecombustibles";
                
                    return prefijo;
            }
        }    
    
    
    /**
     * Parses text such as "yyyy-MM-ddTHH:mm:ss" in the default time zone, then clears the zone so
     * no offset is written. Unlike StringToCalendar, parse and factory errors propagate to the
     * caller.
     */
    public XMLGregorianCalendar stringToXMLGregorianCalendar(String value) throws Exception
    {
     XMLGregorianCalendar result = null;
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  Date date = simpleDateFormat.parse(value);

  GregorianCalendar gregorianCalendar = (GregorianCalendar)GregorianCalendar.getInstance();
  gregorianCalendar.setTime(date);

  result = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar);
  result.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
  
  return result;
    }  
    /**
     * Converts in the same way as stringToXMLGregorianCalendar, but uses the kk pattern, whose
     * hours run 1 to 24. A parse or factory error is logged under the DOMXML logger name and
     * returns null, while a null argument throws to the caller.
     */
    private XMLGregorianCalendar StringToCalendar(String fecha) {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss").parse(fecha));
            XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            
            calendar.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            // Replaces the millisecond part taken from the calendar with zero.
            calendar.setFractionalSecond(BigDecimal.ZERO);
            return calendar;

        } catch (ParseException ex) {
            java.util.logging.Logger.getLogger(DOMXML.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DatatypeConfigurationException ex) {
            java.util.logging.Logger.getLogger(DOMXML.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    } 
}
