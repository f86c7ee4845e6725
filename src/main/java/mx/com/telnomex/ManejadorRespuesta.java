/*
 * Handles the outcome of each CFDI request: for a stamped document it merges an optional addenda
 * into the XML, writes its rows through the insertion helpers, then writes the XML and PDF files,
 * queues mail and optionally prints. For a failed document it queues listed result codes for retry
 * through DocumentoNoTimbrado, writes errores and conn_estatus rows and shows every pending error
 * in a window. For a cancellation acknowledgment it checks each folio's status with the SAT
 * through CancelacionCFDI and marks cot_registros to match. The handlers are synchronized on the
 * instance and call notify or notifyAll on their normal path. setConexion must be called before
 * any handler runs, while setHiloCorreos is optional.
 */
package mx.com.telnomex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import mx.com.edifact.merida.consultacfdi.CancelacionCFDI;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.datos.Insertador40;
import mx.com.telnomex.datos.InsertadorPagos20;
import mx.com.telnomex.datos.InsertadorPreFac;
import mx.com.telnomex.datos.ObtieneSql;
import mx.com.telnomex.gui.VentanaErrores;
import mx.com.telnomex.kernel.InterfaceManejadorRespuesta;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.util.Convert;
import mx.com.telnomex.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * One instance holds the connection, mail thread and error window that every handler shares.
 */
public class ManejadorRespuesta implements InterfaceManejadorRespuesta {
	
	private static Logger log = LogManager.getLogger();
	/**
	 * Set through setHiloCorreos. While null, successful documents are not queued and cancellation
	 * mail is skipped.
	 */
	private hiloCorreo procesoCorreo;
	/**
	 * Built with a reference back to this handler. manejarSinExito fills and shows it, and
	 * limpiarTablaErrores empties it.
	 */
	private VentanaErrores ventanaErrores = new VentanaErrores(this);
	/**
	 * Every insert, update and query in this class goes through this connection, so setConexion
	 * must run before any handler.
	 */
	private Conexion conexion;
	
	
	/**
	 * Fixes the error window at 600 by 300 pixels at position 100,100, not resizable and kept
	 * above other windows.
	 */
	public ManejadorRespuesta() {
		ventanaErrores.setResizable(false);
		ventanaErrores.setBounds(100,100,600,300);
		ventanaErrores.setAlwaysOnTop(true);
	}
	
	/**
	 * Persists a stamped document and produces its outputs. The database steps share one try, so a
	 * failing insert skips the XML, PDF, mail and print steps and goes to the outer catch. The
	 * later file and print steps each have their own catch, so one failing does not stop the next.
	 * Both exits call notifyAll, so any thread waiting on this handler resumes either way.
	 */
	@Override
	public synchronized void manejarExitosamente(BeanCFDI request) {
		try {						
			// The complementary data is cast to beanEncabezadoComplemento. Any other type throws
			// ClassCastException, which the outer catch logs.
			beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			BeanComprobante beanComprobante = request.getBeanComprobante();
			BEmisor emisor = request.getEmpresa().getEmisor();			
			Element comprobante = request.getComprobante();			
			String addendaString = complemento.getAddenda();			
			if (addendaString != null && !addendaString.trim().isEmpty()) { //si se configuro addenda hay que agregarsela al XML
				addendaString = addendaString.trim();
				// The bare Addenda tags become cfdi:Addenda with the comprobante's own namespace
				// URI, so the parsed root lands in the comprobante's namespace. Only the first
				// opening and the first closing tag are replaced, so any nested Addenda tags stay
				// as they are.
				addendaString = addendaString.replaceFirst("<Addenda>", "<cfdi:Addenda xmlns:cfdi=\""+comprobante.getNamespaceURI()+"\">");
				addendaString = addendaString.replaceFirst("</Addenda>", "</cfdi:Addenda>");
				SAXBuilder builder = new SAXBuilder();			
				try {
					Reader reader = new StringReader(addendaString);
					Document doc = builder.build(reader);
					Element root = doc.getRootElement();
					// The root is cloned because it still belongs to the parsed document, and a
					// JDOM element can have only one parent. A parse failure is only logged, and
					// the document is stored without an addenda.
					comprobante.addContent((Element)root.clone());
				}catch(IOException | JDOMException e) {
					log.warn("No se pudo crear la addenda: "+e.getMessage(), e); //loguear el error
				}				
			}			
			// Serialized after the addenda is attached, so the string kept in the complement
			// includes it.
			String outputString = new XMLOutputter().outputString(comprobante);
            complemento.setXMLString(outputString);
            // Insertador40 receives the connection before any insert. The folio update and the
            // registro and cotizaciones rows come first, and local tax rows follow only when the
            // request carries that complement.
            Insertador40 insert = new Insertador40();
            insert.Insertador40(conexion);
            insert.UpdateFolio(beanComprobante.getFolio(), beanComprobante.getSerie(), emisor.getCsc());
            insert.insertIntoCotRegistros(request);
            insert.insertIntoCotizaciones(request);  
            if(request.getComplementoImpoLocal() != null){
            	insert.insertImpLocal(request);
            }
            String formato = Utils.getValue(complemento.getFormato());
            
            // Line detail is written unless the format is GLOBAL or the note contains "Consumos
            // del". For example, format null with note "Venta" writes the detail, while format
            // GLOBAL skips it whatever the note says.
            if((formato == null) || !(formato.equals("GLOBAL"))){
            	if(!complemento.getNota().contains("Consumos del")){
            		insert.insertIntoDetalleCotizacion(request);
            	}            	
            } 
            insert.insetIntoCotIne(request);
            insert.inserIntoCotImpuestos(request);
            insert.insetIntoCotCfdirelacionado(request);                         
            insert.InsertEstatus(request.getBeanComprobante().getSerie(), request.getBeanComprobante().getFolio(), complemento.getFolioErp());
            insert.actualizaCliente(request);            
            // Only comprobantes of type "P" get the payment rows through InsertadorPagos20, which
            // receives the same connection.
            if(request.getBeanComprobante().getTipoDeComprobante().equals("P")) {
            	InsertadorPagos20 insertP20 = new InsertadorPagos20();
            	insertP20.Insertador(conexion);
            	insertP20.insetIntoCotPagos(request);
            	insertP20.insetIntoCotPagosTotales(request);
            }
            // The XML file is written before the PDF, and both after the database rows. A failure
            // in either is only logged.
            try {
            	creaArchivoXML(request);
            }catch(Exception e) {
            	log.warn("Error al crear el archivo XML: "+e.getMessage(), e);
            }
            try {
            	DibujarPdf dibujarPdf = new DibujarPdf();
            	dibujarPdf.creaArchivoPDF(request);
            }catch (Exception e) {
            	log.warn("Error al crear el archivo PDF: "+e.getMessage(), e);
            }                      
            // Mail is queued after the files exist. evaluarCorreo catches its own errors, so it
            // needs no try here.
            evaluarCorreo(request);
            try {
            	evaluarImpresion(request);
            }catch (Exception e) {
            	log.warn("No se pudo imprimir el documento: "+e.getMessage(), e);
            }
            notifyAll();
        } catch (Exception ex) {
        	log.error("Error en el Manejador Respuesta", ex);
            notifyAll();
        }
	}
	
