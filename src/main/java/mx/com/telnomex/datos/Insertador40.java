/*
 * Persists one stamped CFDI, held in a BeanCFDI, across several relational tables, and also
 * updates folio counters and status rows. insertIntoCotRegistros, insertIntoCotizaciones and
 * insertIntoDetalleCotizacion write the registry, summary and line rows. The other methods add the
 * client upsert, local taxes, INE entries, header taxes and related UUIDs, and most of these
 * tables are tied together by an ERP folio read from the complement beans. Each writing method
 * prepares statements on the shared conexion.con, so the void Insertador40 method must set
 * conexion first. Caught errors are logged, not returned, and no method reads what another writes.
 */
package mx.com.telnomex.datos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanCfdiRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoINEConcepto;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocalesRT;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.edifact.complemento.terceros.PorCuentadeTerceros;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Insertador40 {
    /**
     * Static Log4j logger shared by all instances; every handled failure in this class is reported
     * here and not rethrown.
     */
    private static Logger log = LogManager.getLogger();
    /**
     * Connection wrapper that every method reaches through its con field. It stays null until
     * Insertador40(Conexion) runs, and only the transfer-tax loop of insertIntoDetalleCotizacion
     * reopens it through conectar() when it is closed.
     */
    private Conexion conexion;

    /**
     * Because it has a void return type, Java treats this as an ordinary method, not a
     * constructor. new Insertador40() leaves conexion null, so this call must come before any
     * other method of the instance.
     */
    public void Insertador40(Conexion cone) {
        this.conexion = cone;
    }
 
    /**
     * Overwrites the stored folio of one series for one issuer. The WHERE clause matches both
     * serie and cscemisor, so the same series under another issuer is untouched. When no row
     * matches, nothing changes and no error is raised.
     */
    public void UpdateFolio(String folio,String serie, int csc_emisor){
        String SQLQuery = "update folios set folio = ? where serie = ? and cscemisor = ?";
        try{

            PreparedStatement pst = this.conexion.con.prepareStatement(SQLQuery);
            pst.setString(1, folio);
            pst.setString(2, serie);
            pst.setInt(3, csc_emisor);
            pst.execute();

        }catch(Exception e){

            // Any failure, including a null connection, is only logged together with the query
            // text, so the caller cannot tell whether the folio was stored.
            log.warn("Se presentó un error al actualizar el folio: "+e.getMessage()+" (el query ejecutado fue "+SQLQuery +")",e);

        }
    }    

    /**
     * Adds one status row for a sealed document. estatus 0 and the success message are fixed in
     * the SQL, so only serie, folio and the ERP folio vary from call to call.
     */
    public void InsertEstatus(String serie, String folio, String folioerp) {
        try {
            PreparedStatement pst = this.conexion.con.prepareStatement("insert into conn_estatus (serie, folio, folioerp, estatus, mensaje) values (?, ?, ?, 0, 'Documento sellado exitosamente')");
            pst.setString(1, serie);
            pst.setString(2, folio);
            pst.setString(3, folioerp);
            pst.execute();
        } catch (Exception e) {
            // The failure is logged at warn level and swallowed, and the method returns normally.
            log.warn("Error al guardar estatus del documento: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the full registry row of a stamped CFDI into cot_registros: header amounts, issuer
     * and expedition data, receptor data, stamp data, the QR text and the XML file name. Only
     * NumberFormatException and SQLException are handled. Either one is logged, followed by the
     * statement text that ObtieneSql rebuilds from the same request. Any other exception, such as
     * one from a null address field, leaves the method.
     */
    public void insertIntoCotRegistros(BeanCFDI request) {
        try {
            BeanComprobante beanComprobante = request.getBeanComprobante();
            BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobante.getBeanComprobanteEmisor().getExpedidoEn();
            BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
            BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
            // Company property read on every call. It decides whether the XML text is stored (see
            // parameter 51).
            String guardarFacturaEnBD = request.getEmpresa().getPropiedades().getProperty("guardarFacturaEnBD");
            BEmisor oNEmisor = request.getEmpresa().getEmisor();
            // Stamp time as text. It is parsed for the numeric date column and cut down for the
            // file name.
            String strFecha = request.getFechaTimbrado();
            beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
            Locale prefPaisMX = new Locale("es", "MX");
            // The cast assumes getInstance returns a DecimalFormat. The pattern forces five
            // decimals with no grouping, so a total of 1234.5 is written as 1234.50000 in the tt
            // parameter.
            DecimalFormat myFormatterImporte = (DecimalFormat)NumberFormat.getInstance(prefPaisMX);
            myFormatterImporte.applyPattern("#0.00000");
            String version = request.getBeanComprobante().getVersion();
            String qrcode;
            // Versions 3.3 and 4.0 get the full verification address, which adds the fe parameter.
            // Every other version, including an empty string, gets only the short query string
            // with re, rr, tt and id.
            if (!version.equals("3.3") && !version.equals("4.0")) {
                qrcode = "?re=" + oNEmisor.getRfc() + "&rr=" + beanComprobanteReceptor.getRfc() + "&tt=" + myFormatterImporte.format(beanComprobante.getTotal()) + "&id=" + request.getUUID();
            } else {
                // fe is the last eight characters of the issuer seal. A seal shorter than eight
                // characters makes substring throw StringIndexOutOfBoundsException, which is not
                // among the caught types.
                int longitudSello = request.getSelloCFD().length();
                qrcode = "https://verificacfdi.facturaelectronica.sat.gob.mx/default.aspx?id=" + request.getUUID() + "&re=" + oNEmisor.getRfc() + "&rr=" + beanComprobanteReceptor.getRfc() + "&tt=" + myFormatterImporte.format(beanComprobante.getTotal()) + "&fe=" + request.getSelloCFD().substring(longitudSello - 8);
            }

            // The pattern carries no zone, so the stamp text is read in the JVM default time zone.
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date fecha = null;

            // A parse failure is only logged here, and fecha keeps its null value.
            try {
                fecha = formatoDelTexto.parse(strFecha);
            } catch (ParseException parseException) {
                log.warn(parseException);
            }

            // The file name is the RFC, then _CFDI_, serie, folio, an underscore, and the stamp
            // date. The date is the first ten characters of fechaTimbrado, a yyyy-MM-dd value,
            // with the dashes removed. Serie A and folio 15 therefore give
            // RFC_CFDI_A15_yyyyMMdd.xml.
            String nombreArchivoXML = oNEmisor.getRfc() + "_CFDI_" + beanComprobante.getSerie() + beanComprobante.getFolio() + "_" + request.getFechaTimbrado().substring(0, 10).replace("-", "") + ".xml";
            // The list names 65 columns but has only 62 placeholders, because estado, cancelado
            // and enviado are fixed in the SQL to '1', 'N' and 'N'. From parameter 46 on, the
            // indexes bind uuid onward, so column list and setter indexes must be changed
            // together.
            String sql = "insert into cot_registros (serie,folio,fecha,formadepago,nocertificado,subtotal,total,tipodecomprobante,emisorrfc,emisornombre, emisorcalle, emisornoexterior,emisornointerior,emisorcolonia,emisorlocalidad,emisorreferencia,emisormunicipio,emisorestado,emisorpais,emisorcodigopostal,expedidocalle,expedidonoexterior,expedidonointerior,expedidocolonia,expedidolocalidad,expedidoreferencia,expedidomunicipio,expedidoestado,expedidopais,expedidocodigopostal,receptorrfc,receptornombre,receptorcalle,receptornoexterior,receptornointerior,receptorcolonia,receptorlocalidad,receptormunicipio,receptorestado,receptorpais,receptorcodigopostal,cve_cotizacion,cadenaoriginal,sellodigital,xml,estado,cancelado,enviado,uuid,fechatimbrado,nocertificadosat,sellosat,numerocliente,xml_doc,moneda,date,tipocomprobantedesc,qrcode,cscemisor,rfcprovccertif,exportacion,periodicidad,mes,anio,version) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'1','N','N',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement pst = this.conexion.con.prepareStatement(sql);
            pst.setString(1, beanComprobante.getSerie());
            // The folio is bound as an integer. Non-numeric text such as A15 throws
            // NumberFormatException, which the catch logs, and no row is written.
            pst.setInt(2, Integer.parseInt(beanComprobante.getFolio()));
            pst.setString(3, beanComprobante.getFecha());
            pst.setString(4, beanComprobante.getFormaDePago());
            pst.setString(5, beanComprobante.getNoCertificado());
            // The subtotal goes in as a double, while the total at parameter 7 keeps BigDecimal
            // precision.
            pst.setDouble(6, beanComprobante.getSubTotal());
            pst.setBigDecimal(7, beanComprobante.getTotal());
            pst.setString(8, beanComprobante.getTipoDeComprobante());
            pst.setString(9, oNEmisor.getRfc());
            pst.setString(10, oNEmisor.getNombre());
            pst.setString(11, oNEmisor.getCalle());
            pst.setString(12, oNEmisor.getNumexterior());
            pst.setString(13, oNEmisor.getNuminterior());
            pst.setString(14, oNEmisor.getColonia());
            pst.setString(15, oNEmisor.getLocalidad());
            pst.setString(16, oNEmisor.getReferencia());
            pst.setString(17, oNEmisor.getMunicipio());
            pst.setString(18, oNEmisor.getEstado());
            pst.setString(19, oNEmisor.getPais());
            pst.setString(20, oNEmisor.getCp());
            // Each expedition field is cut to its column width with substring(0, min(limit,
            // length)). A 130-character street keeps its first 100 characters, and a 40-character
            // one is bound unchanged. Limits are 100 for street, both numbers, colonia and
            // locality, 30 for reference through country, and 5 for the postal code. A null field
            // throws before anything is inserted.
            pst.setString(21, expedidoEn.getCalle().substring(0, Math.min(100, expedidoEn.getCalle().length())));
            pst.setString(22, expedidoEn.getNoExterior().substring(0, Math.min(100, expedidoEn.getNoExterior().length())));
            pst.setString(23, expedidoEn.getNoInterior().substring(0, Math.min(100, expedidoEn.getNoInterior().length())));
            pst.setString(24, expedidoEn.getColonia().substring(0, Math.min(100, expedidoEn.getColonia().length())));
            pst.setString(25, expedidoEn.getLocalidad().substring(0, Math.min(100, expedidoEn.getLocalidad().length())));
            pst.setString(26, expedidoEn.getReferencia().substring(0, Math.min(30, expedidoEn.getReferencia().length())));
            pst.setString(27, expedidoEn.getMunicipio().substring(0, Math.min(30, expedidoEn.getMunicipio().length())));
            pst.setString(28, expedidoEn.getEstado().substring(0, Math.min(30, expedidoEn.getEstado().length())));
            pst.setString(29, expedidoEn.getPais().substring(0, Math.min(30, expedidoEn.getPais().length())));
            pst.setString(30, expedidoEn.getCodigoPostal().substring(0, Math.min(5, expedidoEn.getCodigoPostal().length())));
            pst.setString(31, beanComprobanteReceptor.getRfc());
            pst.setString(32, beanComprobanteReceptor.getNombre());
            // The receptor address has its own limits: 100 for street and colonia, 10 for each
            // number, 30 for locality through country, and 5 for the postal code.
            pst.setString(33, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
            pst.setString(34, domicilio.getNoExterior().substring(0, Math.min(10, domicilio.getNoExterior().length())));
            pst.setString(35, domicilio.getNoInterior().substring(0, Math.min(10, domicilio.getNoInterior().length())));
            pst.setString(36, domicilio.getColonia().substring(0, Math.min(100, domicilio.getColonia().length())));
            pst.setString(37, domicilio.getLocalidad().substring(0, Math.min(30, domicilio.getLocalidad().length())));
            pst.setString(38, domicilio.getMunicipio().substring(0, Math.min(30, domicilio.getMunicipio().length())));
            pst.setString(39, domicilio.getEstado().substring(0, Math.min(30, domicilio.getEstado().length())));
            pst.setString(40, domicilio.getPais().substring(0, Math.min(30, domicilio.getPais().length())));
            pst.setString(41, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
            // The ERP folio fills cve_cotizacion. insertIntoCotizaciones, inserIntoCotImpuestos
            // and insetIntoCotCfdirelacionado read the same getter from the header bean.
            pst.setString(42, beanDatosComplementarios.getFolioErp());
            // The cadenaoriginal column receives the TFD original chain held on the request, not
            // one built from the comprobante.
            pst.setString(43, request.getCadenaOriginalTFD());
            pst.setString(44, request.getSelloCFD());
            pst.setString(45, nombreArchivoXML);
            pst.setString(46, request.getUUID());
            pst.setString(47, request.getFechaTimbrado());
            pst.setString(48, request.getNoCertificadoSAT());
            pst.setString(49, request.getSelloSAT());
            pst.setString(50, beanDatosComplementarios.getNumCliente());
            // xml_doc is NULL only when guardarFacturaEnBD equals N, ignoring case. A missing
            // property also takes the XML branch, because equalsIgnoreCase(null) is false.
            pst.setString(51, "N".equalsIgnoreCase(guardarFacturaEnBD) ? null : beanDatosComplementarios.getXMLString());
            // A null currency becomes an empty string, so the cut to three characters never sees
            // null. A value of " MXN " is trimmed to MXN.
            String moneda = beanComprobante.getMoneda() != null ? beanComprobante.getMoneda().trim() : "";
            pst.setString(52, moneda.substring(0, Math.min(3, moneda.length())));
            // Stores the parsed stamp instant as epoch milliseconds in the date column, next to
            // the text form bound at parameter 47.
            pst.setLong(53, fecha.getTime());
            pst.setString(54, beanDatosComplementarios.getTipoDocumento());
            pst.setString(55, qrcode);
            pst.setInt(56, oNEmisor.getCsc());
            pst.setString(57, request.getRfcprovcertif());
            pst.setString(58, request.getBeanComprobante().getExportacion());
            pst.setString(59, request.getBeanComprobante().getPeriodicidad());
            pst.setString(60, request.getBeanComprobante().getMes());
            pst.setString(61, request.getBeanComprobante().getAnio());
            // The version is read from the request itself, not from the comprobante that chose the
            // QR form above. String.valueOf turns it into text whatever type getVersion returns.
            pst.setString(62, String.valueOf(request.getVersion()));
            pst.execute();
        } catch (NumberFormatException | SQLException ex) {
            log.error("Error al insertar en la tabla cot_registros ", ex);
            // The rebuilt statement is used only for the log line; nothing is retried.
            ObtieneSql osql = new ObtieneSql();
            String sql = osql.obtenerSQL(request);
            log.info("El SQL que se intentó ejecutar fue " + sql);
        }

    }

    /**
     * Writes the single summary row in cotizaciones. Its tax totals are derived from the header
     * tax lists, and the issuer regimes are joined into one string. Every exception is caught and
     * logged, so a failure leaves no row and the method returns normally.
     */
    public void insertIntoCotizaciones(BeanCFDI request) {
        try {
            beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
            BeanComprobante beanComprobante = request.getBeanComprobante();
            BeanComprobanteImpuestos impuestos = request.getBeanComprobante().getImpuestos();
            BeanComprobanteEmisor beanComprobanteEmisor = request.getBeanComprobante().getBeanComprobanteEmisor();
            BEmpresa empresa = request.getEmpresa();
            ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobanteEmisor.getRegimenFiscal();
            Iterator<BeanComprobanteEmisorRegimenFiscal> iterator2 = regimenesFiscales.iterator();
            // The accumulators stay at 0.0 when impuestos or its lists are null, so the row is
            // still written with zero taxes.
            double ImporteIva = 0.0D;
            double ImporteRetencion = 0.0D;
            double PorcentajeIva = 0.0D;
            double PorcentajeIeps = 0.0D;
            double ImporteIeps = 0.0D;
            double retencionisr = 0.0D;
            String RegimenFiscal = "";
            PreparedStatement pst;
            // Totals are summed per tax kind; for IVA and IEPS only the rate of the last matching
            // transfer that carries one is kept, not an average.
            if (impuestos != null) {
                // Transfers and retentions are checked independently, so either list may be null
                // without affecting the other.
                if (impuestos.getTraslados() != null) {
                    ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();
                    Iterator<BeanComprobanteImpuestosTraslado> iterator = traslados.iterator();

                    while(iterator.hasNext()) {
                        BeanComprobanteImpuestosTraslado next = iterator.next();
                        // Either the tax name, in any case, or its code matches. For example, IVA
                        // transfers of 160.0 at tasa 0.160000 and 8.0 at tasa 0.080000 give
                        // ImporteIva 168.0 and PorcentajeIva 0.08. A transfer with a null tasa
                        // adds its amount but keeps the previous rate.
                        if (next.getImpuesto().equalsIgnoreCase("IVA") || next.getImpuesto().equals("002")) {
                            ImporteIva += next.getImporte();
                            if (next.getTasa() != null) {
                                PorcentajeIva = Double.parseDouble(next.getTasa());
                            }
                        }

                        // The IEPS rate is parsed on every match. A null or non-numeric tasa
                        // throws, and the outer catch logs it without writing any row.
                        if (next.getImpuesto().equalsIgnoreCase("IEPS") || next.getImpuesto().equals("003")) {
                            PorcentajeIeps = Double.parseDouble(next.getTasa());
                            ImporteIeps += next.getImporte();
                        }
                    }
                }

                // Only IVA and ISR retentions are summed, each into its own total. A retention of
                // any other tax is not counted anywhere in this row.
                if (impuestos.getRetenciones() != null) {
                    ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
                    Iterator<BeanComprobanteImpuestosRetencion> iterator1 = retenciones.iterator();

                    while(iterator1.hasNext()) {
                        BeanComprobanteImpuestosRetencion next = iterator1.next();
                        if (next.getImpuesto().equalsIgnoreCase("IVA") || next.getImpuesto().equals("002")) {
                            ImporteRetencion += next.getImporte();
                        }

                        if (next.getImpuesto().equalsIgnoreCase("ISR") || next.getImpuesto().equals("001")) {
                            retencionisr += next.getImporte();
                        }
                    }
                }
            }

            // Regimes are joined with a trailing space after each one, so A and B give "A B ",
            // which is trimmed when bound. An empty list, or only blank regimes, becomes NO
            // APLICA.
            while(iterator2.hasNext()) {
                BeanComprobanteEmisorRegimenFiscal next = iterator2.next();
                RegimenFiscal = RegimenFiscal + next.getRegimen() + " ";
            }

            if (RegimenFiscal.trim().isEmpty()) {
                RegimenFiscal = "NO APLICA";
            }

            // The list has 45 columns and 44 placeholders: ind_cotizacioncerrada is fixed to 'S',
            // so parameter 5 binds letras. Several columns receive values whose names differ from
            // their own. condpago gets FormaDePago, nooperacion gets MetodoDePago,
            // importeutilizado and importedevolucion get the IEPS rate and amount, and
            // observaciones gets the collection summary.
            String sql = "insert into cotizaciones (cve_cotizacion,cve_cliente,imp_total,imp_tc,ind_cotizacioncerrada,letras,imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,condpago,serie,folio,nooperacion,importeutilizado,importedevolucion,clavepemex,es,nota,formato,addenda,leyenda,observaciones,saldo,regimenfiscal,lugarexpedicion,numctapago,foliofiscalorig,seriefoliofiscalorig,fechafoliofiscalorig,montofoliofiscalorig,retencionisr,cscemisor,descuento,motivoDescuento,idContabilidad,tipoComite,tipoProceso,tiporelacion,primpuesto,NumRegIdTrib,implocal_total_traslados,implocal_total_retenciones,prComplementHyP) values (?,?,?,?,'S',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?, ?, ?)";
            pst = this.conexion.con.prepareStatement(sql);
            pst.setString(1, beanDatosComplementarios.getFolioErp());
            pst.setString(2, beanDatosComplementarios.getNumCliente());
            pst.setBigDecimal(3, beanComprobante.getTotal());
            pst.setDouble(4, beanComprobante.getTipoCambio());
            // The amount in words is cut to 100 characters. A null value throws and no row is
            // written.
            pst.setString(5, beanDatosComplementarios.getImporteTotalEnLetras().substring(0, Math.min(100, beanDatosComplementarios.getImporteTotalEnLetras().length())));
            pst.setDouble(6, beanComprobante.getSubTotal());
            pst.setDouble(7, ImporteIva);
            pst.setDouble(8, ImporteRetencion);
            pst.setDouble(9, PorcentajeIva);
            // The retention percentage comes from the complement bean, not from the retention list
            // summed above.
            pst.setDouble(10, beanDatosComplementarios.getPorcentajeRetencion());
            pst.setString(11, beanComprobante.getFormaDePago());
            pst.setString(12, beanComprobante.getSerie());
            pst.setString(13, beanComprobante.getFolio());
            pst.setString(14, beanComprobante.getMetodoDePago());
            pst.setDouble(15, PorcentajeIeps);
            pst.setDouble(16, ImporteIeps);
            pst.setString(17, beanDatosComplementarios.getClaveClientePemex());
            pst.setString(18, beanDatosComplementarios.getEs());
            pst.setString(19, beanDatosComplementarios.getNota());
            pst.setString(20, beanDatosComplementarios.getFormato());
            pst.setString(21, beanDatosComplementarios.getAddenda());
            pst.setString(22, beanDatosComplementarios.getLeyenda());
            pst.setString(23, beanDatosComplementarios.getResumendecobranza());
            pst.setString(24, beanDatosComplementarios.getSaldo());
            pst.setString(25, RegimenFiscal.trim());
            pst.setString(26, beanComprobante.getLugarExpedicion());
            pst.setString(27, beanComprobante.getNumCtaPago());
            pst.setString(28, beanComprobante.getFolioFiscalOrig());
            pst.setString(29, beanComprobante.getSerieFolioFiscalOrig());
            pst.setString(30, beanComprobante.getFechaFolioFiscalOrig());
            pst.setDouble(31, beanComprobante.getMontoFolioFiscalOrig());
            pst.setDouble(32, retencionisr);
            // The issuer consecutive number comes from the company bean, the same source the other
            // methods here use for cscemisor.
            pst.setInt(33, empresa.getEmisor().getCsc());
            pst.setDouble(34, beanComprobante.getDescuento());
            pst.setString(35, beanComprobante.getMotivoDescuento());
            pst.setInt(36, beanDatosComplementarios.getIdContabilidad());
            pst.setString(37, beanDatosComplementarios.getTipoComite());
            pst.setString(38, beanDatosComplementarios.getTipoProceso());
            // tiporelacion is bound only when a related-CFDI block exists; otherwise it is SQL
            // NULL.
            if (request.getBeanComprobante().getCfdirelacionados() != null) {
                pst.setString(39, request.getBeanComprobante().getCfdirelacionados().getTipoRelacion());
            } else {
                pst.setString(39, null);
            }

            pst.setString(40, beanComprobante.getPrimpuesto());
            pst.setString(41, request.getBeanComprobante().getBeanComprobanteReceptor().getNumregidtrib());

            // Any exception, such as a missing local-tax complement or a null total, sets both
            // local-tax columns to NULL. This happens even if the first setString had already
            // succeeded.
            try {
                pst.setString(42, request.getComplementoImpoLocal().getTotalTraslados().toString());
                pst.setString(43, request.getComplementoImpoLocal().getTotalRetenciones().toString());
            } catch (Exception e) {
                pst.setString(42, null);
                pst.setString(43, null);
            }

            pst.setString(44, request.getBeanComprobante().getPrcomplementohyp());
            pst.execute();
        } catch (Exception e) {
            log.error("Error al insertar en la tabla cotizaciones ", e);
        }

    }

    /**
     * Inserts one detalle_cotizacion row per concept. For each row whose insert returns a
     * generated key, it also writes that concept's transfer and retention tax rows and any
     * third-party complement with its taxes. sql keeps the last detail statement for the error
     * log. An exception outside the inner handlers ends the loop, so concepts already written stay
     * and later ones are skipped.
     */
    public void insertIntoDetalleCotizacion(BeanCFDI request) {
        String sql = "";

        try {
            ArrayList<BeanComprobanteConcepto> beanConceptos = request.getBeanComprobante().getBeanConceptos();
            int i = 0;

            for(Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator(); iterator.hasNext(); ) {
                // Las partidas se numeran desde 1
                ++i;
                BeanComprobanteConcepto partida = iterator.next();
                // Each concept must carry a beanConceptoComplemento. Any other type throws
                // ClassCastException, which the outer handler catches.
                beanConceptoComplemento complemento = (beanConceptoComplemento)partida.getConceptoComplementario().getComplemento();
                ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera = partida.getInformacionAduanera();
                String Pedimento = "";
                String FechaPedimento = "";
                String Aduana = "";
                if (informacionAduanera != null) {
                    BeanComprobanteConceptoInformacionAduanera next;
                    // Customs entries are concatenated with no separator. The for update clause
                    // appends Aduana after each body, so pedimentos P1 and P2 yield P1P2. A null
                    // list leaves all three values empty, and trim removes only outer spaces.
                    for(Iterator<BeanComprobanteConceptoInformacionAduanera> aduanaIterator = informacionAduanera.iterator(); aduanaIterator.hasNext(); Aduana = Aduana + next.getAduana() + "") {
                        next = aduanaIterator.next();
                        Pedimento = Pedimento + next.getPedimento() + "";
                        FechaPedimento = FechaPedimento + next.getFechaPedimento() + "";
                    }
                }

                sql = "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,imp_partida,des_comentarios_partida,des_beneficios,des_unidadmedida,st1,stotal,imp_pu,posicion,estacion,sic,pemex,rfc,numtarjeta,placas,fechahora,txr,litros,pct_ieps,ieps,iva,noidentificacion,ia_documentoaduana,ia_fecha_expedicion,ia_aduana,pct_iva,cscemisor,num_cuenta_predial,identificador,complementoieps,claveprodserv,claveunidad,cve_csc,descto,preciopubpdf,objetoimp,RfcACuentaTerceros,NombreACuentaTerceros,RegimenFiscalACuentaTerceros,DomicilioFiscalACuentaTerceros,subproducto_hyp,numero_permiso,tipo_permiso) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // The child rows are only written when the driver returns a key.
                PreparedStatement pst = this.conexion.con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                pst.setString(1, complemento.getFolioERP());
                pst.setString(2, complemento.getCodigo());
                pst.setDouble(3, partida.getCantidad());
                pst.setDouble(4, partida.getValorUnitario());
                pst.setDouble(5, partida.getImporte());
                // The description and the line note are each cut to 100 characters.
                pst.setString(6, partida.getDescripcion().substring(0, Math.min(100, partida.getDescripcion().length())));
                pst.setString(7, complemento.getNotaL().substring(0, Math.min(100, complemento.getNotaL().length())));
                pst.setString(8, partida.getUnidad());
                // imp_partida and st1 both take the concept amount, and precio_publico and imp_pu
                // both take the unit value.
                pst.setDouble(9, partida.getImporte());
                pst.setDouble(10, complemento.getImporteTotal());
                pst.setDouble(11, partida.getValorUnitario());
                pst.setInt(12, complemento.getPosicion());
                pst.setString(13, complemento.getClaveEstacion());
                // These four columns receive fixed literal text, not request data.
                pst.setString(14, "SIIC");
                pst.setString(15, "PEMEX");
                pst.setString(16, complemento.getRFC());
                pst.setString(17, complemento.getNumTarjeta());
                pst.setString(18, "PLACAS");
                pst.setString(19, complemento.getFechaHora());
                pst.setString(20, complemento.getFolioOperacion());
                pst.setString(21, "LITROS");
                pst.setDouble(22, complemento.getPctIEPS());
                pst.setDouble(23, complemento.getIEPS());
                pst.setDouble(24, complemento.getIVA());
                pst.setString(25, partida.getNoIdentificacion());
                pst.setString(26, Pedimento.trim());
                pst.setString(27, FechaPedimento.trim());
                pst.setString(28, Aduana.trim());
                pst.setDouble(29, complemento.getPctIVA());
                pst.setInt(30, request.getEmpresa().getEmisor().getCsc());
                // A concept with no property account stores an empty string, not NULL.
                pst.setString(31, partida.getCuentaPredial() != null ? partida.getCuentaPredial().getNumero() : "");
                pst.setString(32, complemento.getIdentificador());
                pst.setString(33, complemento.getComplementoIeps());
                pst.setString(34, partida.getClaveprodserv());
                pst.setString(35, partida.getClaveunidad());
                // cve_csc stores the running counter, so the third concept gets 3. The same
                // counter later becomes id_detalle.
                pst.setInt(36, i);
                pst.setDouble(37, partida.getDescuento());
                pst.setString(38, complemento.getPrecioPublico() + "");
                pst.setString(39, partida.getObjetoImp());
                // All four third-party columns come from conceptoTerceros together; without it,
                // all four are NULL.
                if (partida.getConceptoTerceros() != null) {
                    pst.setString(40, partida.getConceptoTerceros().getRfcACuentaTerceros());
                    pst.setString(41, partida.getConceptoTerceros().getNombreACuentaTerceros());
                    pst.setString(42, partida.getConceptoTerceros().getRegimenFiscalACuentaTerceros());
                    pst.setString(43, partida.getConceptoTerceros().getDomicilioFiscalACuentaTerceros());
                } else {
                    pst.setString(40, null);
                    pst.setString(41, null);
                    pst.setString(42, null);
                    pst.setString(43, null);
                }

                // tipo_permiso controls all three permit columns. When the type is null,
                // subproduct and permit number are dropped even if they are set.
                if (partida.getTipo_permiso() != null) {
                    pst.setString(44, partida.getSubproducto_hyp());
                    pst.setString(45, partida.getNumero_permiso());
                    pst.setString(46, partida.getTipo_permiso());
                } else {
                    pst.setString(44, null);
                    pst.setString(45, null);
                    pst.setString(46, null);
                }

                pst.execute();
                ResultSet rs = pst.getGeneratedKeys();
                if (rs.next()) {
                    // Child rows link to the concept by its position i, the value bound as
                    // cve_csc, not by the key value returned in rs.
                    int id_detalle = i;
                    ArrayList<BeanComprobanteImpuestosTraslado> impuestodet = partida.getImpuestosconceptotraslado();
                    if (impuestodet != null) {
                        String sel_det;
                        PreparedStatement pst_imp;
                        // The update clause runs pst_imp.execute() after each body, so every
                        // transfer is inserted once its parameters are bound. A null list writes
                        // nothing.
                        for(Iterator<BeanComprobanteImpuestosTraslado> trasladoIterator = impuestodet.iterator(); trasladoIterator.hasNext(); pst_imp.execute()) {
                            BeanComprobanteImpuestosTraslado next = trasladoIterator.next();
                            sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
                            // Reopens the connection through conectar() when it has closed. This
                            // check appears only in the transfer loop.
                            if (this.conexion.con.isClosed()) {
                                this.conexion.conectar();
                            }

                            pst_imp = this.conexion.con.prepareStatement(sel_det);
                            pst_imp.setInt(1, id_detalle);
                            // Base and amount are stored as text through string concatenation, and
                            // tipo T marks a transfer.
                            pst_imp.setString(2, next.getBase() + "");
                            pst_imp.setString(3, next.getImpuesto());
                            pst_imp.setString(4, next.getTasa());
                            pst_imp.setString(5, next.getTipofactor());
                            pst_imp.setString(6, next.getImporte() + "");
                            pst_imp.setString(7, "T");
                            pst_imp.setString(8, complemento.getFolioERP());
                        }
                    }

                    ArrayList<BeanComprobanteImpuestosRetencion> impuestodet_ret = partida.getImpuestosconceptoretencion();
                    if (impuestodet_ret != null) {
                        String sel_det;
                        PreparedStatement pst_imp;
                        // Same pattern for retentions, which are marked R. This loop has no
                        // closed-connection check.
                        for(Iterator<BeanComprobanteImpuestosRetencion> retencionIterator = impuestodet_ret.iterator(); retencionIterator.hasNext(); pst_imp.execute()) {
                            BeanComprobanteImpuestosRetencion next = retencionIterator.next();
                            sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
                            pst_imp = this.conexion.con.prepareStatement(sel_det);
                            pst_imp.setInt(1, id_detalle);
                            pst_imp.setString(2, next.getBase() + "");
                            pst_imp.setString(3, next.getImpuesto());
                            pst_imp.setString(4, next.getTasa());
                            pst_imp.setString(5, next.getTipofactor());
                            pst_imp.setString(6, next.getImporte() + "");
                            pst_imp.setString(7, "R");
                            pst_imp.setString(8, complemento.getFolioERP());
                        }
                    }

                    PorCuentadeTerceros compTerceros = partida.getComplementoTerceros();
                    if (compTerceros != null) {
                        PorCuentadeTerceros.InformacionFiscalTercero infoFiscal = compTerceros.getInformacionFiscalTercero();
                        String sel_det_comTerceros = "insert into detalle_cot_terceros(id_detalle,rfc,nombre,calle,noexterior,nointerior,colonia,referencia,localidad,municipio,estado,pais,cp,folioerp ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // Requests generated keys so that the third-party row id can link its own
                        // tax rows.
                        PreparedStatement pst_compTerceros = this.conexion.con.prepareStatement(sel_det_comTerceros, Statement.RETURN_GENERATED_KEYS);
                        pst_compTerceros.setInt(1, id_detalle);
                        pst_compTerceros.setString(2, compTerceros.getRfc());
                        pst_compTerceros.setString(3, compTerceros.getNombre());
                        pst_compTerceros.setString(4, infoFiscal.getCalle());
                        pst_compTerceros.setString(5, infoFiscal.getNoExterior());
                        pst_compTerceros.setString(6, infoFiscal.getNoInterior());
                        pst_compTerceros.setString(7, infoFiscal.getColonia());
                        pst_compTerceros.setString(8, infoFiscal.getReferencia());
                        pst_compTerceros.setString(9, infoFiscal.getLocalidad());
                        pst_compTerceros.setString(10, infoFiscal.getMunicipio());
                        pst_compTerceros.setString(11, infoFiscal.getEstado());
                        pst_compTerceros.setString(12, infoFiscal.getPais());
                        pst_compTerceros.setString(13, infoFiscal.getCodigoPostal());
                        pst_compTerceros.setString(14, complemento.getFolioERP());

                        try {
                            // A failed insert here is logged and its tax rows are skipped, so
                            // none is attached to a missing record.
                            pst_compTerceros.execute();
                        } catch (SQLException sqlException) {
                            log.error("Error al insertar en la tabla detalle_cot_terceros ", sqlException);
                            continue;
                        }

                        ResultSet rsc = pst_compTerceros.getGeneratedKeys();
                        // id_terceros stays 0 when the driver returns no key, and the tax rows
                        // below are then written with 0.
                        int id_terceros = 0;
                        if (rsc != null && rsc.next()) {
                            id_terceros = rsc.getInt(1);
                        }

                        // The Impuestos, Traslados and Retenciones nodes of the third-party
                        // complement are optional; a missing one writes no rows.
                        Iterator<PorCuentadeTerceros.Impuestos.Traslados.Traslado> impComTra = compTerceros.getImpuestos() != null && compTerceros.getImpuestos().getTraslados() != null ? compTerceros.getImpuestos().getTraslados().getTraslado().iterator() : null;

                        // Transfer rows call toString on rate, tax and amount. A null there throws
                        // to the outer catch, which ends processing of all remaining concepts.
                        while(impComTra != null && impComTra.hasNext()) {
                            PorCuentadeTerceros.Impuestos.Traslados.Traslado imp_t = impComTra.next();
                            sel_det_comTerceros = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
                            PreparedStatement pst_imp_com = this.conexion.con.prepareStatement(sel_det_comTerceros);
                            pst_imp_com.setInt(1, id_terceros);
                            pst_imp_com.setString(2, "T");
                            pst_imp_com.setString(3, imp_t.getTasa().toString());
                            pst_imp_com.setString(4, imp_t.getImpuesto().toString());
                            pst_imp_com.setString(5, imp_t.getImporte().toString());
                            pst_imp_com.execute();
                        }

                        // Retentions have their own try, so a failure here is logged and the loop
                        // moves on to the next concept.
                        try {
                            Iterator<PorCuentadeTerceros.Impuestos.Retenciones.Retencion> impComRet = compTerceros.getImpuestos() != null && compTerceros.getImpuestos().getRetenciones() != null ? compTerceros.getImpuestos().getRetenciones().getRetencion().iterator() : null;

                            while(impComRet != null && impComRet.hasNext()) {
                                PorCuentadeTerceros.Impuestos.Retenciones.Retencion imp_r = impComRet.next();
                                sel_det_comTerceros = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
                                PreparedStatement pst_imp_com_r = this.conexion.con.prepareStatement(sel_det_comTerceros);
                                pst_imp_com_r.setInt(1, id_terceros);
                                pst_imp_com_r.setString(2, "R");
                                // Every retention gets the fixed text 0.00 as its rate; only the
                                // tax and the amount come from the node.
                                pst_imp_com_r.setString(3, "0.00");
                                pst_imp_com_r.setString(4, imp_r.getImpuesto().toString());
                                pst_imp_com_r.setString(5, imp_r.getImporte().toString());
                                pst_imp_com_r.execute();
                            }
                        } catch (Exception retencionException) {
                            log.error("Error al insertar las retenciones del complemento de terceros ", retencionException);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // sql holds the detalle_cotizacion statement with its placeholders, not the bound
            // values.
            log.error("Error al insertar en la tabla detalle_cotizacion, el query es: " + sql, ex);
        }
    }

    /**
     * Upserts the receptor in receptores, keyed by csc, which takes the client number from the
     * complement bean cut to 20 characters. Every exception is logged and swallowed.
     */
    public void actualizaCliente(BeanCFDI request) {
        try {
            BeanComprobanteReceptor beanComprobanteReceptor = request.getBeanComprobante().getBeanComprobanteReceptor();
            BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
            beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
            // Actualiza el receptor y, si no existe, lo inserta
            String sql = "update receptores set rfc=?,nombre=?,calle=?,numexterior=?,numinterior=?,colonia=?,localidad=?,municipio=?,estado=?,pais=?,cp=?,contacto=?,email=?,usocfdi=?,regimen=?,residenciafiscal=?,numregidtrib=? where csc = ?";
            // IF @@ROWCOUNT=0 is Transact-SQL batch syntax: the insert runs only when the update
            // matched no row. Both halves use 18 placeholders. Indexes 1 to 18 bind the update,
            // with 18 being the csc in the WHERE, and 19 to 36 repeat the same values for the
            // insert, ending with csc at 36.
            sql = sql + "\nIF @@ROWCOUNT=0\n";
            sql = sql + "insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,estado,pais,cp,contacto,email,usocfdi,regimen,residenciafiscal,numregidtrib,csc) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement pst = this.conexion.con.prepareStatement(sql);
            // The RFC is cut to 13 characters and the name to 150. These limits differ from the
            // receptor limits used for cot_registros, such as 20 here for the street numbers.
            pst.setString(1, beanComprobanteReceptor.getRfc().substring(0, Math.min(13, beanComprobanteReceptor.getRfc().length())));
            pst.setString(2, beanComprobanteReceptor.getNombre().substring(0, Math.min(150, beanComprobanteReceptor.getNombre().length())));
            pst.setString(3, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
            pst.setString(4, domicilio.getNoExterior().substring(0, Math.min(20, domicilio.getNoExterior().length())));
            pst.setString(5, domicilio.getNoInterior().substring(0, Math.min(20, domicilio.getNoInterior().length())));
            pst.setString(6, domicilio.getColonia().substring(0, Math.min(50, domicilio.getColonia().length())));
            pst.setString(7, domicilio.getLocalidad().substring(0, Math.min(50, domicilio.getLocalidad().length())));
            pst.setString(8, domicilio.getMunicipio().substring(0, Math.min(50, domicilio.getMunicipio().length())));
            pst.setString(9, domicilio.getEstado().substring(0, Math.min(50, domicilio.getEstado().length())));
            pst.setString(10, domicilio.getPais().substring(0, Math.min(50, domicilio.getPais().length())));
            pst.setString(11, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
            // Contact and email are cut to 100 and 200 characters. A null contact or email throws,
            // and nothing is written.
            pst.setString(12, beanDatosComplementarios.getContacto().substring(0, Math.min(100, beanDatosComplementarios.getContacto().length())));
            pst.setString(13, beanDatosComplementarios.getEmail().substring(0, Math.min(200, beanDatosComplementarios.getEmail().length())));
            // The update half binds usocfdi as it is, so an empty string is stored as an empty
            // string.
            if (beanComprobanteReceptor.getUsocfdi() != null) {
                pst.setString(14, beanComprobanteReceptor.getUsocfdi());
            } else {
                pst.setString(14, null);
            }

            pst.setString(15, beanComprobanteReceptor.getRegimenFiscalReceptor());
            pst.setString(16, beanComprobanteReceptor.getResidenciafiscal());
            pst.setString(17, beanComprobanteReceptor.getNumregidtrib());
            pst.setString(18, beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));
            pst.setString(19, beanComprobanteReceptor.getRfc().substring(0, Math.min(13, beanComprobanteReceptor.getRfc().length())));
            pst.setString(20, beanComprobanteReceptor.getNombre().substring(0, Math.min(150, beanComprobanteReceptor.getNombre().length())));
            pst.setString(21, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
            pst.setString(22, domicilio.getNoExterior().substring(0, Math.min(20, domicilio.getNoExterior().length())));
            pst.setString(23, domicilio.getNoInterior().substring(0, Math.min(20, domicilio.getNoInterior().length())));
            pst.setString(24, domicilio.getColonia().substring(0, Math.min(50, domicilio.getColonia().length())));
            pst.setString(25, domicilio.getLocalidad().substring(0, Math.min(50, domicilio.getLocalidad().length())));
            pst.setString(26, domicilio.getMunicipio().substring(0, Math.min(50, domicilio.getMunicipio().length())));
            pst.setString(27, domicilio.getEstado().substring(0, Math.min(50, domicilio.getEstado().length())));
            pst.setString(28, domicilio.getPais().substring(0, Math.min(50, domicilio.getPais().length())));
            pst.setString(29, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
            pst.setString(30, beanDatosComplementarios.getContacto().substring(0, Math.min(100, beanDatosComplementarios.getContacto().length())));
            pst.setString(31, beanDatosComplementarios.getEmail().substring(0, Math.min(200, beanDatosComplementarios.getEmail().length())));
            // The insert half maps both null and empty usocfdi to NULL, so a new row and an
            // updated row can differ for the same input.
            if (beanComprobanteReceptor.getUsocfdi() != null && !beanComprobanteReceptor.getUsocfdi().equals("")) {
                pst.setString(32, beanComprobanteReceptor.getUsocfdi());
            } else {
                pst.setString(32, null);
            }

            pst.setString(33, beanComprobanteReceptor.getRegimenFiscalReceptor());
            pst.setString(34, beanComprobanteReceptor.getResidenciafiscal());
            pst.setString(35, beanComprobanteReceptor.getNumregidtrib());
            pst.setString(36, beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));
            pst.execute();
        } catch (Exception ex) {
            log.error("Error al actualizar la tabla receptores, el código de error es:", ex);
        }

    }

    /**
     * Inserts one cot_impuestos_locales row per local tax entry, using each entry's own folioerp,
     * not the header's. Only SQLException is caught, so a null complement or list raises
     * NullPointerException out of the method.
     */
    public void insertImpLocal(BeanCFDI request) {
        String sql = "";

        try {
            ArrayList<BeanComplementoImpuestosLocalesRT> beanImpLocales = request.getComplementoImpoLocal().getComplementoImpLocalRT();
            // An empty list writes nothing.
            if (!beanImpLocales.isEmpty()) {
                Iterator<BeanComplementoImpuestosLocalesRT> iterator = beanImpLocales.iterator();

                while(iterator.hasNext()) {
                    BeanComplementoImpuestosLocalesRT imlocalp = iterator.next();
                    sql = "insert into cot_impuestos_locales (folioerp, impuesto, nombre, tipo, tasa ,importe) values (?,?,?,?,?,?)";
                    PreparedStatement pst = this.conexion.con.prepareStatement(sql);
                    pst.setString(1, imlocalp.getFolioerp());
                    pst.setString(2, imlocalp.getImpuesto());
                    pst.setString(3, imlocalp.getNombre());
                    pst.setString(4, imlocalp.getTipo());
                    // Rate and amount are bound as BigDecimal, not converted to text or double.
                    pst.setBigDecimal(5, imlocalp.getTasa());
                    pst.setBigDecimal(6, imlocalp.getImporte());
                    pst.execute();
                }
            }

        } catch (SQLException ex) {
            log.error("Error al insertar en la tabla insertImpLocal, el query es: " + sql, ex);
        }
    }

    /**
     * Inserts one cot_ine row per INE concept, keyed by that concept's own folioerp. An empty list
     * writes nothing. Any exception, including one from a null list, is logged and swallowed.
     */
    public void insetIntoCotIne(BeanCFDI request) {
        String sql = "";

        try {
            ArrayList<BeanComplementoINEConcepto> beanConceptos = request.getBeanComprobante().getBeanIne();
            if (!beanConceptos.isEmpty()) {
                Iterator<BeanComplementoINEConcepto> iterator = beanConceptos.iterator();

                while(iterator.hasNext()) {
                    BeanComplementoINEConcepto partida = iterator.next();
                    sql = "insert into cot_ine (cve_cotizacion,claveEntidad,ambito,idContabilidad) values (?,?,?,?)";
                    PreparedStatement pst = this.conexion.con.prepareStatement(sql);
                    pst.setString(1, partida.getFolioerp());
                    pst.setString(2, partida.getClaveEntidad());
                    pst.setString(3, partida.getAmbito());
                    pst.setInt(4, partida.getIdContabilidad());
                    pst.execute();
                }
            }

        } catch (Exception ex) {
            log.error("Error al insertar en la tabla cot_ine, el query es: " + sql, ex);
        }
    }

    /**
     * Writes the header tax breakdown into cot_impuestos: retentions first with tipo R, then
     * transfers with tipo T, all under the header ERP folio and the issuer csc. A null impuestos,
     * or a null list, skips that part. Only SQLException is caught.
     */
    public void inserIntoCotImpuestos(BeanCFDI request) {
        String sql = "";

        try {
            BeanComprobanteImpuestos beanimpuesto = request.getBeanComprobante().getImpuestos();
            beanEncabezadoComplemento t = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
            if (beanimpuesto != null) {
                ArrayList<BeanComprobanteImpuestosRetencion> retenciones = beanimpuesto.getRetenciones();
                PreparedStatement pst;
                Iterator iterator;
                if (retenciones != null) {
                    BeanComprobanteImpuestosRetencion impret;
                    // The update clause executes each statement after its parameters are bound.
                    // The raw iterator variable is reused for the transfer loop below.
                    for(iterator = retenciones.iterator(); iterator.hasNext(); pst.execute()) {
                        impret = (BeanComprobanteImpuestosRetencion)iterator.next();
                        sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
                        pst = this.conexion.con.prepareStatement(sql);
                        pst.setString(1, t.getFolioErp());
                        pst.setString(2, "R");
                        pst.setString(3, impret.getImpuesto());
                        // Rate and amount become text through concatenation with an empty string,
                        // so the column receives their string form.
                        pst.setString(4, impret.getTasa() + "");
                        pst.setString(5, impret.getImporte() + "");
                        pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
                    }
                }

                ArrayList<BeanComprobanteImpuestosTraslado> traslados = beanimpuesto.getTraslados();
                if (traslados != null) {
                    BeanComprobanteImpuestosTraslado imptra;
                    for(iterator = traslados.iterator(); iterator.hasNext(); pst.execute()) {
                        imptra = (BeanComprobanteImpuestosTraslado)iterator.next();
                        sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
                        pst = this.conexion.con.prepareStatement(sql);
                        pst.setString(1, t.getFolioErp());
                        pst.setString(2, "T");
                        pst.setString(3, imptra.getImpuesto());
                        pst.setString(4, imptra.getTasa() + "");
                        pst.setString(5, imptra.getImporte() + "");
                        pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
                    }
                }
            }

        } catch (SQLException ex) {
            log.error("Error al insertar en la tabla cot_impuestos, el query es: " + sql, ex);
        }
    }

    /**
     * Records each related CFDI UUID in cot_cfdirelacionado under the header ERP folio. Nothing is
     * written when the related block is null or its list is empty.
     */
    public void insetIntoCotCfdirelacionado(BeanCFDI request) {
        String sql = "";

        try {
            beanEncabezadoComplemento t = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
            if (request.getBeanComprobante().getCfdirelacionados() != null) {
                BeanCfdiRelacionados beanrelacionados = request.getBeanComprobante().getCfdirelacionados();
                ArrayList cfdirel = beanrelacionados.getCfdiRElacionados();
                if (cfdirel.size() > 0) {
                    PreparedStatement pst;
                    // Each element is cast to String, so the list must hold UUID strings. Any
                    // other type throws ClassCastException, which is logged together with the
                    // statement text.
                    for(Iterator interator = cfdirel.iterator(); interator.hasNext(); pst.execute()) {
                        sql = "insert into cot_cfdirelacionado (folioerp,uuid) values (?,?)";
                        pst = this.conexion.con.prepareStatement(sql);
                        pst.setString(1, t.getFolioErp());
                        pst.setString(2, (String)interator.next());
                    }
                }
            }

        } catch (Exception ex) {
            log.error("Error al insertar en la tabla cot_cfdirelacionado, el query es: " + sql, ex);
        }
    }

}
