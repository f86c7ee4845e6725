/*
 * Builds plain SQL text from a stamped invoice request (BeanCFDI) for the tables cot_registros,
 * receptores, cotizaciones and detalle_cotizacion. obtenerSQL reads the certificate serial, sums
 * transferred and withheld taxes, and loads the stored PDF as hex. It then joins several
 * statements into one batch: a cot_registros insert, an update-or-insert of the receiver keyed on
 * csc, a cotizaciones insert, and one detalle_cotizacion insert per concept.
 * obtenerSQLInsertIntoCotRegistros builds only the cot_registros insert, with truncated address
 * fields, and returns null if building fails. Text values go in as quoted literals with single
 * quotes doubled, and numbers are appended unquoted.
 */
package mx.com.telnomex.datos;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.com.telnomex.util.Convert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance fields, and each call builds its own formatters and strings, so one instance
 * can serve any number of requests.
 */
public class ObtieneSql {

    /* Logger para enviar la salida al Log4J2 */
    private static Logger log = LogManager.getLogger();

    /* Convierte el valor a literal de texto SQL duplicando las comillas simples */
    private static String escapaSql(Object valor) {
        // String.valueOf turns null into the text null, so a null argument ends up as 'null'
        // inside quotes. By contrast, the ternary-guarded fields below give ''. Example: O'Brien
        // becomes O''Brien, which the database reads back as O'Brien.
        return String.valueOf(valor).replace("'", "''");
    }