	/**
	 * Records a document that was not stamped. A missing stamping response (NullPointerException),
	 * or any other failure while reading its code, is replaced by a new response with code "0", so
	 * the later steps always find a response on the request. Ends with notify, which wakes one
	 * waiting thread rather than all of them.
	 */
	@Override
	public synchronized void manejarSinExito(BeanCFDI request) {				
		String codigoResultado = null;
		try {
			codigoResultado = request.getRespuestaTimbrado().getCodigoResultado();	
		}catch (NullPointerException ex) {
			BRespuestaTimbrado rt = new BRespuestaTimbrado();
			rt.setCodigoDescripcion("Respuesta vacia");
			rt.setCodigoResultado("0");
			
			request.setRespuestaTimbrado(rt);
			
			codigoResultado = "0";
			System.out.println("Error"+ex.getMessage());
		}catch (Exception ex) {
			BRespuestaTimbrado rt = new BRespuestaTimbrado();
			rt.setCodigoDescripcion("Respuesta Exception");
			rt.setCodigoResultado("0");
			
			request.setRespuestaTimbrado(rt);
			
			codigoResultado = "0";
			System.out.println("Error"+ex.getMessage());
		}
		// Any code in this list, including the "0" set above, saves the document through
		// DocumentoNoTimbrado for a later retry and rewrites its result code to "3" before the
		// database rows are written. For example, a "404" response is stored in errores with code
		// 3 and the retry description. Codes outside the list keep their own value and
		// description.
		if(codigoResultado.equals("0") ||
		   codigoResultado.equals("11") ||
		   codigoResultado.equals("205") ||
		   codigoResultado.equals("C203") ||
		   codigoResultado.equals("404")||
		   codigoResultado.equals("408") ||
		   codigoResultado.equals("500") ||
		   codigoResultado.equals("3002") ||
		   codigoResultado.equals("3000") ||
		   codigoResultado.equals("3001") ||
		   codigoResultado.equals("503")) { 
			DocumentoNoTimbrado documentoNoTimbrado;
			documentoNoTimbrado = new DocumentoNoTimbrado();
			request.getRespuestaTimbrado().setCodigoResultado("3");
			request.getRespuestaTimbrado().setCodigoDescripcion("Se guarda en enviofallidos para reproceso");			
			documentoNoTimbrado.setRequest(request);			
            try {
          	  documentoNoTimbrado.creaJson();
          	  log.info("Documento no enviado al PAC guardado para posterior intento ("+request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento()+" "+request.getBeanComprobante().getSerie()+"-"+request.getBeanComprobante().getFolio()+")");
            } catch (IOException e) {
          	  	log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
          	  	request.getRespuestaTimbrado().setCodigoDescripcion("Ha habido un problema al guardar el documento no timbrado para el enviofallidos, por favor de enviar de nuevo la factura");
            }			
		}
		
		
		try {
			// Each value passes through textoSql, which doubles single quotes, and the description
			// is quoted the same way inline. Each insert has its own catch, so a failing errores
			// insert still lets the conn_estatus row be written.
			conexion.ejecutar("insert into errores (serie, foliosat, folioerp, codigoerror, descripcionerror,fechadocumento) values ('"+textoSql(request.getBeanComprobante().getSerie())+"', '"+textoSql(request.getBeanComprobante().getFolio())+"', '"+textoSql(((beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios()).getFolioErp())+"', '"+textoSql(request.getRespuestaTimbrado().getCodigoResultado())+"', '"+request.getRespuestaTimbrado().getCodigoDescripcion().replace("'", "''")+"','"+textoSql(request.getBeanComprobante().getFecha())+"')");
		}catch(Exception e) {
			log.warn("Error al insertar error del documento: "+e.getMessage(), e);
		}
		try {
			// conn_estatus stores the result code as estatus, which for retried documents is the
			// rewritten "3".
			conexion.ejecutar("insert into conn_estatus (serie, folio, folioerp, estatus, mensaje) values ('"+textoSql(request.getBeanComprobante().getSerie())+"', '"+textoSql(request.getBeanComprobante().getFolio())+"', '"+textoSql(((beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios()).getFolioErp())+"', '"+textoSql(request.getRespuestaTimbrado().getCodigoResultado())+"', '"+request.getRespuestaTimbrado().getCodigoDescripcion().replace("'", "''")+"')");
		}catch(Exception e) {
			log.warn("Error al guardar estatus del documento: "+e.getMessage(), e);
		}
		// mostrar los errores pendientes en la ventana
		String[][] errores = getErrores();
		// getErrores returns null when there are no pending rows or the query fails. The window
		// then keeps its earlier rows but is still shown.
		if(errores != null)
			ventanaErrores.setRows(errores);
		if(!ventanaErrores.isVisible()) {			
			ventanaErrores.setVisible(true);			
		}
		notify();							
	}
	
	/**
	 * Loads every error row whose estatus is not 1. The window function count(*) over (partition
	 * by 1) repeats the total row count on every row, so the array is sized from the first row.
	 * For example, three pending rows yield a 3 by 5 array, each row holding folioerp, serie,
	 * foliosat, fechadocumento and descripcionerror in that order. Returns null when no row exists
	 * or the query throws.
	 */
	private String[][] getErrores(){
		String[][] retorno=null;
		try{
			int indice=0;
			ResultSet result = conexion.ejecutarSQL("SELECT errores.*, count(*) over (partition by 1) total_rows FROM errores where estatus<>1 or estatus is null");
			while(result.next()){
				if(retorno==null){
					int total_rows = result.getInt("total_rows");
					retorno=new String[total_rows][5];
				}
				String[] errorActual= {result.getString("folioerp"), result.getString("serie"), result.getString("foliosat"), result.getString("fechadocumento"), result.getString("descripcionerror")};
				retorno[indice]=errorActual;
				indice++;
			}
			
		}catch(Exception e){
			log.warn("Imposible buscar errores en la base de datos: "+e.getMessage(), e);
		}		
		return retorno;
	}
	
	/**
	 * No null check is made. Every handler uses whatever connection was set last.
	 */
	public void setConexion(Conexion c) {
		conexion = c;
	}

	/**
	 * Quotes a value for an SQL string literal by doubling single quotes, so O'Hara becomes
	 * O''Hara. A null value becomes the text null through String.valueOf, not SQL NULL.
	 */
	private static String textoSql(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}

	 /**
	  * Writes the comprobante XML into repositorio/facturas/<yyyyMM>/xml. fechaTimbrado needs at
	  * least ten characters in yyyy-MM-dd form: the first seven characters without hyphens name
	  * the folder, and the first ten name the date part of the file. When servidorFTP is
	  * non-empty, a second XML copy and an SQL script named after the ERP folio go into
	  * repositorio/upload. Exceptions propagate to the caller, which logs them.
	  */
	 private void creaArchivoXML(BeanCFDI request) throws Exception {       
         Properties parametros = request.getEmpresa().getPropiedades();         
         String fechaCarpeta = request.getFechaTimbrado().substring(0, 7).replace("-", "");		 
         String strCarpetaXML = parametros.getProperty("repositorio") + File.separatorChar + "facturas" + File.separatorChar + fechaCarpeta + File.separatorChar + "xml";		 
         File fileCarpetaXML = new File(strCarpetaXML);         
         // mkdirs creates every missing level, so the month folder appears on first use.
         if (!fileCarpetaXML.exists()) {
			fileCarpetaXML.mkdirs();
		}         
         // Base file name is RFC + "_CFDI_" + serie and folio joined with no separator + "_" +
         // date as yyyyMMdd, e.g. serie "A" folio "15" stamped "2024-03-15..." gives
         // "<rfc>_CFDI_A15_20240315". DibujarPdf and evaluarImpresion build the same name.
         String nombreBase = request.getEmpresa().getEmisor().getRfc() + "_CFDI_" + request.getBeanComprobante().getSerie()+ request.getBeanComprobante().getFolio()+ "_"+request.getFechaTimbrado().substring(0, 10).replace("-", ""); 		  
         String nombreArchivoXML = strCarpetaXML + File.separatorChar + nombreBase+".xml";		 
         FileOutputStream file = new FileOutputStream(nombreArchivoXML);		 
         // The same three bytes precede the XML content in both copies.
         byte[] bom = new byte[]{((byte)0xEF), ((byte)0xBB), ((byte)0xBF)};		 
         file.write(bom);		 
         XMLOutputter out = new XMLOutputter();         
         // The comprobante is cloned because JDOM rejects an element that already has a parent as
         // the root of a new Document.
         out.output(new Document((Element) request.getComprobante().clone()), file);		 
         file.flush();         
         file.close();         		 
         // An absent or empty servidorFTP turns off both upload copies.
         String servidorFTP = parametros.getProperty("servidorFTP", "");		 
         if (servidorFTP.length() > 0){                       
         	// mkdir creates only the upload folder itself, so the repositorio directory must
         	// already exist or the FileOutputStream below throws.
         	File carpetaUpload = new File(parametros.getProperty("repositorio") + File.separatorChar + "upload");        
			if (!carpetaUpload.exists()) { 
				carpetaUpload.mkdir();
			}				
			file = new FileOutputStream(carpetaUpload.getPath() + File.separatorChar + nombreBase+".xml");
			file.write(bom);				
			out.output(new Document((Element) request.getComprobante().clone()), file);
			file.flush();
			file.close();	
			// The SQL text comes from ObtieneSql for this request. getBytes encodes it in the
			// platform default charset, and it is written as <folioErp>.sql.
			ObtieneSql osql = new ObtieneSql();
			String SQL = osql.obtenerSQL(request);
			file = new FileOutputStream(carpetaUpload.getPath() + File.separatorChar + ((beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios()).getFolioErp()+".sql");
		    file.write(SQL.getBytes());
		    file.flush();
		    file.close();
         }                                          
    }
	
	/**
	 * Queues the document only when the complement has a non-empty email and setHiloCorreos
	 * supplied a thread. Otherwise nothing happens. Errors are logged at info level and never
	 * reach the caller.
	 */
	private void evaluarCorreo(BeanCFDI request) {
		try {
			beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			if (complemento.getEmail() != null && !complemento.getEmail().isEmpty()) {
				if (procesoCorreo != null) {									
					procesoCorreo.agregarCorreo(request);									
				}
			}	
		}catch (Exception e) {
			log.info("Error al evaluar un correo", e);
		}
	}
	
	/**
	 * Optional. Without it, successful documents are never queued for mail and cancellation mail
	 * is skipped.
	 */
	public void setHiloCorreos(hiloCorreo hiloCorreo) {
		this.procesoCorreo = hiloCorreo;
	}

	/**
	 * Processes a cancellation acknowledgment one Folios element at a time. The UUID and
	 * EstatusUUID children are read by name, ignoring case, and the status picks a branch. Every
	 * status other than 201 and 202 is also written to errores after the switch. An exception
	 * anywhere, such as a non-numeric EstatusUUID, stops the remaining folios and is only logged.
	 */
	@Override
	public synchronized void manejarCancelacion(BeanCFDI request, Document Acuse) {
		try {			
			// ElementFilter matches elements by name only, at any depth and in any namespace.
			Iterator Folios=Acuse.getDescendants(new ElementFilter("Folios"));							
			beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
			while(Folios.hasNext())
			{				
				Element Folio=(Element)Folios.next();					
				String UUID="";
				String mensaje="";
				// Stays 0 when no EstatusUUID child exists, which falls to the default branch. If
				// a child name repeats, the last one read wins.
				int EstatusUUID=0;		          		          				
			    @SuppressWarnings("unchecked")
				List<Element> hijos= Folio.getChildren();			   
			    for (Element hijo : hijos) {					  
				    if(hijo.getName().equalsIgnoreCase("UUID")){					  
						  UUID=hijo.getText();
					  }
				    if(hijo.getName().equalsIgnoreCase("EstatusUUID")){					  
					      EstatusUUID=Integer.parseInt(hijo.getText());
					 }					  
			    }	
			    // 202 has no break and falls through to 201. It only adds a log line before the
			    // same SAT status check.
			    switch (EstatusUUID) {
        	    case 202:
        	        
        	    case 201:							    
        	        if (EstatusUUID == 202) {
						log.info("UUID "+UUID+" previamente enviado");
					}
        	        String version="nueva";
        	        if (version.equals("nueva")) {				        	        	
        	        	String expresion = "?re="+request.getEmpresa().getEmisor().getRfc()+"&rr="+ request.getBeanComprobante().getBeanComprobanteReceptor().getRfc()+"&tt="+request.getBeanComprobante().getTotal()+"&id="+UUID;					        					         
			        	// The environment is PRODUCCION only when timbrado.ambiente equals
			        	// PRODUCCION, and DUMMY otherwise. A calidad value of "true" then
			        	// overrides either one with PRUEBAS.
			        	CancelacionCFDI.Ambiente ambiente = request.getEmpresa().getPropiedades().getProperty("timbrado.ambiente").equals("PRODUCCION")?CancelacionCFDI.Ambiente.PRODUCCION:CancelacionCFDI.Ambiente.DUMMY;
	            		System.out.println("CALIDAD "+request.getEmpresa().getPropiedades().getProperty("calidad").equals("true"));
	            		          		
	            		if(request.getEmpresa().getPropiedades().getProperty("calidad").equals("true")){
			        		ambiente = CancelacionCFDI.Ambiente.PRUEBAS;
			        	}
			        	CancelacionCFDI cancelacionCFDI = new CancelacionCFDI(ambiente);
						String estatus = null;
						try {							 			        	  	        	   
			        		  // DUMMY skips the SAT query and takes C201 as the answer. A thrown
			        		  // query is treated as C202, the same as the null answer handled in
			        		  // finally, so estatus is never null below.
			        		  estatus =ambiente==CancelacionCFDI.Ambiente.DUMMY? "C201" : cancelacionCFDI.consultarEstatus(request.getEmpresa().getEmisor().getRfc(),request.getBeanComprobante().getBeanComprobanteReceptor().getRfc(),request.getBeanComprobante().getTotal()+"",UUID);						        			        			       
			        	  } catch (Exception ex) {
			        		  log.error("Error en la consulta de estatus de cancelación ante el SAT", ex);					        		  
			        		  estatus = "C202";					    
			        	  } finally{
			        		  // una respuesta null se trata como en proceso de cancelación
							  if (estatus == null) {
									log.error("Error en la consulta de estatus de cancelación ante el SAT, la respueta fue null");
									estatus = "C202";
							  }
			        	  }							        	  
						  // Each estatus picks a marker for cot_registros.cancelado, written
						  // together with the raw acknowledgment: C201 writes A, C202 writes E,
						  // C205 writes X, and C200 writes R with estado 1. With motivo 01, C205
						  // and C200 queue the document for retry instead, as C203 always does.
						  // Any other estatus changes nothing and leaves mensaje empty.
						  if (estatus.equals("C201")) {							            	
							  mensaje = "UUID "+UUID+" cancelado correctamente (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";
							  // Format.getRawFormat keeps the acknowledgment unindented. Its
							  // single quotes are doubled before it is embedded in the update.
							  XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 	
							  String strCancelacion = out.outputString(Acuse);										
							  try {										
								  // The row is matched by ERP folio here, while the FTP script
								  // below applies the same change matched by uuid.
								  conexion.ejecutar("update cot_registros set cancelado = 'A', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");		
							  }catch(Exception e) {
                                  log.warn("El UUID "+UUID+" se canceló pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                         
                              }
                              String temporal = "select email from receptores inner join cotizaciones on "+
                                                 "cotizaciones.cve_cliente = receptores.csc and "+
                                                 "cotizaciones.cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'";
                              try {
								// The mail goes through the static
								// hiloCorreo.enviarCorreoCancelacion, but only when a mail thread
								// was set. The receptor's email is first looked up through the
								// quotation's client and stored in the complement.
								if(procesoCorreo != null){
									String email = conexion.obtenerDato(temporal);									
						            complemento.setEmail(email);
						            hiloCorreo.enviarCorreoCancelacion(request);                                        	
								  	
								}
							  }catch(Exception e) {
								  log.warn("No se ha enviado correo de cancelación: "+e.getMessage(), e);                           
							  }
							  // A missing servidorFTP property means no FTP replication, as in
							  // creaArchivoXML.
							  temporal = request.getEmpresa().getPropiedades().getProperty("servidorFTP", "");								  								  
							  if (!temporal.equals("")){							  
								  String SQL = "update cot_registros set cancelado = 'A', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where uuid = '"+textoSql(UUID)+"'";		
								  String carpetaUploadString = request.getEmpresa().getPropiedades().getProperty("repositorio") + File.separatorChar + "upload";
								  File ruta = new File(carpetaUploadString);
								  if (!ruta.isDirectory()) ruta.mkdir();			
								  try{
									  // The script is named <folioErp>_cancelacion.sql. If the
									  // write fails, the statement text is logged at info level.
									  FileOutputStream file = new FileOutputStream(carpetaUploadString + File.separatorChar + complemento.getFolioErp()+"_cancelacion.sql");  
									  file.write(SQL.getBytes());
									  file.flush();
									  file.close();										
								  }catch(Exception e) {
									  log.warn("No se pudo copiar archivo SQL para la replicación por FTP: "+e.getMessage(), e);
									  log.info(SQL);
								  }																		 
							  }
							  try{
								  // The PDF is regenerated after the update, and a failure there
								  // is only logged.
								  DibujarPdf dibujarPdf = new DibujarPdf();
								  dibujarPdf.creaArchivoPDF(request);
							  }catch(Exception e){
								  log.warn("Error al modificar el archivo PDF del documento cancelado: "+e.getMessage(), e);
							  }
							  request.setLog(UUID+" cancelado exitosamente");							 
							  
						  } else if (estatus.equals("C202")) {//EN PROCESO DE CANCELACION							         	
							    mensaje="UUID "+UUID+" en proceso de cancelación (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";
							    XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 									        		  
							    String strCancelacion= out.outputString(Acuse);
							    try{
								  conexion.ejecutar("update cot_registros set cancelado = 'E', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");
							    }catch(Exception e){							        		    	
								  log.warn("El UUID "+UUID+" está en proceso de cancelación pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                          
							    }
							    request.setLog(UUID+" en proceso de cancelación");							   							        
						  } else if (estatus.equals("C203")) {//NO LOCALIZADO EN EL SAT 							         	
								// C203 saves the request through DocumentoNoTimbrado for a later
								// attempt and leaves cot_registros unchanged.
								DocumentoNoTimbrado documentoNoTimbrado;
								documentoNoTimbrado = new DocumentoNoTimbrado();								
								documentoNoTimbrado.setRequest(request);								
								try {
									documentoNoTimbrado.creaJson();
								} catch (Exception e) {
									log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
								}
								log.info(UUID+" no localizado en el SAT. Se intentará procesar más tarde.");
								log.info("Documento no enviado al PAC guardado para posterior intento ("+request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento()+" "+request.getBeanComprobante().getSerie()+"-"+request.getBeanComprobante().getFolio()+")");
								request.setLog(UUID+" no localizado en el SAT. Se intentará procesar más tarde.");
				        		
						  }else if(estatus.equals("C205")){
							    // Motivo 01 sends the document to the retry queue instead of
							    // marking it X.
							    if(request.getBeanComprobante().getMotivoCancelacion().equals("01")){
							    	mensaje="UUID "+UUID+" no cancelable (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+") con Motivo 01 se encolará a reprocesamiento";
							    	DocumentoNoTimbrado documentoNoTimbrado;
									documentoNoTimbrado = new DocumentoNoTimbrado();								
									documentoNoTimbrado.setRequest(request);								
									try {
										documentoNoTimbrado.creaJson();
									} catch (Exception e) {
										log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
									}
									log.info(UUID+" no cancelable con Motivo 01. Se intentará procesar más tarde.");
									log.info("Documento no enviado al PAC guardado para posterior intento ("+request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento()+" "+request.getBeanComprobante().getSerie()+"-"+request.getBeanComprobante().getFolio()+")");
									request.setLog(UUID+" no cancelable con Motivo 01. Se intentará procesar más tarde.");
							    }else{
									mensaje="UUID "+UUID+" no cancelable (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";
									XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 							        		  
									String strCancelacion= out.outputString(Acuse);							        		
									try{
										conexion.ejecutar("update cot_registros set cancelado = 'X', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");	
									}catch(Exception e){							        		    	
										log.warn("El UUID "+UUID+" está vigente pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                          
									}
									request.setLog(UUID+" no cancelable");
							    }
						  }else if(estatus.equals("C200")){
	                    	// With motivo 01 the message names the substitution folio rather than
	                    	// the cancelled UUID. Otherwise the row is marked R, and this is the
	                    	// only branch that sets estado to 1.
	                    	if(request.getBeanComprobante().getMotivoCancelacion().equals("01")){
	                    		mensaje="UUID  de sustitucion "+request.getBeanComprobante().getFolioSustitucion()+" no localizado en el SAT. El documento "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+" se encolará a reprocesamiento";
	                    		DocumentoNoTimbrado documentoNoTimbrado;
								documentoNoTimbrado = new DocumentoNoTimbrado();								
								documentoNoTimbrado.setRequest(request);								
								try {
									documentoNoTimbrado.creaJson();
								} catch (Exception e) {
									log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
								}
								log.info(UUID+" no cancelable con Motivo 01. Se intentará procesar más tarde.");
								log.info("Documento no enviado al PAC guardado para posterior intento ("+request.getBeanComprobante().getBeanDatosComplementarios().getTipoDocumento()+" "+request.getBeanComprobante().getSerie()+"-"+request.getBeanComprobante().getFolio()+")");
								request.setLog("UUID  de sustitucion "+request.getBeanComprobante().getFolioSustitucion()+" no localizado en el SAT. El documento "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+" se encolará a reprocesamiento");
	                    	}else{
	                    		mensaje="UUID "+UUID+" vigente (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";
								XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 
								String strCancelacion= out.outputString(Acuse);							        		
								try{
									conexion.ejecutar("update cot_registros set cancelado = 'R', estado='1',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");							        		    	
								}catch(Exception e){							        		    	
									log.warn("El UUID "+UUID+" está vigente pero no se pudo actualizar la base de datos: "+e.getMessage(),e);                                          
								}
								request.setLog(UUID+" vigente");
	                    	}
        	        	}
        	        }else {
        	        	XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 									        		  
       				    String strCancelacion= out.outputString(Acuse);							           				    
       				    try{
       					   conexion.ejecutar("update cot_registros set cancelado = 'C', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");
       				    }catch(Exception e){							        		    	
       					   log.warn("El UUID "+UUID+" se canceló pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                          
       				    }
       				    String temporal = "select email from receptores inner join cotizaciones on "+
       						             "cotizaciones.cve_cliente = receptores.csc and "+
       						             "cotizaciones.cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'";
       				    try {
       					    if(procesoCorreo != null) {
           					      String email = conexion.obtenerDato(temporal);									
         						  complemento.setEmail(email);
           						  hiloCorreo.enviarCorreoCancelacion(request);                                         
       					    }
       				    }catch(Exception e) {
      					   log.warn("No se ha enviado correo de cancelación: "+e.getMessage(),e);                            
      				    }

       				    temporal = request.getEmpresa().getPropiedades().getProperty("servidorFTP", "");							        		    								        		   
       				    if(!temporal.equals("")) {							        			
       					    String SQL = "update cot_registros set cancelado = 'C', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where uuid = '"+textoSql(UUID)+"'";							        		    		 			
       					    String carpetaUploadString = request.getEmpresa().getPropiedades().getProperty("repositorio") + File.separatorChar + "upload";
       						File ruta = new File(carpetaUploadString);
       						if (!ruta.isDirectory()) ruta.mkdir();
       						try {        					   							        		    
       							FileOutputStream file = new FileOutputStream(carpetaUploadString + File.separatorChar + complemento.getFolioErp()+"_cancelacion.sql");						     
       							file.write(SQL.getBytes());
       							file.flush();
       							file.close();        										        							 							  									 										  							        		    
       						}catch(Exception e) {
       							log.warn("No se pudo copiar archivo SQL para la replicación por FTP: "+e.getMessage(), e);						       
       							log.info(SQL);
       						}							        				
       				    }
       				    try{
       					   DibujarPdf dibujarPdf = new DibujarPdf();
       					   dibujarPdf.creaArchivoPDF(request);
       				    }catch(Exception e){
       					   log.warn("Error al modificar el archivo PDF del documento cancelado: "+e.getMessage(), e);
       				    }							       
       				    request.setLog(UUID+" cancelado exitosamente");							      
        	        }				        	         								  
    			    break;  
        	    // 203 and 204 only build a message, which the block after the switch logs and
        	    // writes to errores.
        	    case 203:
        	    	mensaje="UUID "+UUID+" No corresponde al emisor (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";   
        	    	break;     
        	    case 204:
        	    	mensaje="UUID "+UUID+" No aplicable para cancelación (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";  
	        	    break;
        	    // 205 and 207 both queue the document for retry and mark cot_registros with T.
        	    // They differ only in their messages.
        	    case 205:
        	    	DocumentoNoTimbrado documentoNoTimbrado;
					documentoNoTimbrado = new DocumentoNoTimbrado();					
					documentoNoTimbrado.setRequest(request);					
					try {
						documentoNoTimbrado.creaJson();
					} catch (Exception e) {
						log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
					}
					log.info("UUID "+UUID+" No existe o no ha sido procesado por el SAT.");
					mensaje="UUID "+UUID+" No existe (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";	        	    	        	    	
					XMLOutputter out =new XMLOutputter(Format.getRawFormat()); 											        		  
					String strCancelacion= out.outputString(Acuse);													
					try{
						conexion.ejecutar("update cot_registros set cancelado = 'T', estado='0',xml_cancelado='"+strCancelacion.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");
					}catch(Exception e){							        		    	
						log.warn("El UUID "+UUID+" está en proceso de cancelación pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                          
					}
					request.setLog(UUID+" en proceso de cancelación");	 
	        	    break;
        	    case 207:        	    	
        	    	DocumentoNoTimbrado documentoNoTimbrado207;
					documentoNoTimbrado207 = new DocumentoNoTimbrado();					
					documentoNoTimbrado207.setRequest(request);					
					try {
						documentoNoTimbrado207.creaJson();
					} catch (Exception e) {
						log.error("Ha habido un problema al guardar el documento no timbrado: "+e.getMessage(), e);
					}
					log.info("El documento relacionado con el UUID "+UUID+" no existe o está en proceso de certificación.");
					mensaje="El documento relacionado con el UUID "+UUID+" no existe (CFDI "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+")";	        	    	        	    	
					XMLOutputter out207 =new XMLOutputter(Format.getRawFormat()); 											        		  
					String strCancelacion207= out207.outputString(Acuse);			
					
					try{
						conexion.ejecutar("update cot_registros set cancelado = 'T', estado='0',xml_cancelado='"+strCancelacion207.replaceAll("'", "''").trim()+"' where cve_cotizacion = '"+textoSql(complemento.getFolioErp())+"'");
					}catch(Exception e){							        		    	
						log.warn("El UUID "+UUID+" está en proceso de cancelación pero no se pudo actualizar la base de datos: "+e.getMessage(), e);                                          
					}
					request.setLog(UUID+" en proceso de cancelación.");	
        	    	break;
                // Any other code, including the 0 left when EstatusUUID is absent, only builds a
                // message carrying the numeric code.
                default:
                	mensaje = "Ha habido un error al cancelar el cfdi "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio()+" Codigo devuelto: "+EstatusUUID;      
                break;
			    }
			    // Codes 201 and 202 are excluded, so the messages built in their branches never
			    // reach errores. For the rest, mensaje is passed to setLog after any log set
			    // inside the branch, and codigoerror is inserted as a bare number. For example,
			    // EstatusUUID 203 yields an errores row with code 203 and the not-the-issuer
			    // message.
			    if((EstatusUUID!=201) && (EstatusUUID!=202)){			    					    	
			    	request.setLog(mensaje);			    	
			    	try {
			    		conexion.ejecutar("insert into errores (folioerp,serie,foliosat,fechadocumento,codigoerror,descripcionerror) values ('"+textoSql(complemento.getFolioErp())+"','"+textoSql(request.getBeanComprobante().getSerie())+"','"+textoSql(request.getBeanComprobante().getFolio())+"','"+textoSql(request.getBeanComprobante().getFecha())+"',"+EstatusUUID+",'"+textoSql(mensaje)+"')");			    	
			    		log.warn(mensaje);
					}catch(Exception e) {
						log.warn("No se logró escribir en base de datos el error "+mensaje+" -> "+e.getMessage(), e);
					}	
			    }					
			}						
		}catch (Exception e) {
			log.error("Error al manejar la petición de cancelación",e);
			notify();
		}
		notify();
	}	
	
	/**
	 * Prints the PDF when impresionAutomatica is S (default N), the complement names a printer and
	 * the document type is not CANCELACION. With guardarFacturaEnBD at N (its default), the PDF is
	 * read from repositorio/facturas/<yyyyMM>/pdf under the XML's base name. Otherwise it comes
	 * from the pdf column of cot_registros, matched by serie, folio and issuer csc. Failures in
	 * the print block are logged here, and only errors while building the names reach the caller.
	 */
	private void evaluarImpresion(BeanCFDI request) throws Exception{		
		String impresionAutomatica = request.getEmpresa().getPropiedades().getProperty("impresionAutomatica", "N");
		beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
		String impresora = complemento.getImpresora();
		String formato = complemento.getFormato();
		String nombreBase = request.getEmpresa().getEmisor().getRfc() + "_CFDI_" 
                + request.getBeanComprobante().getSerie()+request.getBeanComprobante().getFolio()+ "_"
                +request.getFechaTimbrado().substring(0, 10).replace("-", "");
		Properties parametros = request.getEmpresa().getPropiedades();
		String guardarFacturaEnBD = parametros.getProperty("guardarFacturaEnBD", "N");
		String fechaCarpeta = request.getFechaTimbrado().substring(0, 7).replace("-", "");
		String strCarpetaPDF = parametros.getProperty("repositorio") + File.separatorChar + "facturas" + File.separatorChar + fechaCarpeta + File.separatorChar + "pdf";		
		String nombreArchivoPDF = strCarpetaPDF + File.separatorChar + nombreBase+".pdf";
		if (impresionAutomatica.equalsIgnoreCase("S") && impresora != null && !impresora.isEmpty() && !complemento.getTipoDocumento().equalsIgnoreCase("CANCELACION")) {
			try {
				byte[] bytes;
				if ("N".equalsIgnoreCase(guardarFacturaEnBD)) 
				{	
					Convert conv = new Convert();
					bytes =conv.readFileAsBytes(nombreArchivoPDF);
				} else //LEER BLOB DE LA BD
				{									
					String q = "SELECT pdf FROM cot_registros WHERE serie = '"+textoSql(request.getBeanComprobante().getSerie())+
								"' and folio = '"+textoSql(request.getBeanComprobante().getFolio())+"'"+
								" and cscemisor = "+request.getEmpresa().getEmisor().getCsc();				
					ResultSet rs = conexion.ejecutarSQL(q);						
					if (rs.next()) {
						bytes = rs.getBytes("pdf");
					}else{
						throw new Exception("No se encontró registro del documento "+request.getBeanComprobante().getSerie()+" "+request.getBeanComprobante().getFolio());
					}
				}
				// A null or empty byte array counts as missing and is reported through the same
				// catch as a missing row.
				if (bytes != null && bytes.length>0) {
					log.info("Imprimiendo con formato: "+formato);				
					// PrintPdf receives the complement's format along with the bytes.
					PrintPdf printPDFFile = new PrintPdf(bytes,formato);
					printPDFFile.print(impresora);				
				}else {
					throw new Exception("No se encuentra el PDF en disco o base de datos");
				}
			}catch(Exception ex) {
				log.warn("Error al imprimir: "+ex.getMessage(), ex);
			}
		}
	}	 
	 
	/**
	 * Marks every pending error with estatus 1, which is exactly the set getErrores reads, then
	 * empties the window with a zero-row array. If the update fails, the window keeps its rows.
	 */
	public void limpiarTablaErrores(){
		try{
			conexion.ejecutar("update errores set estatus=1 where estatus<>1 or estatus is null");
			String[][] filasVacias = new String[0][0];
			ventanaErrores.setRows(filasVacias);
		}catch(Exception e){
			log.warn("No se pudo limpiar la tabla de errores: "+e.getMessage(), e);
		}		
	}

@Override /** Registra una prefactura como manejarExitosamente, pero sin envio de correo */
  public synchronized void manejarPreFacturaExito(BeanCFDI request) {
	try {						
		beanEncabezadoComplemento complemento = (beanEncabezadoComplemento)request.getBeanComprobante().getBeanDatosComplementarios();
		BeanComprobante beanComprobante = request.getBeanComprobante();
		BEmisor emisor = request.getEmpresa().getEmisor();			
                   
        // fechaTimbrado is set to the comprobante's fecha before any file step, because the PDF,
        // XML and print steps take folder and file names from it.
        request.setFechaTimbrado(request.getBeanComprobante().getFecha());
        // Unlike the stamped path, InsertadorPreFac is not handed the connection here. Detail and
        // payment rows are always written, and there is no addenda step.
        InsertadorPreFac insert = new InsertadorPreFac();
        insert.UpdateFolio(beanComprobante.getFolio(), beanComprobante.getSerie(), emisor.getCsc());
        insert.insertIntoCotRegistros(request);
        insert.insertIntoCotizaciones(request);             
        insert.insertIntoDetalleCotizacion(request);             
        insert.insetIntoCotIne(request);
        insert.inserIntoCotImpuestos(request);
        insert.insetIntoCotPagos(request);
        insert.insetIntoCotCfdirelacionado(request);                         
        insert.InsertEstatus(request.getBeanComprobante().getSerie(), request.getBeanComprobante().getFolio(), complemento.getFolioErp());
        insert.actualizaCliente(request);
    	// The PDF comes before the XML here, and the XML is skipped when getPrefactura is 1. Each
    	// step logs its own failure.
    	try {
        	DibujarPdf dibujarPdf = new DibujarPdf();
        	dibujarPdf.creaArchivoPDF(request);
        }catch (Exception e) {
        	log.warn("Error al crear el archivo PDF: "+e.getMessage(), e);
        }          
        try {
        	if(request.getBeanComprobante().getPrefactura().intValue() != 1){
        		creaArchivoXML(request);
        	}            	
        }catch(Exception e) {
        	log.warn("Error al crear el archivo XML: "+e.getMessage(), e);
        }                     
        try {
        	evaluarImpresion(request);
        }catch (Exception e) {
        	log.warn("No se pudo imprimir el documento: "+e.getMessage(), e);
        }
        notifyAll();
    } catch (Exception ex) {
    	log.error("Error en el Manejador Respuesta", ex);
        notifyAll();
    }
}
}
