/*
 * Persists one stamped CFDI request (a `BeanCFDI`) and its parts into relational tables over a
 * JDBC connection held in `conexion`. The caller first hands over the connection through
 * `Insertador(Conexion)`, then calls the per-table methods. Each of those reads the request beans
 * and binds values by position into one or more prepared inserts or updates. Header, detail, tax,
 * related-document and payment rows are linked by the ERP folio taken from the header complement
 * (`cve_cotizacion` or `folioerp`), and most also carry the emitter's `csc`. Most methods catch
 * and log their own failures, so one table failing does not stop the caller from filling the
 * others. No method here commits, rolls back or closes the connection.
 */
package mx.com.telnomex.datos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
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

public class Insertador {

	/**
	 * Shared by every instance; failures are reported only through this logger, since no method
	 * returns a result or a status to its caller.
	 */
	private static Logger log = LogManager.getLogger();
	
	/**
	 * Connection holder whose `con` every method uses to prepare statements, so it must be set
	 * before any insert or update runs.
	 */
	private Conexion conexion;
	
	/**
	 * Stores the connection holder and must be called before any other method. While it is unset,
	 * preparing the first statement throws `NullPointerException`, which most methods catch and
	 * log.
	 */
	public void Insertador(Conexion cone){
		conexion = cone;
	}
	
	/**
	 * Sets the stored folio for one series and emitter. If no row matches, nothing changes and no
	 * error is raised. Any failure is logged at warn level together with the query text.
	 */
	public void UpdateFolio(String folio, String serie, int csc_emisor){
		String query = "update folios set folio = ? where serie = ? and cscemisor = ?";
		try {
			PreparedStatement pst = conexion.con.prepareStatement(query);
			pst.setString(1, folio);
			pst.setString(2, serie);
			pst.setInt(3, csc_emisor);
			pst.execute();
		} catch (Exception e) {
			log.warn("Se presentó un error al actualizar el folio: " + e.getMessage() +" (el query ejecutado fue "+query+")", e);
		}
	}