    public String obtenerSQL(BeanCFDI request) {

        BeanComprobanteEmisor beanComprobanteEmisor = request.getBeanComprobante().getBeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = beanComprobanteEmisor.getDomicilioFiscal();
        BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobanteEmisor.getExpedidoEn();
        BeanComprobanteReceptor beanComprobanteReceptor = request.getBeanComprobante().getBeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        // Raw certificate bytes of the company, parsed below only to read the serial number for
        // the nocertificado column.
        byte certificado[] = request.getEmpresa().getCertificado().getCertificado();
        String hexPDF;
        String noCertificado;
        
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificado));
            // The serial BigInteger is turned into its two's-complement bytes, and those bytes are
            // read as text in the platform charset. Example: serial bytes 0x33 0x30 give the
            // string "30".
            noCertificado = new String(c.getSerialNumber().toByteArray());

        } catch (Exception e) {
        	log.warn("Se presentó un error al obtener el noCertificado al preparar SQL para replicación", e);
            // If parsing fails, the warning is logged and the insert still goes ahead with '' in
            // nocertificado.
            noCertificado = "";
        }
        
        // Tax accumulators stay at 0 when the comprobante has no impuestos, or has no matching
        // entries, and are written as 0.0 into cotizaciones.
        double ImporteIva = 0;
        double ImporteRetencion = 0;

        double PorcentajeIva = 0;
        double PorcentajeIeps = 0;
        double ImporteIeps = 0;
        
        BeanComprobanteImpuestos impuestos = request.getBeanComprobante().getImpuestos();
        if (impuestos != null) {
        	ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();        	
            if(traslados != null && !traslados.isEmpty()) {
            	Iterator<BeanComprobanteImpuestosTraslado> iterator = traslados.iterator(); 
                while (iterator.hasNext()) {
                    BeanComprobanteImpuestosTraslado next = iterator.next();
                	                	 
                    // A traslado counts as IVA by name (any case) or by code 002. Amounts are
                    // summed, while the rate is overwritten, so the last IVA entry with a non-null
                    // tasa wins. Example: two IVA entries of 16.0 and 32.0 give ImporteIva 48.0.
                    if(next.getImpuesto().equalsIgnoreCase("IVA") || next.getImpuesto().equals("002")) {
                       ImporteIva+= next.getImporte();
                       if(next.getTasa() != null) {
                          PorcentajeIva = Double.parseDouble(next.getTasa());
                       }
                    }
                   
                    // IEPS is matched by name or code 003; as with IVA, amounts add up and the
                    // rate kept is that of the last IEPS entry.
                    if(next.getImpuesto().equalsIgnoreCase("IEPS") || next.getImpuesto().equals("003")) {
                      PorcentajeIeps = Double.parseDouble(next.getTasa());
                      ImporteIeps += next.getImporte();                    	
                    }
                    
                }
            
            }
                
            ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
            if (retenciones != null && !retenciones.isEmpty()) {
            	Iterator<BeanComprobanteImpuestosRetencion> iterator = retenciones.iterator(); 
                while (iterator.hasNext()) {
                	BeanComprobanteImpuestosRetencion next = iterator.next();                	
                    // Every retention is summed whatever its impuesto, giving the single
                    // imp_retencion total.
                    ImporteRetencion += next.getImporte();
                }
            }            
            
        }        
        
        try {

            /*
             * Obtenemos la lista de Propiedades
             */
            Properties parametros = request.getEmpresa().getPropiedades();
            // Takes the yyyy-MM prefix of the comprobante fecha and drops the dash, giving a
            // yyyyMM folder name; fecha must be at least 10 characters for the substring calls
            // here and below.
            String fechaCarpeta = request.getBeanComprobante().getFecha().substring(0, 7).replace("-", "");
            // Folder is <repositorio>/facturas/<yyyyMM>/pdf, built from the company's repositorio
            // property with the platform separator.
            String strCarpetaPDF = parametros.getProperty("repositorio") + File.separatorChar + "facturas" + File.separatorChar + fechaCarpeta + File.separatorChar + "pdf";
            // File base name is <company emitter RFC>_CFDI_<serie><folio>_<yyyyMMdd>. It uses the
            // company's emisor, not the comprobante emitter read above.
            String n = request.getEmpresa().getEmisor().getRfc() + "_CFDI_" + request.getBeanComprobante().getSerie() + request.getBeanComprobante().getFolio() + "_" + request.getBeanComprobante().getFecha().substring(0, 10).replace("-", "");

            String nombreArchivoPDF = strCarpetaPDF + File.separatorChar + n + ".pdf";
            

            Convert conv = new Convert();
            // The hex text is later appended to the SQL as-is, unquoted, as the pdf value.
            hexPDF = conv.pdfFileToHex(nombreArchivoPDF);
            
        } catch (Exception e) {
        	log.warn("Se produjo un error al convertir el PDF a HEX: " + e.getMessage(), e);
            // On any failure, such as a missing file, the text null is used, so the pdf column
            // gets SQL NULL instead of stopping the batch.
            hexPDF = "null";
        }
        
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date fecha = null;
        try {
            // The comprobante fecha must match yyyy-MM-dd'T'HH:mm:ss, because its parsed value
            // feeds the date column through fecha.getTime(). A parse failure is only logged here.
            fecha = formatoDelTexto.parse(request.getBeanComprobante().getFecha());
        } catch (Exception ex) {
        	log.warn(ex);
        }
             
        Locale prefPaisMX = new Locale("es", "MX");
        // The es-MX formatter with pattern #0.00000 prints the total with exactly five decimals;
        // for example, 1160.5 becomes 1160.50000.
        DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterImporte.applyPattern("#0.00000");
        
        // Query string with emitter RFC (re), receiver RFC (rr), formatted total (tt) and UUID
        // (id), stored in the qrcode column.
        String qrcode = "?re=" + beanComprobanteEmisor.getRfc() + "&rr=" + beanComprobanteReceptor.getRfc() + "&tt=" + myFormatterImporte.format(request.getBeanComprobante().getTotal()) + "&id=" + request.getUUID();
        
        // Column list and the values appended below are matched only by position, so adding or
        // removing a column means editing both in the same order; version is fixed to '3.2'.
        String SQL = "insert into cot_registros (version, serie, folio, fecha, noaprobacion, anoaprobacion, formadepago, nocertificado,subtotal, total, tipodecomprobante, emisorrfc, emisornombre, emisorcalle, emisornoexterior, emisornointerior, emisorcolonia, emisorlocalidad, emisorreferencia, emisormunicipio, emisorestado, emisorpais, emisorcodigopostal, expedidocalle, expedidonoexterior, expedidonointerior, expedidocolonia, expedidolocalidad, expedidoreferencia, expedidomunicipio, expedidoestado, expedidopais, expedidocodigopostal, receptorrfc, receptornombre, receptorcalle, receptornoexterior,receptornointerior, receptorcolonia, receptorlocalidad, receptormunicipio, receptorestado, receptorpais, receptorcodigopostal, cve_cotizacion, cadenaoriginal, sellodigital,estado, cancelado, enviado,uuid,fechatimbrado,nocertificadosat,sellosat,numerocliente,xml_doc,pdf,moneda,date,tipocomprobantedesc,qrcode,cscemisor) values ('3.2', ";
        SQL += "'" + "" + escapaSql(request.getBeanComprobante().getSerie()) + "', ";
        SQL += "'" + escapaSql(request.getBeanComprobante().getFolio()) + "', ";
        SQL += "'" + escapaSql(request.getBeanComprobante().getFecha()) + "', ";
        // noaprobacion is always 0 and anoaprobacion always an empty string.
        SQL += "0, ";
        SQL += "'', ";
        SQL += "'" + escapaSql(request.getBeanComprobante().getFormaDePago()) + "', ";
        SQL += "'" + escapaSql(noCertificado) + "', ";
        // Subtotal and total are appended unquoted using Java's string form of the getter's value.
        SQL += request.getBeanComprobante().getSubTotal() + ", ";
        SQL += request.getBeanComprobante().getTotal() + ", ";
        SQL += "'" + escapaSql(request.getBeanComprobante().getTipoDeComprobante()) + "', ";
        SQL += "'" + escapaSql(beanComprobanteEmisor.getRfc()) + "', ";
        SQL += "'" + beanComprobanteEmisor.getNombre().replace("'", "''") + "', ";
        // Address parts use a ternary so that a null becomes an empty literal rather than the text
        // null that escapaSql would produce.
        SQL += "'" + (domicilioFiscal.getCalle()!=null? domicilioFiscal.getCalle().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getNoExterior()!=null?domicilioFiscal.getNoExterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getNoInterior()!=null?domicilioFiscal.getNoInterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getColonia()!=null?domicilioFiscal.getColonia().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getLocalidad()!=null?domicilioFiscal.getLocalidad().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getReferencia()!=null?domicilioFiscal.getReferencia().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getMunicipio()!=null?domicilioFiscal.getMunicipio().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getEstado()!=null?domicilioFiscal.getEstado().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getPais()!=null?domicilioFiscal.getPais().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilioFiscal.getCodigoPostal()!=null?domicilioFiscal.getCodigoPostal().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getCalle()!=null?expedidoEn.getCalle().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getNoExterior()!=null?expedidoEn.getNoExterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getNoInterior()!=null?expedidoEn.getNoInterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getColonia()!=null?expedidoEn.getColonia().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getLocalidad()!=null?expedidoEn.getLocalidad().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getReferencia()!=null?expedidoEn.getReferencia().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getMunicipio()!=null?expedidoEn.getMunicipio().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getEstado()!=null?expedidoEn.getEstado().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getPais()!=null?expedidoEn.getPais().replace("'", "''"):"") + "', ";
        SQL += "'" + (expedidoEn.getCodigoPostal()!=null?expedidoEn.getCodigoPostal().replace("'", "''"):"") + "', ";
        SQL += "'" + (beanComprobanteReceptor.getRfc()!=null?beanComprobanteReceptor.getRfc().replace("'", "''"):"") + "', ";
        SQL += "'" + (beanComprobanteReceptor.getNombre()!=null?beanComprobanteReceptor.getNombre().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getCalle()!=null?domicilio.getCalle().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getNoExterior()!=null?domicilio.getNoExterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getNoInterior()!=null?domicilio.getNoInterior().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getColonia()!=null?domicilio.getColonia().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getLocalidad()!=null?domicilio.getLocalidad().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getMunicipio()!=null?domicilio.getMunicipio().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getEstado()!=null?domicilio.getEstado().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getPais()!=null?domicilio.getPais().replace("'", "''"):"") + "', ";
        SQL += "'" + (domicilio.getCodigoPostal()!=null?domicilio.getCodigoPostal().replace("'", "''"):"") + "', ";
        // The header FolioErp is the cve_cotizacion value, also written to cotizaciones below,
        // which links the rows of this batch.
        SQL += "'" + escapaSql(complemento.getFolioErp()) + "', ";
        // This batch stores getCadenaOriginalDelCFDI, while obtenerSQLInsertIntoCotRegistros
        // stores getCadenaOriginalTFD in the same column.
        SQL += "'" + request.getCadenaOriginalDelCFDI().replace("'", "''") + "', ";
        SQL += "'" + escapaSql(request.getSelloCFD()) + "', ";
        // Fixed values for estado, cancelado and enviado: '1', 'N', 'N'.
        SQL += "'1','N','N',";
        SQL += "'" + escapaSql(request.getUUID()) + "',";
        SQL += "'" + escapaSql(request.getFechaTimbrado()) + "',";
        SQL += "'" + escapaSql(request.getNoCertificadoSAT()) + "',";
        SQL += "'" + escapaSql(request.getSelloSAT()) + "',";
        SQL += "'" + escapaSql(complemento.getNumCliente()) + "',";        
        SQL += "'" + complemento.getXMLString().replace("'","''") + "',";
        // Unquoted: either the hex text from Convert or the text null set in the catch above.
        SQL += hexPDF + ",";
        SQL += "'" + escapaSql(request.getBeanComprobante().getMoneda()) + "',";
        // The date column holds milliseconds since the epoch from the parsed comprobante fecha.
        SQL += fecha.getTime() + ",";
        SQL += "'" + escapaSql(complemento.getTipoDocumento()) + "',";
        SQL += "'" + escapaSql(qrcode) + "',";
        // Emitter csc is appended unquoted; the newline that follows ends the first statement,
        // since no semicolons are used.
        SQL += request.getEmpresa().getEmisor().getCsc();
        SQL += ")\n";
        // Upsert of the receiver: the update matches on csc equal to the complement's NumCliente
        // and rewrites every receiver field.
        SQL += "update receptores set ";
        SQL += "rfc='" + beanComprobanteReceptor.getRfc().replace("'","''") + "',";
        SQL += "nombre='" + beanComprobanteReceptor.getNombre().replace("'","''") + "',";
        SQL += "calle='" + (domicilio.getCalle()!=null?domicilio.getCalle().replace("'", "''"):"") + "',";
        SQL += "numexterior='" + (domicilio.getNoExterior()!=null?domicilio.getNoExterior().replace("'", "''"):"") + "',";
        SQL += "numinterior='" + (domicilio.getNoInterior()!=null?domicilio.getNoInterior().replace("'", "''"):"") + "',";
        SQL += "colonia='" + (domicilio.getColonia()!=null?domicilio.getColonia().replace("'", "''"):"") + "',";
        SQL += "localidad='" + (domicilio.getLocalidad()!=null?domicilio.getLocalidad().replace("'", "''"):"") + "',";
        SQL += "municipio='" + (domicilio.getMunicipio()!=null?domicilio.getMunicipio().replace("'", "''"):"") + "',";
        SQL += "estado='" + (domicilio.getEstado()!=null?domicilio.getEstado().replace("'", "''"):"") + "',";
        SQL += "pais='" + (domicilio.getPais()!=null?domicilio.getPais().replace("'", "''"):"") + "',";
        SQL += "cp='" + (domicilio.getCodigoPostal()!=null?domicilio.getCodigoPostal().replace("'", "''"):"") + "',";
        SQL += "contacto='" + (complemento.getContacto()!=null?complemento.getContacto().replace("'", "''"):"") + "',";
        SQL += "email='" + (complemento.getEmail()!=null?complemento.getEmail().replace("'", "''"):"") + "',";
        SQL += "addenda='" + (complemento.getClaveAddenda()!=null?complemento.getClaveAddenda().replace("'", "''"):"") + "'";
        SQL += " where csc = '" + complemento.getNumCliente().replace("'", "''") + "'\n";
        // @@ROWCOUNT reports how many rows the update just touched, so the insert runs only when
        // no receptores row had that csc. This check must stay directly after the update.
        SQL += "IF @@ROWCOUNT=0\n" + "insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,estado,pais,cp,contacto,email,addenda,csc) values (";
        SQL += "'" + beanComprobanteReceptor.getRfc().replace("'","''") + "',";
        SQL += "'" + beanComprobanteReceptor.getNombre().replace("'","''") + "',";
        SQL += "'" + (domicilio.getCalle()!=null?domicilio.getCalle().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getNoExterior()!=null?domicilio.getNoExterior().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getNoInterior()!=null?domicilio.getNoInterior().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getColonia()!=null?domicilio.getColonia().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getLocalidad()!=null?domicilio.getLocalidad().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getMunicipio()!=null?domicilio.getMunicipio().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getEstado()!=null?domicilio.getEstado().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getPais()!=null?domicilio.getPais().replace("'", "''"):"") + "',";
        SQL += "'" + (domicilio.getCodigoPostal()!=null?domicilio.getCodigoPostal().replace("'", "''"):"") + "',";
        SQL += "'" + (complemento.getContacto()!=null?complemento.getContacto().replace("'", "''"):"") + "',";
        SQL += "'" + (complemento.getEmail()!=null?complemento.getEmail().replace("'", "''"):"") + "',";
        SQL += "'" + (complemento.getClaveAddenda()!=null?complemento.getClaveAddenda().replace("'", "''"):"") + "',";
        SQL += "'" + complemento.getNumCliente().replace("'", "''") + "')\n";
         
        // Header of the quote; ind_cotizacioncerrada is fixed to 'S', and values again map to
        // columns only by position.
        SQL += "insert into cotizaciones (cve_cotizacion,cve_cliente,imp_total,imp_tc,ind_cotizacioncerrada,letras,imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,condpago,serie,folio,nooperacion,importeutilizado,importedevolucion,clavepemex,es,nota,formato,addenda) values (";        
        SQL += "'" + escapaSql(complemento.getFolioErp()) + "',";
        SQL += "'" + complemento.getNumCliente().replace("'","''") + "',";
        SQL += request.getBeanComprobante().getTotal() + ",";
        // Exchange rate is appended unquoted, as the getter's string form.
        SQL += request.getBeanComprobante().getTipoCambio() + ",";
        SQL += "'S',";
        SQL += "'" + complemento.getImporteTotalEnLetras().replace("'","''") + "',";
        SQL += request.getBeanComprobante().getSubTotal() + ",";
        SQL += ImporteIva + ",";
        SQL += ImporteRetencion + ",";
        SQL += PorcentajeIva + ",";
        // pct_retencion comes from the complement as given, not from the retentions summed above.
        SQL += complemento.getPorcentajeRetencion() + ",";
        SQL += "'" + request.getBeanComprobante().getFormaDePago().replace("'","''") + "',";
        SQL += "'" + request.getBeanComprobante().getSerie().replace("'","''") + "',";
        SQL += "'" + request.getBeanComprobante().getFolio().replace("'","''") + "',";
        // By position, formaDePago fills condpago, serie and folio fill their columns, and
        // metodoDePago fills nooperacion.
        SQL += "'" + request.getBeanComprobante().getMetodoDePago().replace("'","''") + "',";
        // By position, the IEPS rate fills importeutilizado and the IEPS amount fills
        // importedevolucion.
        SQL += PorcentajeIeps + ",";
        SQL += ImporteIeps + ",";
        SQL += "'" + complemento.getClaveClientePemex().replace("'","''") + "',";
        SQL += "'" + complemento.getEs().replace("'","''") + "',";
        SQL += "'" + complemento.getNota().replace("'","''") + "',";
        SQL += "'" + complemento.getFormato().replace("'","''") + "',";
        SQL += "'" + (complemento.getAddenda()!=null?complemento.getAddenda().replace("'","''"):"") + "')\n";         
        
        ArrayList<BeanComprobanteConcepto> beanConceptos = request.getBeanComprobante().getBeanConceptos();
        
        String folioerp = "";
        
        // Adds one detalle_cotizacion insert per concept in list order; an empty concept list adds
        // none.
        Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();         
        while (iterator.hasNext()) {
            
        	BeanComprobanteConcepto next = iterator.next();
        	// Each concept's complementary data is cast to beanConceptoComplemento, whose
        	// FolioERP, Codigo, NotaL and Posicion fill the row.
        	beanConceptoComplemento conceptoComplementaro = (beanConceptoComplemento) next.getConceptoComplementario();
        	folioerp = conceptoComplementaro.getFolioERP();
        	
            SQL += "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,imp_partida,des_comentarios_partida,des_beneficios,des_unidadmedida,st1,stotal,imp_pu,posicion) values (";
            // The detail key uses the concept's own FolioERP, not the header's, so both must agree
            // to link the rows.
            SQL += "'"+escapaSql(conceptoComplementaro.getFolioERP())+"',";
            SQL += "'"+conceptoComplementaro.getCodigo().replace("'","''")+"',";            
            SQL += next.getCantidad() +",";
            SQL += next.getValorUnitario() + ",";
            SQL += next.getImporte() + ",";
            // Truncating to 100 characters before doubling quotes means the stored text is at most
            // 100 characters and a doubled quote is never split in half. For example, a
            // 100-character text with one quote becomes a 101-character literal that stores 100.
            SQL += "'"+next.getDescripcion().substring(0,Math.min(100, next.getDescripcion().length())).replace("'","''")+"',";
            SQL += "'"+conceptoComplementaro.getNotaL().substring(0,Math.min(100, conceptoComplementaro.getNotaL().length())).replace("'","''")+"',";
            SQL += "'"+next.getUnidad().replace("'","''")+"',";
            // imp_partida, st1 and stotal all receive the same importe, and imp_pu repeats
            // valorUnitario.
            SQL += next.getImporte() + ",";
            SQL += next.getImporte() + ",";
            SQL += next.getValorUnitario() + ",";
            // Each detail statement also ends with a newline so the batch stays one statement per
            // line group.
            SQL += conceptoComplementaro.getPosicion() + ")\n";
            
        }
               

        return SQL;
    }

    /**
     * Builds only the cot_registros insert, using emitter address data from the company's BEmisor
     * and truncated receiver and expedidoEn fields. The xml column gets the file name, and the
     * stored XML is dropped when the company setting says N. Any exception while building,
     * including a null field or bad folio, is logged and turned into a null return, so callers
     * must check for null.
     */
    public String obtenerSQLInsertIntoCotRegistros(BeanCFDI request) {
    	
    	BeanComprobante beanComprobante = request.getBeanComprobante();
        BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobante.getBeanComprobanteEmisor().getExpedidoEn();
        BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();

        // Read from the company's properties; a missing property counts as not N, so the XML is
        // stored.
        String guardarFacturaEnBD = request.getEmpresa().getPropiedades().getProperty("guardarFacturaEnBD");

        BEmisor oNEmisor = request.getEmpresa().getEmisor();

        // Here the date column comes from the stamping date, not from the comprobante fecha used
        // by obtenerSQL.
        String strFecha = request.getFechaTimbrado();
        
        beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        
        Locale prefPaisMX = new Locale("es", "MX");
        DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterImporte.applyPattern("#0.00000");
        
        String qrcode = "?re=" + oNEmisor.getRfc() + "&rr=" + beanComprobanteReceptor.getRfc() + "&tt=" + myFormatterImporte.format(beanComprobante.getTotal()) + "&id=" + request.getUUID();
        
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date fecha=null;
        try 
        {            
            // A parse failure only logs here; fecha then stays null, and the later getTime call
            // throws inside the try, so the method returns null.
            fecha = formatoDelTexto.parse(strFecha);
        }
        catch (Exception ex){
        	log.warn(ex);
        }
        
        // Same naming pattern as the PDF in obtenerSQL, <RFC>_CFDI_<serie><folio>_<yyyyMMdd>, with
        // an .xml extension.
        String nombreArchivoXML = oNEmisor.getRfc() + "_CFDI_" + beanComprobante.getSerie() + beanComprobante.getFolio() + "_" + beanComprobante.getFecha().substring(0, 10).replace("-", "") + ".xml";
     
        String sql = "No se pudo obtener el SQL de cot_registros";
        try 
        {
         // Unlike obtenerSQL, the column list has no noaprobacion, anoaprobacion or pdf, and adds
         // xml for the file name.
         sql = "insert into cot_registros (version,serie,folio,fecha,formadepago,";
         sql += "nocertificado,subtotal,total,tipodecomprobante,emisorrfc,emisornombre,";
         sql += "emisorcalle,emisornoexterior,emisornointerior,emisorcolonia,emisorlocalidad,";
         sql += "emisorreferencia,emisormunicipio,emisorestado,emisorpais,emisorcodigopostal,";
         sql += "expedidocalle,expedidonoexterior,expedidonointerior,expedidocolonia,";
         sql += "expedidolocalidad,expedidoreferencia,expedidomunicipio,expedidoestado,";
         sql += "expedidopais,expedidocodigopostal,receptorrfc,receptornombre,receptorcalle,";
         sql += "receptornoexterior,receptornointerior,receptorcolonia,receptorlocalidad,";
         sql += "receptormunicipio,receptorestado,receptorpais,receptorcodigopostal,";
         sql += "cve_cotizacion,cadenaoriginal,sellodigital,xml,estado,cancelado,";
         sql += "enviado,uuid,fechatimbrado,nocertificadosat,sellosat,numerocliente,";
         sql += "xml_doc,moneda,date,tipocomprobantedesc,qrcode,cscemisor) values ( ";
         
         sql += "'3.2','";
         sql += escapaSql(beanComprobante.getSerie()) + "',";
         // Folio is parsed to int and written unquoted; a non-numeric folio throws
         // NumberFormatException, which leads to the null return.
         sql += Integer.parseInt(beanComprobante.getFolio()) + ",'";
         sql += escapaSql(beanComprobante.getFecha()) + "','";
         sql += escapaSql(beanComprobante.getFormaDePago()) + "','";
         // nocertificado comes from the comprobante here, not from the certificate's serial number
         // as in obtenerSQL.
         sql += escapaSql(beanComprobante.getNoCertificado()) + "',";
         sql += beanComprobante.getSubTotal() + ",";
         sql +=  beanComprobante.getTotal() + ",'";
         sql += escapaSql(beanComprobante.getTipoDeComprobante()) + "','";
         sql += escapaSql(oNEmisor.getRfc()) + "','";
         sql += escapaSql(oNEmisor.getNombre()) + "','";
         sql += escapaSql(oNEmisor.getCalle()) + "','";
         sql += escapaSql(oNEmisor.getNumexterior()) + "','";
         sql += escapaSql(oNEmisor.getNuminterior()) + "','";
         sql += escapaSql(oNEmisor.getColonia()) + "','";
         sql += escapaSql(oNEmisor.getLocalidad()) + "','";
         sql += escapaSql(oNEmisor.getReferencia()) + "','";
         sql += escapaSql(oNEmisor.getMunicipio()) + "','";
         sql += escapaSql(oNEmisor.getEstado()) + "','";
         sql += escapaSql(oNEmisor.getPais()) + "','";
         sql += escapaSql(oNEmisor.getCp()) + "','";
         // expedidoEn fields are cut before escaping: 100 characters for calle through localidad,
         // 30 for referencia through pais, and 5 for the postal code. A null field throws here and
         // the method returns null.
         sql += escapaSql(expedidoEn.getCalle().substring(0, Math.min(100, expedidoEn.getCalle().length()))) + "','";
         sql += escapaSql(expedidoEn.getNoExterior().substring(0, Math.min(100, expedidoEn.getNoExterior().length()))) + "','";
         sql += escapaSql(expedidoEn.getNoInterior().substring(0, Math.min(100, expedidoEn.getNoInterior().length()))) + "','";
         sql += escapaSql(expedidoEn.getColonia().substring(0, Math.min(100, expedidoEn.getColonia().length()))) + "','";
         sql += escapaSql(expedidoEn.getLocalidad().substring(0, Math.min(100, expedidoEn.getLocalidad().length()))) + "','";
         sql += escapaSql(expedidoEn.getReferencia().substring(0, Math.min(30, expedidoEn.getReferencia().length())))+ "','";
         sql += escapaSql(expedidoEn.getMunicipio().substring(0, Math.min(30, expedidoEn.getMunicipio().length()))) + "','";
         sql += escapaSql(expedidoEn.getEstado().substring(0, Math.min(30, expedidoEn.getEstado().length()))) + "','";
         sql += escapaSql(expedidoEn.getPais().substring(0, Math.min(30, expedidoEn.getPais().length()))) + "','";
         sql += escapaSql(expedidoEn.getCodigoPostal().substring(0, Math.min(5, expedidoEn.getCodigoPostal().length()))) + "','";
         sql += escapaSql(beanComprobanteReceptor.getRfc()) + "','";
         // Receiver fields are cut to 100 (nombre, calle), 10 (exterior and interior numbers), 30
         // (colonia to pais) and 5 (postal code) characters.
         sql += escapaSql(beanComprobanteReceptor.getNombre().substring(0, Math.min(100, beanComprobanteReceptor.getNombre().length()))) + "','";
         sql += escapaSql(domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length()))) + "','";
         sql += escapaSql(domicilio.getNoExterior().substring(0, Math.min(10, domicilio.getNoExterior().length()))) + "','";
         sql += escapaSql(domicilio.getNoInterior().substring(0, Math.min(10, domicilio.getNoInterior().length()))) + "','";
         sql += escapaSql(domicilio.getColonia().substring(0, Math.min(30, domicilio.getColonia().length()))) + "','";
         sql += escapaSql(domicilio.getLocalidad().substring(0, Math.min(30, domicilio.getLocalidad().length()))) + "','";
         sql += escapaSql(domicilio.getMunicipio().substring(0, Math.min(30, domicilio.getMunicipio().length()))) + "','";
         sql += escapaSql(domicilio.getEstado().substring(0, Math.min(30, domicilio.getEstado().length()))) + "','";
         sql += escapaSql(domicilio.getPais().substring(0, Math.min(30, domicilio.getPais().length()))) + "','";
         sql += escapaSql(domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length()))) + "','";
         sql += escapaSql(beanDatosComplementarios.getFolioErp()) + "','";
         // Stores getCadenaOriginalTFD in cadenaoriginal.
         sql += escapaSql(request.getCadenaOriginalTFD()) + "','";
         sql += escapaSql(request.getSelloCFD()) + "','";
         // The xml column gets only the built file name, followed by the fixed estado '1',
         // cancelado 'N' and enviado 'N'.
         sql += escapaSql(nombreArchivoXML) + "','1','N','N','";
         sql += escapaSql(request.getUUID()) + "','";
         sql += escapaSql(request.getFechaTimbrado()) + "','";
         sql += escapaSql(request.getNoCertificadoSAT()) + "','";
         sql += escapaSql(request.getSelloSAT()) + "','";
         sql += escapaSql(beanDatosComplementarios.getNumCliente()) + "',";
         // "N" compared without case gives SQL NULL for xml_doc; any other value, including null,
         // embeds the escaped XML text.
         sql += ("N".equalsIgnoreCase(guardarFacturaEnBD) ? "null" : "'" + escapaSql(beanDatosComplementarios.getXMLString()) + "'") + ",'";
         sql += escapaSql(beanComprobante.getMoneda()) + "',";
         // Milliseconds since the epoch of the parsed stamping date.
         sql += fecha.getTime() + ",'";
         sql += escapaSql(beanDatosComplementarios.getTipoDocumento()) + "','";
         sql += escapaSql(qrcode) + "',";
         // Emitter csc is unquoted, and the statement has no trailing newline, unlike those built
         // in obtenerSQL.
         sql += oNEmisor.getCsc() + ")";
        }
         catch ( Exception e) {
         // Logs the failure with its stack trace; the placeholder message is replaced by null,
         // which is what the caller receives.
         log.error("No se pudo obtener el SQL de cot_registros: " + e.getMessage(), e);
         sql = null;
        }
            
        return sql;
    }

}
