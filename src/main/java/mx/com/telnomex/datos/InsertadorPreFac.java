/*
 * Writes one CFDI request, held in the BeanCFDI bean graph, into a set of relational tables: the
 * folio counter, the document status, a header record, a quotation summary with tax totals, line
 * items with their per-concept and third-party taxes, an upsert of the receiver, INE rows, related
 * UUIDs, header-level taxes and the payment complement. Each method reads from the same request
 * and binds values into prepared statements on one Connection, taken from PoolConnection when the
 * instance is built, so all calls on an instance share it. Most tables are tied together by the
 * ERP folio from the beanEncabezadoComplemento header data rather than by generated keys. Most
 * methods catch exceptions and only log them, so a caller sees no failure. Only some methods call
 * commit, and a commit on the shared connection also ends any work still pending from an earlier
 * call.
 */
package mx.com.telnomex.datos;

import java.sql.Connection;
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

public class InsertadorPreFac {
	private static Logger log = LogManager.getLogger();
	/**
	 * One connection is fetched when the object is created and reused by every method. None of the
	 * methods closes it, so its lifetime follows this instance.
	 */
	Connection conn = PoolConnection.getInstance().getConnection();

	/**
	 * Overwrites the stored folio for one series and emitter pair. If no row matches, nothing
	 * changes and no error is raised. A failure is logged together with the query text and is not
	 * rethrown.
	 */
	public void UpdateFolio(String folio, String serie, int csc_emisor) {
		String SQLQuery = "update folios set folio = ? where serie = ? and cscemisor = ?";
		try {
			PreparedStatement st = conn.prepareStatement(SQLQuery);
			st.setString(1, folio);
			st.setString(2, serie);
			st.setInt(3, csc_emisor);
			st.execute();
			// The explicit commit ends the connection's current transaction, so anything left
			// uncommitted by earlier calls on this shared connection is committed here as well.
			conn.commit();
			st.close();
		} catch (Exception e) {
			log.warn("Se presentó un error al actualizar el folio: " + e.getMessage() + " (el query ejecutado fue " + SQLQuery + ")", e);
		}

	}