	/**
	 * Records a success status for a document. Status 0 and the message are fixed in the SQL; only
	 * serie, folio and ERP folio are bound.
	 */
	public void InsertEstatus(String serie, String folio, String folioerp){
		try {
			PreparedStatement pst = conexion.con.prepareStatement("insert into conn_estatus (serie, folio, folioerp, estatus, mensaje) values (?, ?, ?, 0, 'Documento sellado exitosamente')");
			pst.setString(1, serie);
			pst.setString(2, folio);
			pst.setString(3, folioerp);
			pst.execute();
		} catch (Exception e) {
			log.warn("Error al guardar estatus del documento: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the main register row for a stamped document. Any exception aborts the whole insert:
	 * a null getter, a non-numeric folio, an unparsable stamp date or a seal shorter than 8
	 * characters. The error is logged, followed by the SQL text that `ObtieneSql.obtenerSQL`
	 * produces for the same request.
	 */
	public void insertIntoCotRegistros(BeanCFDI request){
		try{
			BeanComprobante beanComprobante = request.getBeanComprobante();
			BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobante.getBeanComprobanteEmisor().getExpedidoEn();
			BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
			BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
			// A missing property yields null here, and null is treated like any value other than
			// "N" at parameter 51.
			String guardarFacturaEnBD = request.getEmpresa().getPropiedades().getProperty("guardarFacturaEnBD");
			BEmisor oNEmisor = request.getEmpresa().getEmisor();
			String strFecha = request.getFechaTimbrado();
			beanEncabezadoComplemento beanDatosComplementarios=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			Locale prefPaisMX = new Locale("es", "MX");
			// The fixed pattern gives five decimals and no grouping, so a total of 1234.5 is
			// written as 1234.50000 in the QR text.
			DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
			myFormatterImporte.applyPattern("#0.00000");	
			String version=request.getBeanComprobante().getVersion();
			String qrcode;
			// Version "3.3" builds a full verification link from the UUID, both RFCs, the
			// formatted total and the last 8 characters of the CFD seal. For example, a seal 344
			// characters long contributes characters 336 through 343. Every other version gets
			// only a query string with the UUID last. A null version throws here and aborts the
			// insert.
			if(version.equals("3.3")){
					int longitudSello=request.getSelloCFD().length();
					qrcode="https://verificacfdi.facturaelectronica.sat.gob.mx/default.aspx?id="+request.getUUID()+"&re="+oNEmisor.getRfc()+"&rr="+beanComprobanteReceptor.getRfc()+"&tt="+myFormatterImporte.format(beanComprobante.getTotal())+"&fe="+request.getSelloCFD().substring(longitudSello-8);
			}else{
				qrcode="?re="+oNEmisor.getRfc()+"&rr="+beanComprobanteReceptor.getRfc()+"&tt="+myFormatterImporte.format(beanComprobante.getTotal())+"&id="+request.getUUID();
			}
			// The stamp date must match `yyyy-MM-dd'T'HH:mm:ss`. A parse failure is only logged
			// and leaves `fecha` null, so the insert then fails at parameter 53, where `getTime`
			// is called.
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date fecha = null;
			try {
				fecha = formatoDelTexto.parse(strFecha);
			} catch (Exception ex) {
				log.warn(ex);
			}
			// The file name joins the emitter RFC, "_CFDI_", serie and folio with no separator,
			// "_", and the first 10 characters of the stamp date with the hyphens removed. For
			// example, RFC AAA010101AAA, serie A and folio 15 give
			// AAA010101AAA_CFDI_A15_yyyyMMdd.xml. The stamp date must be at least 10 characters
			// long.
			String nombreArchivoXML = oNEmisor.getRfc()+"_CFDI_" +beanComprobante.getSerie() +beanComprobante.getFolio() +"_" +request.getFechaTimbrado().substring(0,10).replace("-","")+".xml";
			// 58 placeholders, with the literals '1', 'N' and 'N' for `estado`, `cancelado` and
			// `enviado` between placeholders 45 and 46. Adding or removing a column means
			// renumbering every later `set` call.
			String sql="insert into cot_registros (serie,folio,fecha,formadepago,nocertificado,subtotal,total,tipodecomprobante,emisorrfc,emisornombre,"+
					   " emisorcalle, emisornoexterior,emisornointerior,emisorcolonia,emisorlocalidad,emisorreferencia,emisormunicipio,emisorestado,emisorpais,emisorcodigopostal,"+
					   "expedidocalle,expedidonoexterior,expedidonointerior,expedidocolonia,expedidolocalidad,expedidoreferencia,expedidomunicipio,expedidoestado,expedidopais,"+
					   "expedidocodigopostal,receptorrfc,receptornombre,receptorcalle,receptornoexterior,receptornointerior,receptorcolonia,receptorlocalidad,receptormunicipio,"+
					   "receptorestado,receptorpais,receptorcodigopostal,cve_cotizacion,cadenaoriginal,sellodigital,xml,estado,cancelado,enviado,uuid,fechatimbrado,nocertificadosat,sellosat,"+
					   "numerocliente,xml_doc,moneda,date,tipocomprobantedesc,qrcode,cscemisor,rfcprovccertif,version) values ( "+
					   "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'1','N','N',?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pst=conexion.con.prepareStatement(sql);
			pst.setString(1, beanComprobante.getSerie());
			// The folio is stored as an integer, so a folio such as "A15" throws
			// `NumberFormatException` and aborts the insert.
			pst.setInt(2,Integer.parseInt(beanComprobante.getFolio()));
			pst.setString(3, beanComprobante.getFecha());
			pst.setString(4, beanComprobante.getFormaDePago());
			pst.setString(5, beanComprobante.getNoCertificado());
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
			// Each `substring(0, min(n, length))` cuts a value to its column width: a
			// 120-character street keeps its first 100 characters, and shorter values pass
			// unchanged. A null field throws and aborts the insert. Widths are 100 for the street
			// through locality, 30 for reference through country, and 5 for the postal code.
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
			// The receptor RFC is bound whole, while its name and address are cut. The name and
			// street are cut to 100, the house numbers to 10, locality through country to 30, and
			// the postal code to 5.
			pst.setString(31, beanComprobanteReceptor.getRfc());
			pst.setString(32, beanComprobanteReceptor.getNombre().substring(0, Math.min(100, beanComprobanteReceptor.getNombre().length())));
			pst.setString(33, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
			pst.setString(34, domicilio.getNoExterior().substring(0, Math.min(10, domicilio.getNoExterior().length())));
			pst.setString(35, domicilio.getNoInterior().substring(0, Math.min(10, domicilio.getNoInterior().length())));
			pst.setString(36, domicilio.getColonia().substring(0, Math.min(100, domicilio.getColonia().length())));
			pst.setString(37, domicilio.getLocalidad().substring(0, Math.min(30, domicilio.getLocalidad().length())));
			pst.setString(38, domicilio.getMunicipio().substring(0, Math.min(30, domicilio.getMunicipio().length())));
			pst.setString(39, domicilio.getEstado().substring(0, Math.min(30, domicilio.getEstado().length())));
			pst.setString(40, domicilio.getPais().substring(0, Math.min(30, domicilio.getPais().length())));
			pst.setString(41, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
			// The ERP folio becomes `cve_cotizacion`, the same key that `insertIntoCotizaciones`
			// writes, which ties the two rows together.
			pst.setString(42, beanDatosComplementarios.getFolioErp());
			pst.setString(43, request.getCadenaOriginalTFD());
			pst.setString(44,request.getSelloCFD());
			pst.setString(45, nombreArchivoXML);
			pst.setString(46, request.getUUID());
			pst.setString(47, request.getFechaTimbrado());
			pst.setString(48, request.getNoCertificadoSAT());
			pst.setString(49, request.getSelloSAT());
			pst.setString(50, beanDatosComplementarios.getNumCliente());
			// When the property is "N" in any letter case, `xml_doc` is stored as null; every
			// other value, including a missing property, stores the XML string.
			pst.setString(51, "N".equalsIgnoreCase(guardarFacturaEnBD) ? null : beanDatosComplementarios.getXMLString());
			// A null currency becomes empty, then it is trimmed and cut to 3 characters: " MXN "
			// becomes "MXN", and empty stays empty.
			String moneda = beanComprobante.getMoneda() != null ? beanComprobante.getMoneda().trim() : "";
			pst.setString(52, moneda.substring(0, Math.min(3, moneda.length())));
			// Stored as milliseconds since the epoch, taken from the stamp date parsed above.
			pst.setLong(53, fecha.getTime());
			pst.setString(54, beanDatosComplementarios.getTipoDocumento());
			pst.setString(55,qrcode);
			pst.setInt(56, oNEmisor.getCsc());
			pst.setString(57, request.getRfcprovcertif());
			// The version here comes from the request itself, not from the comprobante version
			// that chose the QR format.
			pst.setString(58, request.getVersion());
			pst.execute();
		}
		catch(Exception ex){
			log.error("Error al insertar en la tabla cot_registros ", ex);
			ObtieneSql osql = new ObtieneSql();
			String sql = osql.obtenerSQL(request);
			log.info("El SQL que se intentó ejecutar fue "+ sql);
		}	
	}

	/**
	 * Writes the summary row, with tax totals and rates derived from the comprobante taxes and the
	 * emitter regimes joined into text. Any exception aborts the insert and is only logged.
	 */
	public void insertIntoCotizaciones(BeanCFDI request){

		try{
			beanEncabezadoComplemento beanDatosComplementarios=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			BeanComprobante beanComprobante=request.getBeanComprobante();
			BeanComprobanteImpuestos impuestos=request.getBeanComprobante().getImpuestos();					
			BeanComprobanteEmisor beanComprobanteEmisor = request.getBeanComprobante().getBeanComprobanteEmisor();
			BEmpresa empresa = request.getEmpresa();
			ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobanteEmisor.getRegimenFiscal();
			// The regime iterator is created here but consumed only after the tax loops; a null
			// regime list throws at this point and aborts the insert.
			Iterator<BeanComprobanteEmisorRegimenFiscal> iterator2 = regimenesFiscales.iterator();
			double ImporteIva = 0;
			double ImporteRetencion = 0;
			double PorcentajeIva = 0;
			double PorcentajeIeps = 0;
			double ImporteIeps = 0;
			double retencionisr = 0;
			String RegimenFiscal = "";
			// Transfers are matched by tax name, ignoring case, and names other than IVA and IEPS
			// are ignored. Amounts are summed, while the rate comes from the last matching entry.
			// For example, IVA amounts 16.0 and 8.0, both at rate "0.16", give `ImporteIva` 24.0
			// and `PorcentajeIva` 0.16. A rate that is not numeric throws and aborts the insert.
			if(impuestos!=null){
				if(impuestos.getTraslados()!=null){
					ArrayList<BeanComprobanteImpuestosTraslado> traslados=impuestos.getTraslados();
					Iterator<BeanComprobanteImpuestosTraslado> iterator=traslados.iterator();
					while(iterator.hasNext()){
						BeanComprobanteImpuestosTraslado next=iterator.next();
						if(next.getImpuesto().equalsIgnoreCase("IVA")){
							ImporteIva += next.getImporte();
							PorcentajeIva=Double.parseDouble(next.getTasa())	;	
						}
						if(next.getImpuesto().equalsIgnoreCase("IEPS")){
							PorcentajeIeps=Double.parseDouble(next.getTasa());
							ImporteIeps +=next.getImporte();
						}   					
					}
				}
				// Withheld IVA and ISR are summed separately and other taxes are skipped. No
				// withholding rate is derived here; `pct_retencion` comes from the header
				// complement.
				if(impuestos.getRetenciones()!=null){
					ArrayList<BeanComprobanteImpuestosRetencion> retenciones=impuestos.getRetenciones();
					Iterator<BeanComprobanteImpuestosRetencion> iterator1=retenciones.iterator();
					while(iterator1.hasNext()){
						BeanComprobanteImpuestosRetencion next=iterator1.next();
						if(next.getImpuesto().equalsIgnoreCase("IVA")){
							ImporteRetencion+=next.getImporte();
						}
						if(next.getImpuesto().equalsIgnoreCase("ISR")){
							retencionisr+=next.getImporte();
						}

					}
				}
			}
			// Regimes are joined, each followed by a space: "601" and "603" give "601 603 ", which
			// is trimmed to "601 603" at binding. An empty list, or only blank regimes, gives "NO
			// APLICA".
			while (iterator2.hasNext()) {
				RegimenFiscal += iterator2.next().getRegimen()+" ";
			}
			if (RegimenFiscal.trim().isEmpty()){
				RegimenFiscal = "NO APLICA";
			}
			// 42 columns against 41 placeholders, since `ind_cotizacioncerrada` is fixed at 'S'.
			// Binding is purely positional: the payment method lands in `nooperacion`, and the
			// IEPS rate and amount in `importeutilizado` and `importedevolucion`.
			String sql = "insert into cotizaciones (cve_cotizacion,cve_cliente,imp_total,imp_tc,ind_cotizacioncerrada,letras,imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,condpago,serie,folio,nooperacion,importeutilizado,importedevolucion,clavepemex,es,nota,formato,addenda,leyenda,observaciones,saldo,regimenfiscal,lugarexpedicion,numctapago,foliofiscalorig,seriefoliofiscalorig,fechafoliofiscalorig,montofoliofiscalorig,retencionisr,cscemisor,descuento,motivoDescuento,idContabilidad,tipoComite,tipoProceso,tiporelacion,primpuesto,NumRegIdTrib)";
			sql+=" values (?,?,?,?,'S',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			PreparedStatement pst = conexion.con.prepareStatement(sql);
			pst.setString(1, beanDatosComplementarios.getFolioErp());
			pst.setString(2, beanDatosComplementarios.getNumCliente());
			pst.setBigDecimal(3, beanComprobante.getTotal());
			pst.setDouble(4, beanComprobante.getTipoCambio());
			// The amount in words is cut to 100 characters, and a null value aborts the insert.
			pst.setString(5, beanDatosComplementarios.getImporteTotalEnLetras().substring(0, Math.min(100, beanDatosComplementarios.getImporteTotalEnLetras().length())));
			pst.setDouble(6, beanComprobante.getSubTotal());
			pst.setDouble(7, ImporteIva);
			pst.setDouble(8, ImporteRetencion);
			pst.setDouble(9, PorcentajeIva);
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
			pst.setInt(33, empresa.getEmisor().getCsc());
			pst.setDouble(34, beanComprobante.getDescuento());
			pst.setString(35, beanComprobante.getMotivoDescuento());
			pst.setInt(36, beanDatosComplementarios.getIdContabilidad());
			pst.setString(37, beanDatosComplementarios.getTipoComite());
			pst.setString(38, beanDatosComplementarios.getTipoProceso());
			// `tiporelacion` is null when the comprobante has no related-CFDI node.
			if(request.getBeanComprobante().getCfdirelacionados()!=null){
				pst.setString(39, request.getBeanComprobante().getCfdirelacionados().getTipoRelacion());	
			}else{
				pst.setString(39,null);
			}
			pst.setString(40, beanComprobante.getPrimpuesto());
			pst.setString(41, request.getBeanComprobante().getBeanComprobanteReceptor().getNumregidtrib());
			pst.execute();
		}
		catch(Exception ex){ 
			log.error("Error al insertar en la tabla cotizaciones ", ex);
		}
	}

	/**
	 * Writes one detail row per concept and then that concept's tax and third-party child rows.
	 * `i` is the 1-based concept position; it is stored as `cve_csc` and reused as `id_detalle`
	 * for the children.
	 */
	public void insertIntoDetalleCotizacion(BeanCFDI request){
		String sql = "";
		try {
			ArrayList<BeanComprobanteConcepto> beanConceptos=request.getBeanComprobante().getBeanConceptos();
			Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();    
			int i = 0;
			while(iterator.hasNext()){
				i++;
				BeanComprobanteConcepto partida=iterator.next();
				// The concept complement must be a `beanConceptoComplemento`, otherwise the cast
				// throws and the remaining concepts are not processed.
				beanConceptoComplemento complemento=(beanConceptoComplemento)partida.getConceptoComplementario().getComplemento();	
				ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera=partida.getInformacionAduanera();
				String Pedimento="";
				String FechaPedimento="";
				String Aduana="";
				// Customs values are joined with no separator: pedimentos "X" and "Y" become "XY",
				// and a null part adds the text "null". Each joined value is trimmed at binding,
				// and concepts without customs data store empty strings.
				if(informacionAduanera!=null){
					Iterator<BeanComprobanteConceptoInformacionAduanera> iterator1=informacionAduanera.iterator();
					while(iterator1.hasNext()){
						BeanComprobanteConceptoInformacionAduanera next=iterator1.next();
						Pedimento +=next.getPedimento()+"";
						FechaPedimento +=next.getFechaPedimento()+"";
						Aduana +=next.getAduana()+"";
					}
				}
				// 38 placeholders, one per column. Parameters 14, 15, 18 and 21 receive fixed
				// literals instead of request data.
				sql = "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,imp_partida,des_comentarios_partida,des_beneficios,des_unidadmedida,st1,stotal,imp_pu,posicion,estacion,sic,pemex,rfc," +
						"numtarjeta,placas,fechahora,txr,litros,pct_ieps,ieps,iva,noidentificacion,ia_documentoaduana,ia_fecha_expedicion,ia_aduana,pct_iva,cscemisor,num_cuenta_predial,identificador,complementoieps,claveprodserv,claveunidad,cve_csc,descto,preciopubpdf) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";				
				PreparedStatement pst=conexion.con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				pst.setString(1, complemento.getFolioERP());
				pst.setString(2, complemento.getCodigo());
				pst.setDouble(3, partida.getCantidad());
				pst.setDouble(4, partida.getValorUnitario());
				pst.setDouble(5, partida.getImporte());
				// The description and the line note are cut to 100 characters; a null in either
				// throws and ends the loop for all remaining concepts.
				pst.setString(6, partida.getDescripcion().substring(0, Math.min(100, partida.getDescripcion().length())));
				pst.setString(7,complemento.getNotaL().substring(0, Math.min(100, complemento.getNotaL().length())));
				pst.setString(8, partida.getUnidad());
				// The line amount is bound both to `imp_partida` and to `st1`, and the unit value
				// both to `precio_publico` and to `imp_pu`.
				pst.setDouble(9, partida.getImporte());
				pst.setDouble(10, complemento.getImporteTotal());
				pst.setDouble(11, partida.getValorUnitario());
				pst.setInt(12,complemento.getPosicion());
				pst.setString(13,complemento.getClaveEstacion());
				pst.setString(14,"SIIC");
				pst.setString(15,"PEMEX");
				pst.setString(16,complemento.getRFC());
				pst.setString(17,complemento.getNumTarjeta());
				pst.setString(18,"PLACAS");
				pst.setString(19,complemento.getFechaHora());
				pst.setString(20,complemento.getFolioOperacion());
				pst.setString(21,"LITROS");
				pst.setDouble(22,complemento.getPctIEPS());
				pst.setDouble(23,complemento.getIEPS());
				pst.setDouble(24,complemento.getIVA());
				pst.setString(25, partida.getNoIdentificacion());
				pst.setString(26, Pedimento.trim());
				pst.setString(27, FechaPedimento.trim());
				pst.setString(28, Aduana.trim());
				pst.setDouble(29,complemento.getPctIVA());
				pst.setInt(30, request.getEmpresa().getEmisor().getCsc());
				// Concepts without a property account store an empty string rather than null.
				pst.setString(31, partida.getCuentaPredial()!=null ? partida.getCuentaPredial().getNumero() : "");				
				pst.setString(32, complemento.getIdentificador());
				pst.setString(33, complemento.getComplementoIeps());
				pst.setString(34, partida.getClaveprodserv());
				pst.setString(35,partida.getClaveunidad());
				pst.setInt(36,i);
				pst.setDouble(37,partida.getDescuento());
				pst.setString(38,complemento.getPrecioPublico()+"");
				pst.execute();
				// The generated key is only checked for existence and its value is not read. If
				// the driver returns no key row, this concept's tax and third-party rows are
				// skipped.
				ResultSet rs=pst.getGeneratedKeys();
				boolean insertado=rs.next();
				rs.close();
				pst.close();
				if(insertado){
					// Los impuestos y terceros de la partida se ligan por su posición (cve_csc)
					int id_detalle=i;
					// Writes one row per transfer with tipo "T". Base and amount become text
					// through concatenation, so a base of 100.0 is stored as "100.0".
					ArrayList<BeanComprobanteImpuestosTraslado> impuestodet=partida.getImpuestosconceptotraslado();
					if(impuestodet!=null){
						Iterator<BeanComprobanteImpuestosTraslado> iterator1=impuestodet.iterator();
						while(iterator1.hasNext()){
							BeanComprobanteImpuestosTraslado next=iterator1.next();
							String sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
							PreparedStatement pst_imp = conexion.con.prepareStatement(sel_det);
							pst_imp.setInt(1, id_detalle);
							pst_imp.setString(2, next.getBase()+"");
							pst_imp.setString(3,next.getImpuesto());
							pst_imp.setString(4, next.getTasa());
							pst_imp.setString(5, next.getTipofactor());
							pst_imp.setString(6, next.getImporte()+"");
							pst_imp.setString(7, "T");
							pst_imp.setString(8, complemento.getFolioERP());
							pst_imp.execute();
						}
					}
					// Withholdings use the same table and binding as transfers, but with tipo "R".
					ArrayList<BeanComprobanteImpuestosRetencion> impuestodet_ret=partida.getImpuestosconceptoretencion();
					if(impuestodet_ret!=null){
						Iterator<BeanComprobanteImpuestosRetencion> iterator1=impuestodet_ret.iterator();
						while(iterator1.hasNext()){
							BeanComprobanteImpuestosRetencion next=iterator1.next();
							String sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
							PreparedStatement pst_imp = conexion.con.prepareStatement(sel_det);
							pst_imp.setInt(1, id_detalle);
							pst_imp.setString(2, next.getBase()+"");
							pst_imp.setString(3,next.getImpuesto());
							pst_imp.setString(4, next.getTasa());
							pst_imp.setString(5, next.getTipofactor());
							pst_imp.setString(6, next.getImporte()+"");
							pst_imp.setString(7, "R");
							pst_imp.setString(8, complemento.getFolioERP());
							pst_imp.execute();
						}
					}
					PorCuentadeTerceros compTerceros=partida.getComplementoTerceros();
					if(compTerceros!=null){
						// A third-party complement without fiscal information throws when the
						// address fields are read, which ends processing of the remaining
						// concepts.
						PorCuentadeTerceros.InformacionFiscalTercero infoFiscal=compTerceros.getInformacionFiscalTercero();
						String sel_det_comTerceros = "insert into detalle_cot_terceros"
								+ "(id_detalle,rfc,nombre,calle,noexterior,nointerior,colonia,referencia,localidad,municipio,estado,pais,cp,folioerp ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						PreparedStatement pst_compTerceros = conexion.con.prepareStatement(sel_det_comTerceros,Statement.RETURN_GENERATED_KEYS);
											
						pst_compTerceros.setInt(1, id_detalle);
						pst_compTerceros.setString(2,compTerceros.getRfc());
						pst_compTerceros.setString(3,compTerceros.getNombre());
						pst_compTerceros.setString(4,infoFiscal.getCalle());
						pst_compTerceros.setString(5,infoFiscal.getNoExterior());
						pst_compTerceros.setString(6,infoFiscal.getNoInterior());
						pst_compTerceros.setString(7,infoFiscal.getColonia());
						pst_compTerceros.setString(8,infoFiscal.getReferencia());
						pst_compTerceros.setString(9,infoFiscal.getLocalidad());
						pst_compTerceros.setString(10,infoFiscal.getMunicipio());
						pst_compTerceros.setString(11,infoFiscal.getEstado());
						pst_compTerceros.setString(12,infoFiscal.getPais());
						pst_compTerceros.setString(13,infoFiscal.getCodigoPostal());
						pst_compTerceros.setString(14, complemento.getFolioERP());
						// A failed third-party insert is logged and its tax rows are skipped, so
						// none is linked to a missing record; the next concept goes on.
						try{
						pst_compTerceros.execute();
						}catch(SQLException ex){
							log.error("Error al insertar en la tabla detalle_cot_terceros ", ex);
							pst_compTerceros.close();
							continue;
						}
						ResultSet rsc=pst_compTerceros.getGeneratedKeys();
						// Stays 0 when the driver returns no generated key, and the third-party
						// tax rows below are then written with id 0.
						int id_terceros=0;
						if(rsc!=null&&rsc.next()){
						     id_terceros=rsc.getInt(1);
						}
						pst_compTerceros.close();
						// The Impuestos and Traslados nodes are optional; without them no
						// transfer rows are written.
						if(compTerceros.getImpuestos()!=null&&compTerceros.getImpuestos().getTraslados()!=null){
						Iterator<PorCuentadeTerceros.Impuestos.Traslados.Traslado> impComTra=compTerceros.getImpuestos().getTraslados().getTraslado().iterator();
						while(impComTra.hasNext()){
							PorCuentadeTerceros.Impuestos.Traslados.Traslado imp_t=impComTra.next();
							String sel_det_com = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
							PreparedStatement pst_imp_com = conexion.con.prepareStatement(sel_det_com);
							pst_imp_com.setInt(1, id_terceros);
							pst_imp_com.setString(2, "T");
							// `toString` on a null rate, tax or amount throws. This loop has no
							// inner try, so such a failure ends the whole method through the outer
							// catch.
							pst_imp_com.setString(3, imp_t.getTasa().toString());
							pst_imp_com.setString(4, imp_t.getImpuesto().toString());
							pst_imp_com.setString(5, imp_t.getImporte().toString());
							pst_imp_com.execute();
						}
						}
						// Withholdings are optional and a missing node writes none. A failure
						// here is logged, and the concept is kept.
						try{
						if(compTerceros.getImpuestos()!=null&&compTerceros.getImpuestos().getRetenciones()!=null){
						Iterator<PorCuentadeTerceros.Impuestos.Retenciones.Retencion> impComRet=compTerceros.getImpuestos().getRetenciones().getRetencion().iterator();
						while(impComRet.hasNext()){
							PorCuentadeTerceros.Impuestos.Retenciones.Retencion imp_r=impComRet.next();
							String sel_det_com_r = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
							PreparedStatement pst_imp_com_r = conexion.con.prepareStatement(sel_det_com_r);
							pst_imp_com_r.setInt(1, id_terceros);
							pst_imp_com_r.setString(2, "R");
							// Third-party withholdings are always stored with the rate "0.00",
							// whatever the source node holds.
							pst_imp_com_r.setString(3, "0.00");
							pst_imp_com_r.setString(4, imp_r.getImpuesto().toString());
							pst_imp_com_r.setString(5, imp_r.getImporte().toString());
							pst_imp_com_r.execute();
						}
						}
						}catch(Exception ex){
							log.error("Error al insertar las retenciones del complemento de terceros ", ex);
						}
                    }
				}
			}
		}
		catch(Exception ex){
			// Logs the last detail SQL text. Concepts after the failing one are not processed, and
			// this method does not undo rows it already executed.
			log.error("Error al insertar en la tabla detalle_cotizacion, el query es: "+sql, ex);
		}
	}

	/**
	 * Updates the receptor row keyed by `csc` (the customer number cut to 20 characters) and
	 * inserts it when no row matched. Any failure is only logged.
	 */
	public void actualizaCliente(BeanCFDI request){
		try{
			BeanComprobanteReceptor beanComprobanteReceptor=request.getBeanComprobante().getBeanComprobanteReceptor();
			BeanComprobanteReceptorDomicilio domicilio=beanComprobanteReceptor.getDomicilio();
			beanEncabezadoComplemento beanDatosComplementarios=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			// Actualiza el receptor y, si no existe, lo inserta
			String sql = "update receptores set rfc=?,nombre=?,calle=?,numexterior=?,numinterior=?,colonia=?,localidad=?,municipio=?,estado=?,pais=?,cp=?,contacto=?,email=?,usocfdi=? where csc = ?";
			// Relies on SQL Server's `@@ROWCOUNT`, so the insert runs only when the update touched
			// zero rows. The batch is prepared as one statement with 30 parameters: 1 to 15 feed
			// the update, with 15 as its key, and 16 to 30 feed the insert in the same column
			// order.
			sql += "\nIF @@ROWCOUNT=0\n"; 			
			sql += "insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,estado,pais,cp,contacto,email,usocfdi,csc)" +
			" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pst=conexion.con.prepareStatement(sql);
			// Widths are RFC 13, name 150, street 100, numbers 20, colony through country 50,
			// postal code 5, contact 100 and email 200. Both halves must use the same cuts so the
			// inserted row matches what an update would store. A null value aborts the batch.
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
			pst.setString(12, beanDatosComplementarios.getContacto().substring(0, Math.min(100, beanDatosComplementarios.getContacto().length())));
			pst.setString(13, beanDatosComplementarios.getEmail().substring(0, Math.min(200, beanDatosComplementarios.getEmail().length())));
			// In the update half only a null use code becomes SQL null, so an empty string is
			// stored as empty. In the insert half, an empty code is also turned into null.
			if(beanComprobanteReceptor.getUsocfdi()!=null){
				pst.setString(14, beanComprobanteReceptor.getUsocfdi());
			}else{
				pst.setString(14,null);	
			}
			pst.setString(15, beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));
			pst.setString(16, beanComprobanteReceptor.getRfc().substring(0, Math.min(13, beanComprobanteReceptor.getRfc().length())));
			pst.setString(17, beanComprobanteReceptor.getNombre().substring(0, Math.min(150, beanComprobanteReceptor.getNombre().length())));
			pst.setString(18, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
			pst.setString(19, domicilio.getNoExterior().substring(0, Math.min(20, domicilio.getNoExterior().length())));
			pst.setString(20, domicilio.getNoInterior().substring(0, Math.min(20, domicilio.getNoInterior().length())));
			pst.setString(21, domicilio.getColonia().substring(0, Math.min(50, domicilio.getColonia().length())));
			pst.setString(22, domicilio.getLocalidad().substring(0, Math.min(50, domicilio.getLocalidad().length())));
			pst.setString(23, domicilio.getMunicipio().substring(0, Math.min(50, domicilio.getMunicipio().length())));
			pst.setString(24, domicilio.getEstado().substring(0, Math.min(50, domicilio.getEstado().length())));
			pst.setString(25, domicilio.getPais().substring(0, Math.min(50, domicilio.getPais().length())));
			pst.setString(26, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
			pst.setString(27, beanDatosComplementarios.getContacto().substring(0, Math.min(100, beanDatosComplementarios.getContacto().length())));
			pst.setString(28, beanDatosComplementarios.getEmail().substring(0, Math.min(200, beanDatosComplementarios.getEmail().length())));
			if(beanComprobanteReceptor.getUsocfdi()!=null && !beanComprobanteReceptor.getUsocfdi().equals("")){
				pst.setString(29, beanComprobanteReceptor.getUsocfdi());
			}else{
				pst.setString(29,null);	
			}
			
			pst.setString(30, beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));
			pst.execute();
		}
		catch(Exception ex){
			log.error("Error al actualizar la tabla receptores, el código de error es:",ex);
		}
	}

	/**
	 * Writes one `cot_ine` row per INE entry, using each entry's own ERP folio rather than the
	 * header's. The INE list must be non-null, otherwise the resulting exception is logged and
	 * nothing is written. An empty list writes nothing.
	 */
	public void insetIntoCotIne(BeanCFDI request){
		String sql = "";
		try{
			ArrayList<BeanComplementoINEConcepto> beanConceptos=request.getBeanComprobante().getBeanIne();
			if(!beanConceptos.isEmpty()){
				Iterator<BeanComplementoINEConcepto> iterator = beanConceptos.iterator();
				while(iterator.hasNext()){
					BeanComplementoINEConcepto partida=iterator.next();
					sql = "insert into cot_ine (cve_cotizacion,claveEntidad,ambito,idContabilidad) values (?,?,?,?)";
					PreparedStatement pst = conexion.con.prepareStatement(sql);
					pst.setString(1, partida.getFolioerp());
					pst.setString(2, partida.getClaveEntidad());
					pst.setString(3,partida.getAmbito());
					pst.setInt(4, partida.getIdContabilidad());
					pst.execute();
				}
			}
		}
		catch(Exception ex){
			log.error("Error al insertar en la tabla cot_ine, el query es: "+sql, ex);
		}
	}
	/**
	 * Writes one row per related UUID, all with the header ERP folio. The raw list is iterated as
	 * strings, so an element of another type throws, and the error is logged after any earlier
	 * rows were already written.
	 */
	public void insetIntoCotCfdirelacionado(BeanCFDI request){
		String sql = "";
		try{
 			beanEncabezadoComplemento t=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			if(request.getBeanComprobante().getCfdirelacionados()!=null){
				BeanCfdiRelacionados beanrelacionados = request.getBeanComprobante().getCfdirelacionados();
				ArrayList cfdirel=beanrelacionados.getCfdiRElacionados();
				if(cfdirel.size()>0){
					Iterator<String> interator = cfdirel.iterator();
					while(interator.hasNext()){
						sql = "insert into cot_cfdirelacionado (folioerp,uuid) values (?,?)";
						PreparedStatement pst = conexion.con.prepareStatement(sql);
						pst.setString(1, t.getFolioErp());
						pst.setString(2, interator.next());
						pst.execute();
						}
				}
			}
		}
		catch(Exception ex){
			log.error("Error al insertar en la tabla cot_ine, el query es: "+sql, ex);
		}
	}

	/**
	 * Writes withholdings first, as "R", and then transfers, as "T", each with the header ERP
	 * folio and the emitter csc. Only `SQLException` is caught here; other exceptions, such as a
	 * null header complement, emitter or tax name, propagate to the caller.
	 */
	public void inserIntoCotImpuestos(BeanCFDI request){
		String sql = "";
		try{
			BeanComprobanteImpuestos beanimpuesto=request.getBeanComprobante().getImpuestos();
			beanEncabezadoComplemento t=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			if(beanimpuesto!=null){
				ArrayList<BeanComprobanteImpuestosRetencion> retenciones=beanimpuesto.getRetenciones();
				if(retenciones!=null){
					Iterator<BeanComprobanteImpuestosRetencion> iterator = retenciones.iterator();
					while(iterator.hasNext()){
						BeanComprobanteImpuestosRetencion impret=iterator.next();
						sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
						PreparedStatement pst = conexion.con.prepareStatement(sql);
						pst.setString(1, t.getFolioErp());
						pst.setString(2, "R");
						pst.setString(3,impret.getImpuesto());
						// The rate and amount are stored as text through concatenation, so a null
						// value is stored as the text "null".
						pst.setString(4, impret.getTasa()+"");
						pst.setString(5, impret.getImporte()+"");
						pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
						pst.execute();
					}
				}
				ArrayList<BeanComprobanteImpuestosTraslado> traslados=beanimpuesto.getTraslados();
				if(traslados!=null){
					Iterator<BeanComprobanteImpuestosTraslado> iteratort = traslados.iterator();
					while(iteratort.hasNext()){
						BeanComprobanteImpuestosTraslado imptra=iteratort.next();
						sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
						PreparedStatement pst = conexion.con.prepareStatement(sql);
						pst.setString(1, t.getFolioErp());
						pst.setString(2, "T");
						pst.setString(3,imptra.getImpuesto());
						pst.setString(4, imptra.getTasa()+"");
						pst.setString(5, imptra.getImporte()+"");
						pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
						pst.execute();					
					}				
				}
			}
		}
		catch(SQLException ex){
			log.error("Error al insertar en la tabla cot_impuestos, el query es: "+sql, ex);
		}
	}

	/**
	 * Writes the payment header and one row per related document, all with the header ERP folio; a
	 * request without a payment complement writes nothing. The two lines reading the beans sit
	 * outside any try, so their failures reach the caller.
	 */
	public void insetIntoCotPagos(BeanCFDI request){
		String sqlpago = "";
		BeanComplementoPago beanComppagos=request.getComplemtoPago();
		beanEncabezadoComplemento beanDatosComplementarios=(beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
		if (beanComppagos!=null){
				// The header insert has its own guard: if it fails, the error is logged and the
				// related documents are still attempted.
				try{
					sqlpago = "insert into cot_pagos (fechapago, formadepagop, Monedap, tipocambiop, monto, numoperacion, rfcemisorctaord, nombancoordext, " +
							"ctaordenante, rfcemisorctaben, ctabeneficiario, tipocadpago, certpago, cadpago, sellopago, folioerp) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					PreparedStatement pstp = conexion.con.prepareStatement(sqlpago);
					pstp.setString(1, beanComppagos.getFechaPago());
					pstp.setString(2, beanComppagos.getFormaDePagoP());
					pstp.setString(3, beanComppagos.getMonedaP());
					pstp.setString(4, beanComppagos.getTipoCambioP());
					pstp.setString(5, beanComppagos.getMonto());
					pstp.setString(6, beanComppagos.getNumOperacion());
					pstp.setString(7, beanComppagos.getRfcEmisorCtaOrd());
					pstp.setString(8, beanComppagos.getNomBancoOrdExt());
					pstp.setString(9, beanComppagos.getCtaOrdenante());
					pstp.setString(10, beanComppagos.getRfcEmisorCtaBen());
					pstp.setString(11, beanComppagos.getCtaBeneficiario());
					pstp.setString(12, beanComppagos.getTipoCadPago());
					pstp.setString(13, beanComppagos.getCertPago());
					pstp.setString(14, beanComppagos.getCadPago());
					pstp.setString(15, beanComppagos.getSelloPago());
					pstp.setString(16, beanDatosComplementarios.getFolioErp());
					pstp.execute();
					
				}catch(Exception ex){
					log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: "+sqlpago, ex);
				}
				// The related-document list must be non-null; it is read outside any try, so a
				// null list throws to the caller.
				ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados=beanComppagos.getComplementoPagoRelacionados();
				Iterator<BeanComplementoPagoRelacionados> iterator=complementoPagoRelacionados.iterator();
				while(iterator.hasNext()){
					BeanComplementoPagoRelacionados parrel=iterator.next();
					String sqlre = "";
					// Each related document has its own guard, so one failed insert is logged and
					// the loop continues with the next. All values are bound as the strings
					// supplied.
					try{
						sqlre = "insert into cot_pagos_doctorelacionados(iddocumento,serie, folio, monedadr, tipocambiodr, metododepagodr, numparcialidad, impsaldoant, imppagado, impsaldoinsoluto, folioerp) values (?,?,?,?,?,?,?,?,?,?,?)";
						PreparedStatement pst = conexion.con.prepareStatement(sqlre);
						pst.setString(1, parrel.getIdDocumento());
						pst.setString(2, parrel.getSerie());
						pst.setString(3, parrel.getFolio());
						pst.setString(4, parrel.getMonedaDR());
						pst.setString(5, parrel.getTipoCambioDR());
						pst.setString(6, parrel.getMetodoDePagoDR());
						pst.setString(7, parrel.getNumParcialidad());
						pst.setString(8, parrel.getImpSaldoAnt());
						pst.setString(9, parrel.getImpPagado());
						pst.setString(10, parrel.getImpSaldoInsoluto());
						pst.setString(11, beanDatosComplementarios.getFolioErp());
 						pst.execute();
 					}
					catch(Exception ex){
						log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: "+sqlre, ex);
					}
				}
			 
		}
	 
	}
}