	/**
	 * Records a status row with the fixed code 0 and a fixed success message written into the SQL
	 * itself. Only the series, folio and ERP folio vary.
	 */
	public void InsertEstatus(String serie, String folio, String folioerp) {
		try {
			PreparedStatement st = conn.prepareStatement("insert into conn_estatus (serie, folio, folioerp, estatus, mensaje) values (?, ?, ?, 0, 'Documento sellado exitosamente')");
			st.setString(1, serie);
			st.setString(2, folio);
			st.setString(3, folioerp);
			st.execute();
			conn.commit();
			st.close();
		} catch (Exception e) {
			log.warn("Error al guardar estatus del documento: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds the cot_registros header row from the comprobante, the emitter, the expedition
	 * address, the receiver and the complementary header data. It executes a single insert and
	 * commits it. Any exception, including a null field or a non-numeric folio, skips the insert,
	 * and the catch logs the SQL text that ObtieneSql returns for the request.
	 */
	public void insertIntoCotRegistros(BeanCFDI request) {
		try {
			BeanComprobante beanComprobante = request.getBeanComprobante();
			BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobante.getBeanComprobanteEmisor().getExpedidoEn();
			BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
			BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
			
			// Read from the company's properties; only the value "N" in any case changes
			// behaviour, at parameter 51.
			String guardarFacturaEnBD = request.getEmpresa().getPropiedades().getProperty("guardarFacturaEnBD");
			BEmisor oNEmisor = request.getEmpresa().getEmisor();
			String strFecha = request.getBeanComprobante().getFecha();
			// The complementary data must be a beanEncabezadoComplemento; any other type throws
			// ClassCastException here and the outer catch logs it.
			beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
			Locale prefPaisMX = new Locale("es", "MX");
			DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
			myFormatterImporte.applyPattern("#0.00000"); 
			// Constant text bound to the qrcode column at parameter 55.
			String qrcode = "Docuento para fines de cotizacion";
            // Expects the comprobante date in the form yyyy-MM-dd'T'HH:mm:ss. The parsed value is
            // used only as epoch milliseconds for the date column.
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date fecha = null;
            try{
            	// If parsing fails, the error is logged and fecha stays null. The getTime call at
            	// parameter 53 then throws, so the outer catch logs the error and no row is
            	// written.
            	fecha = formatoDelTexto.parse(strFecha);
            }catch(Exception ex){
            	log.warn(ex);
            }
			// The name is RFC + "_CFDI_" + serie + folio + "_" + the first ten characters of the
			// date with the dashes removed. For serie "A" and folio "15", a date starting
			// yyyy-MM-dd gives "<RFC>_CFDI_A15_yyyyMMdd.xml". A date shorter than ten characters
			// throws here.
			String nombreArchivoXML = oNEmisor.getRfc() + "_CFDI_" + 
					beanComprobante.getSerie() + beanComprobante.getFolio() + "_" + 
					request.getBeanComprobante().getFecha().substring(0, 10).replace("-", "") + ".xml";
			
			// There are 58 placeholders. The columns estado, cancelado and enviado take the
			// literals '1', 'N' and 'N', so after xml (parameter 45) the numbering continues with
			// uuid at 46 and ends with version at 58.
			String sql = "insert into cot_registros (serie,folio,fecha,formadepago,nocertificado,subtotal,total,tipodecomprobante,emisorrfc,emisornombre, " + 
					"emisorcalle, emisornoexterior,emisornointerior,emisorcolonia,emisorlocalidad,emisorreferencia,emisormunicipio,emisorestado,emisorpais,emisorcodigopostal," + 
					"expedidocalle,expedidonoexterior,expedidonointerior,expedidocolonia,expedidolocalidad,expedidoreferencia,expedidomunicipio,expedidoestado,expedidopais,expedidocodigopostal," + 
					"receptorrfc,receptornombre,receptorcalle,receptornoexterior,receptornointerior,receptorcolonia,receptorlocalidad,receptormunicipio,receptorestado,receptorpais,receptorcodigopostal," + 
					"cve_cotizacion,cadenaoriginal,sellodigital,xml,estado,cancelado,enviado,uuid,fechatimbrado,nocertificadosat,sellosat," + 
					"numerocliente,xml_doc,moneda,date,tipocomprobantedesc,qrcode,cscemisor,rfcprovccertif,version) values ( " +
					"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
					"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'1','N','N',?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pst = conn.prepareStatement(sql);
			
			
			pst.setString(1, beanComprobante.getSerie());
			// The folio is stored as an integer here, although other tables store it as text. A
			// non-numeric folio throws NumberFormatException and nothing is inserted.
			pst.setInt(2, Integer.parseInt(beanComprobante.getFolio()));
			pst.setString(3,  beanComprobante.getFecha());
			pst.setString(4,beanComprobante.getFormaDePago());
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
			
			// Each text field is cut with substring(0, min(limit, length)), which keeps at most
			// limit characters. A 120-character street keeps its first 100, and a 3-character
			// postal code is kept whole. A null field throws here and aborts the insert.
			pst.setString(21, expedidoEn.getCalle().substring(0, Math.min(100, expedidoEn.getCalle().length())));
			pst.setString(22, expedidoEn.getNoExterior().substring(0, Math.min(100, expedidoEn.getNoExterior().length())));
			pst.setString(23, expedidoEn.getNoInterior().substring(0, Math.min(100, expedidoEn.getNoInterior().length())));
			pst.setString(24, expedidoEn.getColonia().substring(0, Math.min(100, expedidoEn.getColonia().length())));
			pst.setString(25, expedidoEn.getLocalidad().substring(0, Math.min(100, expedidoEn.getLocalidad().length())));
			// The reference, municipality, state and country of the expedition address are capped
			// at 30 characters, and the postal code at 5.
			pst.setString(26, expedidoEn.getReferencia().substring(0, Math.min(30, expedidoEn.getReferencia().length())));
			pst.setString(27, expedidoEn.getMunicipio().substring(0, Math.min(30, expedidoEn.getMunicipio().length())));
			pst.setString(28, expedidoEn.getEstado().substring(0, Math.min(30, expedidoEn.getEstado().length())));
			pst.setString(29, expedidoEn.getPais().substring(0, Math.min(30, expedidoEn.getPais().length())));
			pst.setString(30, expedidoEn.getCodigoPostal().substring(0, Math.min(5, expedidoEn.getCodigoPostal().length())));
			
			// The receiver RFC is the one receiver field that is not truncated.
			pst.setString(31, beanComprobanteReceptor.getRfc());
			pst.setString(32, beanComprobanteReceptor.getNombre().substring(0, Math.min(100, beanComprobanteReceptor.getNombre().length())));
			pst.setString(33, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
			// Exterior and interior numbers of the receiver are capped at 10 characters, shorter
			// than the 100 used for the expedition address.
			pst.setString(34, domicilio.getNoExterior().substring(0, Math.min(10, domicilio.getNoExterior().length())));
			pst.setString(35, domicilio.getNoInterior().substring(0, Math.min(10, domicilio.getNoInterior().length())));
			pst.setString(36, domicilio.getColonia().substring(0, Math.min(100, domicilio.getColonia().length())));
			pst.setString(37, domicilio.getLocalidad().substring(0, Math.min(30, domicilio.getLocalidad().length())));
			pst.setString(38, domicilio.getMunicipio().substring(0, Math.min(30, domicilio.getMunicipio().length())));
			pst.setString(39, domicilio.getEstado().substring(0, Math.min(30, domicilio.getEstado().length())));
			pst.setString(40, domicilio.getPais().substring(0, Math.min(30, domicilio.getPais().length())));
			pst.setString(41, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
			
			pst.setString(42, beanDatosComplementarios.getFolioErp());
			// The cadenaoriginal, sellodigital, uuid, fechatimbrado, nocertificadosat, sellosat
			// and rfcprovccertif columns all receive the constant "------", and xml receives the
			// generated file name.
			pst.setString(43, "------");
			pst.setString(44, "------");
			pst.setString(45, nombreArchivoXML);
			pst.setString(46, "------");
			pst.setString(47, "------");
			pst.setString(48, "------");
			pst.setString(49, "------");
			pst.setString(50, beanDatosComplementarios.getNumCliente());
			// The column is null only when the property equals "N" ignoring case. A missing
			// property or any other value stores "------", because equalsIgnoreCase(null) is
			// false.
			pst.setString(51, ("N".equalsIgnoreCase(guardarFacturaEnBD))?null:"------");
			// A null currency becomes an empty string. Otherwise the value is trimmed and capped
			// at 3 characters, so " MXN " is stored as "MXN".
			String moneda = beanComprobante.getMoneda() != null ? beanComprobante.getMoneda().trim() : "";
			pst.setString(52, moneda.substring(0, Math.min(3, moneda.length())) );
			pst.setLong(53, fecha.getTime());
			pst.setString(54, beanDatosComplementarios.getTipoDocumento());
			pst.setString(55, qrcode);
			pst.setInt(56, oNEmisor.getCsc());
			pst.setString(57, "------");
			// The version is converted with String.valueOf, so whatever request.getVersion returns
			// is stored as its text form.
			pst.setString(58, String.valueOf(request.getVersion()));
			
			pst.execute();
			conn.commit();
			pst.close();
		} catch (Exception ex) {
			log.error("Error al insertar en la tabla cot_registros ", ex);
			ObtieneSql osql = new ObtieneSql();
			String sql = osql.obtenerSQL(request);
			// The rebuilt SQL text is logged at info level, after the error itself has been
			// logged.
			log.info("El SQL que se intentó ejecutar fue " + sql);
		}
	}

	/**
	 * Summarises the document in one cotizaciones row. It totals the header's transferred and
	 * withheld taxes by type, joins the emitter's tax regimes, and commits the insert. Any
	 * exception is logged and nothing is inserted.
	 */
	public void insertIntoCotizaciones(BeanCFDI request) {
		try {
			beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
			BeanComprobante beanComprobante = request.getBeanComprobante();
			BeanComprobanteImpuestos impuestos = request.getBeanComprobante().getImpuestos();
			BeanComprobanteEmisor beanComprobanteEmisor = request.getBeanComprobante().getBeanComprobanteEmisor();
			BEmpresa empresa = request.getEmpresa();
			ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobanteEmisor.getRegimenFiscal();
			Iterator<BeanComprobanteEmisorRegimenFiscal> iterator2 = regimenesFiscales.iterator();
			// These accumulators start at zero and stay there when the comprobante has no taxes
			// block or no matching tax.
			double ImporteIva = 0.00;
			double ImporteRetencion = 0.00;
			double PorcentajeIva = 0.00;
			double PorcentajeIeps = 0.00;
			double ImporteIeps = 0.00;
			double retencionisr = 0.00;
			String RegimenFiscal = "";
			if(impuestos!=null){
			
			if(impuestos.getTraslados()!=null){
				ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();
				Iterator<BeanComprobanteImpuestosTraslado> iterator = traslados.iterator();
				while(iterator.hasNext()){
					BeanComprobanteImpuestosTraslado next = iterator.next();
					// A tax counts as IVA when its name is "IVA" ignoring case or its code is
					// exactly "002". IEPS is matched the same way with "003".
					if (next.getImpuesto().equalsIgnoreCase("IVA") || next.getImpuesto().equals("002")){
						ImporteIva += next.getImporte();
						// With several IVA or IEPS transfers the amounts are summed but only the
						// rate of the last one that carries one is kept.
						if (next.getTasa() != null)
							PorcentajeIva = Double.parseDouble(next.getTasa());
					}
					// The IEPS rate is parsed without a null check, and each IEPS transfer
					// overwrites it. For transfers with importe 10.0 at "0.08" and 5.0 at "0.03",
					// ImporteIeps becomes 15.0 and PorcentajeIeps becomes 0.03.
					if (next.getImpuesto().equalsIgnoreCase("IEPS") || next.getImpuesto().equals("003")){
						PorcentajeIeps = Double.parseDouble(next.getTasa());
						ImporteIeps += next.getImporte();
					}
				}
			}
			if(impuestos.getRetenciones()!=null){
				ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
				Iterator<BeanComprobanteImpuestosRetencion> iterator1 = retenciones.iterator();
				while(iterator1.hasNext()){
					BeanComprobanteImpuestosRetencion next = iterator1.next();
					// Withheld IVA ("002") and withheld ISR ("001") are summed separately. Other
					// withheld taxes are ignored.
					if (next.getImpuesto().equalsIgnoreCase("IVA") || next.getImpuesto().equals("002"))
						ImporteRetencion+= next.getImporte();
					
					if(next.getImpuesto().equalsIgnoreCase("ISR") || next.getImpuesto().equals("001"))
						retencionisr+= next.getImporte();
				}
			}
			}
			// Each regime code is appended followed by a space. For regimes "601" and "603" the
			// result is "601 603 ", which becomes "601 603" once trimmed at parameter 25. An empty
			// list yields "NO APLICA". A null list already threw when its iterator was taken.
			while(iterator2.hasNext()){
				RegimenFiscal+=iterator2.next().getRegimen() +" ";
			}
			if(RegimenFiscal.trim().isEmpty()){
				RegimenFiscal = "NO APLICA";
			}
			// The column ind_cotizacioncerrada is fixed to 'S', leaving 42 parameters. Several
			// columns hold values other than their names suggest: condpago gets the forma de pago,
			// nooperacion the metodo de pago, importeutilizado the IEPS rate, importedevolucion
			// the IEPS amount, and observaciones the resumen de cobranza.
			String sql = "insert into cotizaciones (cve_cotizacion,cve_cliente,imp_total,imp_tc,ind_cotizacioncerrada,letras," +
					"imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,condpago,serie,folio,nooperacion,importeutilizado," +
					"importedevolucion,clavepemex,es,nota,formato,addenda,leyenda,observaciones,saldo,regimenfiscal," +
					"lugarexpedicion,numctapago,foliofiscalorig,seriefoliofiscalorig,fechafoliofiscalorig,montofoliofiscalorig," + 
					"retencionisr,cscemisor,descuento,motivoDescuento,idContabilidad,tipoComite,tipoProceso,tiporelacion,primpuesto,NumRegIdTrib,prComplementHyP) " +
					"values (?,?,?,?,'S',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
					"?, ?)";
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, beanDatosComplementarios.getFolioErp());
			pst.setString(2, beanDatosComplementarios.getNumCliente());
			pst.setBigDecimal(3, beanComprobante.getTotal());
			pst.setDouble(4, beanComprobante.getTipoCambio());
			// The amount in words is capped at 100 characters. A null value throws and aborts the
			// insert.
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
			pst.setString(26,beanComprobante.getLugarExpedicion());
			pst.setString(27,beanComprobante.getNumCtaPago());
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
			// tiporelacion is set only when the comprobante has related CFDIs. Otherwise it is
			// bound as null.
			if(request.getBeanComprobante().getCfdirelacionados()!=null)
			pst.setString(39, request.getBeanComprobante().getCfdirelacionados().getTipoRelacion());
			else
				pst.setString(39, null);
			pst.setString(40,beanComprobante.getPrimpuesto());
			pst.setString(41, request.getBeanComprobante().getBeanComprobanteReceptor().getNumregidtrib());
			pst.setString(42, request.getBeanComprobante().getPrcomplementohyp());
			pst.execute();
			conn.commit();
			pst.close();
		} catch (Exception ex) {
			log.error("Error al insertar en la tabla cotizaciones ",ex);
		}
	}

	/**
	 * Inserts one detalle_cotizacion row per concept, in list order. For each concept that is
	 * inserted, it then writes that concept's transferred and withheld taxes and, if present, its
	 * third-party complement with that complement's taxes. The 1-based position i, not a database
	 * key, links the child rows to the concept: the third concept's tax rows carry id_detalle 3.
	 * An exception outside the inner try blocks ends the whole method, so later concepts are not
	 * inserted.
	 */
	public void insertIntoDetalleCotizacion(BeanCFDI request) {
		// Declared outside the try so the catch can log the last statement prepared.
		String sql = "";
		try {
			ArrayList<BeanComprobanteConcepto> beanConceptos = request.getBeanComprobante().getBeanConceptos();
			Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				i++;
				BeanComprobanteConcepto partida = iterator.next();
				// Each concept's complementary data must be a beanConceptoComplemento. It supplies
				// the ERP folio that keys the detail row and its tax rows.
				beanConceptoComplemento complemento = (beanConceptoComplemento) partida.getConceptoComplementario();
				ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera = partida.getInformacionAduanera();
				String Pedimento = "";
				String FechaPedimento = "";
				String Aduana = "";
				// Customs entries are joined with no separator, and null fields become the text
				// "null" through string concatenation. Pedimentos "A" and "B" are stored as "AB".
				if (informacionAduanera != null) {
					Iterator<BeanComprobanteConceptoInformacionAduanera> iterator1 = informacionAduanera.iterator();
					while (iterator1.hasNext()) {
						BeanComprobanteConceptoInformacionAduanera next = iterator1.next();
						Pedimento += next.getPedimento() + "";
						FechaPedimento += next.getFechaPedimento() + "";
						Aduana += next.getAduana() + "";
					}
				}
				sql = "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,imp_partida,des_comentarios_partida,"
						+ "des_beneficios,des_unidadmedida,st1,stotal,imp_pu,posicion,estacion,sic,pemex,rfc,numtarjeta,placas,fechahora,txr,litros,"
						+ "pct_ieps,ieps,iva,noidentificacion,ia_documentoaduana,ia_fecha_expedicion,ia_aduana,pct_iva,cscemisor,num_cuenta_predial,"
						+ "identificador,complementoieps,claveprodserv,claveunidad,cve_csc,descto,preciopubpdf) values ("
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?)";

				// Generated keys are requested only so that rs.next() can confirm a row was
				// created. The key value itself is never read for this table.
				PreparedStatement pst = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				pst.setString(1, complemento.getFolioERP());
				pst.setString(2, complemento.getCodigo());
				pst.setDouble(3, partida.getCantidad());
				pst.setDouble(4, partida.getValorUnitario());
				pst.setDouble(5, partida.getImporte());
				// The description and the line note are each capped at 100 characters. A null in
				// either throws and ends the method.
				pst.setString(6, partida.getDescripcion().substring(0, Math.min(100, partida.getDescripcion().length())));
				pst.setString(7, complemento.getNotaL().substring(0, Math.min(100, complemento.getNotaL().length())));
				pst.setString(8, partida.getUnidad());
				// st1 repeats the line amount bound at parameter 5, and imp_pu repeats the unit
				// value bound at parameter 4.
				pst.setDouble(9, partida.getImporte());
				pst.setDouble(10, complemento.getImporteTotal());
				pst.setDouble(11, partida.getValorUnitario());
				pst.setInt(12, complemento.getPosicion());
				pst.setString(13, complemento.getClaveEstacion());
				// The columns sic, pemex, placas and litros receive constant strings instead of
				// concept data.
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
				pst.setInt(30,  request.getEmpresa().getEmisor().getCsc());
					// When the concept has no cuenta predial, an empty string is stored instead of
					// null.
					pst.setString(31, (partida.getCuentaPredial() != null ? (partida.getCuentaPredial().getNumero()) : ""));
				pst.setString(32, complemento.getIdentificador());
				pst.setString(33, complemento.getComplementoIeps());
				pst.setString(34, partida.getClaveprodserv());
				pst.setString(35, partida.getClaveunidad());
				pst.setInt(36, i);
				pst.setDouble(37, partida.getDescuento());
				// Concatenating with "" turns the public price into text. A null price is stored
				// as "null".
				pst.setString(38, complemento.getPrecioPublico() + "");					
					pst.execute();
				ResultSet rs = pst.getGeneratedKeys();
				boolean insertado = rs.next();
				rs.close();
				pst.close();
				// Child rows are written only when the insert reported a generated key. Without
				// one, the concept's taxes and third-party data are skipped.
				if (insertado) {
					int id_detalle = i;
					// Each transferred tax of the concept becomes one detalle_cot_impuestos row
					// with tipo "T". Base and importe are stored as text, and each row is
					// committed as soon as it is inserted.
					ArrayList<BeanComprobanteImpuestosTraslado> impuestodet = partida.getImpuestosconceptotraslado();
					if(impuestodet!= null){
					
					Iterator<BeanComprobanteImpuestosTraslado> iterator1 = impuestodet.iterator();
					while(iterator1.hasNext()){
					BeanComprobanteImpuestosTraslado next = iterator1.next();
					String sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
					PreparedStatement pst_imp = conn.prepareStatement(sel_det);
					pst_imp.setInt(1, id_detalle);
					pst_imp.setString(2, next.getBase() +"");
					pst_imp.setString(3, next.getImpuesto());
					pst_imp.setString(4, next.getTasa());
					pst_imp.setString(5, next.getTipofactor());
					pst_imp.setString(6, next.getImporte() +"");
					pst_imp.setString(7, "T");
					pst_imp.setString(8, complemento.getFolioERP());
					pst_imp.execute();
					conn.commit();
					pst_imp.close();
					}
					}
					// Withheld taxes use the same table with tipo "R" and are committed one by
					// one, just like the transfers.
					ArrayList<BeanComprobanteImpuestosRetencion> impuestodet_ret = partida.getImpuestosconceptoretencion();
					if(impuestodet_ret!= null){
					
					Iterator<BeanComprobanteImpuestosRetencion> iterator1 = impuestodet_ret.iterator();
					while(iterator1.hasNext()){
					BeanComprobanteImpuestosRetencion next = iterator1.next();
					String sel_det = "insert into detalle_cot_impuestos(id_detalle,base,impuesto,tasaocuota,tipofactor,importe,tipo,folioerp) values(?,?,?,?,?,?,?,?)";
					PreparedStatement pst_imp = conn.prepareStatement(sel_det);
					pst_imp.setInt(1, id_detalle);
					pst_imp.setString(2, next.getBase() +"");
					pst_imp.setString(3, next.getImpuesto());
					pst_imp.setString(4, next.getTasa());
					pst_imp.setString(5, next.getTipofactor());
					pst_imp.setString(6, next.getImporte() +"");
					pst_imp.setString(7, "R");
					pst_imp.setString(8, complemento.getFolioERP());
					pst_imp.execute();
					conn.commit();
					pst_imp.close();
					}
					}
					
					// When a concept has a third-party complement, its InformacionFiscalTercero
					// must be present. A null there throws at the first address field and ends the
					// method.
					PorCuentadeTerceros compTerceros=partida.getComplementoTerceros();
					if(compTerceros!=null){
						PorCuentadeTerceros.InformacionFiscalTercero infoFiscal = compTerceros.getInformacionFiscalTercero();
						String sel_det_comTerceros = "insert into detalle_cot_terceros(id_detalle,rfc,nombre,calle,noexterior,nointerior,colonia,referencia,localidad,municipio,estado,pais,cp,folioerp ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						PreparedStatement pst_compTerceros = conn.prepareStatement(sel_det_comTerceros,Statement.RETURN_GENERATED_KEYS);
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
						// When the third-party insert fails the error is logged and its tax rows
						// are skipped, so none is attached to a missing record.
						try{
						pst_compTerceros.execute();
						}
						catch(SQLException ex){
							log.error("Error al insertar en la tabla detalle_cot_terceros ", ex);
							pst_compTerceros.close();
							// continue resumes the outer loop with the next concept, skipping the
							// key lookup and both tax blocks below.
							continue;
						}
						ResultSet rsc = pst_compTerceros.getGeneratedKeys();
						int id_terceros = 0;
						// If no key comes back id_terceros stays 0.
						if(rsc!=null){
							if(rsc.next())
								id_terceros = rsc.getInt(1);
						}
						pst_compTerceros.close();
						// The Impuestos and Traslados nodes are optional; without them no
						// transfer rows are written.
						if(compTerceros.getImpuestos()!=null && compTerceros.getImpuestos().getTraslados()!=null){
						// These transfer inserts are not inside any inner try. A null tasa,
						// impuesto or importe, or a failed insert, ends the whole method, while
						// retention failures below are contained per concept.
						Iterator<PorCuentadeTerceros.Impuestos.Traslados.Traslado> impComTra = compTerceros.getImpuestos().getTraslados().getTraslado().iterator();
						while(impComTra.hasNext()){
							PorCuentadeTerceros.Impuestos.Traslados.Traslado imp_t = impComTra.next();
						
							String sel_det_com = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
							PreparedStatement pst_imp_com = conn.prepareStatement(sel_det_com);
							pst_imp_com.setInt(1, id_terceros);
							pst_imp_com.setString(2, "T");
							pst_imp_com.setString(3, imp_t.getTasa().toString());
							pst_imp_com.setString(4, imp_t.getImpuesto().toString());
							pst_imp_com.setString(5, imp_t.getImporte().toString());
							pst_imp_com.execute();
							pst_imp_com.close();
						}
						}
						// Retentions of the third-party complement are optional and a missing node
						// writes none; a failure inserting them is logged here so the remaining
						// concepts are still processed.
						try{
						if(compTerceros.getImpuestos()!=null && compTerceros.getImpuestos().getRetenciones()!=null){
						Iterator<PorCuentadeTerceros.Impuestos.Retenciones.Retencion> impComRet = compTerceros.getImpuestos().getRetenciones().getRetencion().iterator();
						while(impComRet.hasNext()){
							PorCuentadeTerceros.Impuestos.Retenciones.Retencion imp_r = impComRet.next();
						
							String sel_det_com_r = "insert into detalle_cot_impuestos_terceros(id_conn_conceptos_terceros,tipo,tasa,impuesto,importe) values(?,?,?,?,?)";
							PreparedStatement pst_imp_com_r = conn.prepareStatement(sel_det_com_r);
							pst_imp_com_r.setInt(1, id_terceros);
							pst_imp_com_r.setString(2, "R");
							// Retentions of the third-party complement always store the rate as
							// the text "0.00", and only their tax and amount are read.
							pst_imp_com_r.setString(3, "0.00");
							pst_imp_com_r.setString(4, imp_r.getImpuesto().toString());
							pst_imp_com_r.setString(5, imp_r.getImporte().toString());
							pst_imp_com_r.execute();
							pst_imp_com_r.close();
						}
						}
						}
						catch(Exception ex){
							log.error("Error al insertar las retenciones del complemento de terceros ", ex);
						}
					}
						
				}
			}
		} catch (Exception ex) {
			log.error("Error al insertar en la tabla detalle_cotizacion, el query es: " + sql, ex);
		}
	}

	public void actualizaCliente(BeanCFDI request) {
		try {
			BeanComprobanteReceptor beanComprobanteReceptor = request.getBeanComprobante().getBeanComprobanteReceptor();
			BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
			beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
			// Actualiza el receptor y, si no existe, lo inserta
			String sql = "update receptores set rfc=?,nombre=?,calle=?,numexterior=?,numinterior=?,colonia=?,localidad=?,municipio=?,estado=?,pais=?,cp=?,contacto=?,email=?,usocfdi=? where csc = ?";
			sql += "\nIF @@ROWCOUNT=0\n";
			sql += "insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,estado,pais,cp,contacto,email,usocfdi,csc) values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pst = conn.prepareStatement(sql);
			// The RFC is capped at 13 characters and the name at 150. The update and insert halves
			// use the same caps, so both write identical text.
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
			// In the update half a null use is stored as null, but an empty string is kept as
			// empty.
			if(beanComprobanteReceptor.getUsocfdi()!=null){
					pst.setString(14, beanComprobanteReceptor.getUsocfdi());
			}
				else {
					pst.setString(14, null);
				}
			// The client number, capped at 20 characters, is the csc key that the WHERE clause
			// matches.
			pst.setString(15, 
					beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));
			pst.setString(16,
					beanComprobanteReceptor.getRfc().substring(0, Math.min(13, beanComprobanteReceptor.getRfc().length())));
			pst.setString(17,
					beanComprobanteReceptor.getNombre().substring(0, Math.min(150, beanComprobanteReceptor.getNombre().length())));
			pst.setString(18, domicilio.getCalle().substring(0, Math.min(100, domicilio.getCalle().length())));
			pst.setString(19,domicilio.getNoExterior().substring(0, Math.min(20, domicilio.getNoExterior().length())));
			pst.setString(20, domicilio.getNoInterior().substring(0, Math.min(20, domicilio.getNoInterior().length())));
			pst.setString(21, domicilio.getColonia().substring(0, Math.min(50, domicilio.getColonia().length())));
			pst.setString(22, domicilio.getLocalidad().substring(0, Math.min(50, domicilio.getLocalidad().length())));
			pst.setString(23, domicilio.getMunicipio().substring(0, Math.min(50, domicilio.getMunicipio().length())));
			pst.setString(24, domicilio.getEstado().substring(0, Math.min(50, domicilio.getEstado().length())));
			pst.setString(25, domicilio.getPais().substring(0, Math.min(50, domicilio.getPais().length())));
			pst.setString(26, domicilio.getCodigoPostal().substring(0, Math.min(5, domicilio.getCodigoPostal().length())));
			pst.setString(27, beanDatosComplementarios.getContacto().substring(0, Math.min(100, beanDatosComplementarios.getContacto().length())));
			pst.setString(28, beanDatosComplementarios.getEmail().substring(0, Math.min(200, beanDatosComplementarios.getEmail().length())));
			// In the insert half both null and empty uses are stored as null, so a new row never
			// holds an empty usocfdi.
			if (beanComprobanteReceptor.getUsocfdi() != null && !beanComprobanteReceptor.getUsocfdi().equals("")){
			pst.setString(29, beanComprobanteReceptor.getUsocfdi());
			}else{
				pst.setString(29, null);
			}
			pst.setString(30,	
					beanDatosComplementarios.getNumCliente().substring(0, Math.min(20, beanDatosComplementarios.getNumCliente().length())));	 
			pst.execute();
		} catch (Exception ex) {
			log.error("Error al actualizar la tabla receptores, el código de error es:",ex);
		}
	
	}
	/**
	 * Writes one cot_ine row per INE concept, taking the folio ERP from each concept rather than
	 * from the header. An empty list writes nothing, and a null list throws at isEmpty, which is
	 * logged.
	 */
	public void insetIntoCotIne(BeanCFDI request) {
		String sql = "";
		try {
			ArrayList<BeanComplementoINEConcepto> beanConceptos = request.getBeanComprobante().getBeanIne();
			if(!beanConceptos.isEmpty()){
				Iterator<BeanComplementoINEConcepto> iterator = beanConceptos.iterator();
				while(iterator.hasNext()){
					BeanComplementoINEConcepto partida = iterator.next();
					
					sql = "insert into cot_ine (cve_cotizacion,claveEntidad,ambito,idContabilidad) values (?,?,?,?)";
					PreparedStatement pst = conn.prepareStatement(sql);
					pst.setString(1, partida.getFolioerp());
					pst.setString(2, partida.getClaveEntidad());
					pst.setString(3, partida.getAmbito());
					pst.setInt(4, partida.getIdContabilidad());
					pst.execute();
					pst.close();
				}
			}
		}catch(Exception ex){
			log.error("Error al insertar en la tabla cot_ine, el query es: " + sql, ex);
		}
	}
	/**
	 * Writes one cot_cfdirelacionado row per related UUID, all under the header's ERP folio.
	 * Nothing is written when there are no related CFDIs or the list is empty.
	 */
	public void insetIntoCotCfdirelacionado(BeanCFDI request){
		String sql = "";
		try {
			beanEncabezadoComplemento t = (beanEncabezadoComplemento) request
					.getBeanComprobante().getBeanDatosComplementarios();
			if(request.getBeanComprobante().getCfdirelacionados()!=null){
			BeanCfdiRelacionados beanrelacionados = request
					.getBeanComprobante().getCfdirelacionados();
			// The list is raw, and its elements are read as String by the iterator. A non-String
			// element throws ClassCastException, which is logged, and the remaining UUIDs are not
			// written.
			ArrayList cfdirel = beanrelacionados.getCfdiRElacionados();
			if (cfdirel.size() > 0) {
				Iterator<String> interator = cfdirel.iterator();
				while (interator.hasNext()) {
					sql = "insert into cot_cfdirelacionado (folioerp,uuid) values (?,?)";
					PreparedStatement pst = conn.prepareStatement(sql);
					pst.setString(1, t.getFolioErp());
					pst.setString(2, interator.next());
					pst.execute();

				}
			
			}
			}
		} catch (Exception ex) {
			log.error("Error al insertar en la tabla cot_ine, el query es: "
					+ sql, ex);
		}
	}
	
	/**
	 * Writes the header's taxes into cot_impuestos, all retentions first as "R" and then all
	 * transfers as "T", each under the header's ERP folio and the emitter's csc. Rate and amount
	 * are stored as text, so a null rate becomes "null". Only SQLException is caught, so a runtime
	 * error such as a failed cast or a null emitter reaches the caller.
	 */
	public void inserIntoCotImpuestos(BeanCFDI request) {
		String sql = "";
		try {
			BeanComprobanteImpuestos beanimpuesto = request.getBeanComprobante().getImpuestos();
			beanEncabezadoComplemento t = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
			if(beanimpuesto!=null){
				ArrayList<BeanComprobanteImpuestosRetencion> retenciones = beanimpuesto.getRetenciones();
				if(retenciones!=null){
					Iterator<BeanComprobanteImpuestosRetencion> iterator = retenciones.iterator();
					while(iterator.hasNext()){
						BeanComprobanteImpuestosRetencion impret = iterator.next();
						sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
						PreparedStatement pst = conn.prepareStatement(sql);
						pst.setString(1, t.getFolioErp());
						pst.setString(2, "R");
						pst.setString(3, impret.getImpuesto());
						pst.setString(4, impret.getTasa()+"");
						pst.setString(5, impret.getImporte()+"");
						pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
						pst.execute();
					}
				}
				ArrayList<BeanComprobanteImpuestosTraslado> traslados = beanimpuesto.getTraslados();
				if(traslados != null){
					Iterator<BeanComprobanteImpuestosTraslado> iteratort = traslados.iterator();
					while(iteratort.hasNext()){
						BeanComprobanteImpuestosTraslado imptra = iteratort.next();
						sql = "insert into cot_impuestos (folioerp,tipo,impuesto,tasa,importe,cscemisor) values (?,?,?,?,?,?)";
						PreparedStatement pst = conn.prepareStatement(sql);
						pst.setString(1, t.getFolioErp());
						pst.setString(2, "T");
						pst.setString(3, imptra.getImpuesto());
						pst.setString(4, imptra.getTasa()+"");
						pst.setString(5, imptra.getImporte()+"");
						pst.setInt(6, request.getEmpresa().getEmisor().getCsc());
						pst.execute();
					}
				}
			}
		} catch (SQLException ex) {
			log.error("Error al insertar en la tabla cot_impuestos, el query es: " + sql, ex);
		}
	}
	/**
	 * Inserts the payment complement row and then one row per related document, all under the
	 * header's ERP folio. A null complement writes nothing. The header-data cast and the
	 * related-document list sit outside any try, so a failed cast or a null list reaches the
	 * caller.
	 */
	public void insetIntoCotPagos(BeanCFDI request) {
		String sqlpago = "";
		BeanComplementoPago beanComppagos = request.getComplemtoPago();
		beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
		if(beanComppagos != null){
		try{
			
		
			// Every column, including amounts and exchange rates, is bound as a string exactly as
			// the bean holds it.
			sqlpago = "insert into cot_pagos (fechapago, formadepagop, Monedap, tipocambiop, monto, numoperacion, rfcemisorctaord, nombancoordext, ctaordenante, rfcemisorctaben, ctabeneficiario, tipocadpago, certpago, cadpago, sellopago, folioerp) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement pstp = conn.prepareStatement(sqlpago);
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
			log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlpago, ex);
		}
		// The related documents are inserted even when the payment row failed, because that
		// failure was already caught above.
		ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados = beanComppagos.getComplementoPagoRelacionados();
		Iterator<BeanComplementoPagoRelacionados> iterator = complementoPagoRelacionados.iterator();
			while(iterator.hasNext()){
				BeanComplementoPagoRelacionados parrel = iterator.next();
				String sqlre = "";
				// Each related document has its own try, so a failing row is logged and the loop
				// moves on to the next one.
				try{
					sqlre = "insert into cot_pagos_doctorelacionados(iddocumento,serie, folio, monedadr, tipocambiodr, metododepagodr, " +
					"numparcialidad, impsaldoant, imppagado, impsaldoinsoluto, folioerp) values (?,?,?,?,?,?,?,?,?,?,?)";
					PreparedStatement pst = conn.prepareStatement(sqlre);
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
				}catch (Exception ex) {
					log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlre, ex);
				}
			}
		}
	}
	
}
