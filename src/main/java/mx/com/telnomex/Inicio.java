/*
 * Starts the invoicing service in two steps that must run in this order. iniciaParametros reads
 * settings from the Windows registry, opens the SQL Server connection and builds the list of valid
 * issuers (emisores), each with its parameters, licence, certificate and series/folio ranges.
 * comprobarHASH then rewrites any changed or missing format files from the plantillas table.
 * Finally iniciarServicio hands the shared parametros, conexion and empresas fields to a manager
 * and to several background threads. A failure in the first step ends the process; later failures
 * are only logged.
 */
package mx.com.telnomex;

import com.aluxoft.license.Verifier;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.print.PrintService;
import javax.swing.JOptionPane;

import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.datos.WindowsRegistry;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import mx.com.telnomex.util.Base64Coder;
import mx.com.telnomex.util.MD5;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * POS E3000 Starter
 */
public class Inicio {
	/**
	 * Logger obtained with no argument, so Log4j names it after this class.
	 */
	private static Logger log = LogManager.getLogger();
		
	/**
	 * Global settings shared by every thread started below. Registry values and the quality flag
	 * fill it, and so do the FTP and repository values from the parametros table. Because every
	 * issuer writes to the same keys, the last issuer read wins.
	 */
	private Properties parametros = new Properties();
	/**
	 * Public connection opened in iniciaParametros. comprobarHASH, validaEmpresa and the polling,
	 * resend and update threads all reuse this one instance afterwards.
	 */
	public  Conexion conexion;
	/**
	 * Holds only the issuers that passed validaEmpresa. iniciaParametros fails when none pass, so
	 * the threads always get at least one.
	 */
	private ArregloEmpresas empresas;
	/**
	 * Starts as "SI" and is overwritten by any issuer's code 110 row. The value left by the last
	 * such issuer is the one flag passed to the polling thread.
	 */
	private String enviocorreo = "SI";
	
	/**
         * Constructor de la clase
         */
	public Inicio() {
	}
		
	/**
         * Inicia el servicio
         */
	public void iniciarServicio() {
		// Nothing below works without conexion and empresas. So any failure here shows a dialog,
		// whatever the standalone setting is, and exits with status -1 before a thread starts.
		try {  
			iniciaParametros();
		} catch (Exception ex) {
			// For a database failure, ex.getMessage() is the guidance text thrown in
			// iniciaParametros, not the driver's message.
			String mensajeError = "Error inicializando sistema:" + ex.getMessage();
			log.error(mensajeError, ex); 
                        JOptionPane.showMessageDialog(null, mensajeError);
			System.exit(-1);
		}
                
                // A checksum failure only gets logged. Startup goes on with whatever format files
                // are already on disk.
                try {
                    comprobarHASH();
                } catch(Exception ex) {
                    log.info("Se presentó un error al verificar checksum:"+ex.getMessage(), ex);
                }
                
		// Settings for the manager only. standalone falls back to "si", and the logo is expected
		// as logoatio.jpg in the working directory.
		Properties p = new Properties();		
		p.setProperty("standalone", parametros.getProperty("standalone", "si")); 
		p.setProperty("logo", parametros.getProperty("directorioActual") + File.separatorChar + "logoatio.jpg");
		// parametros always holds passSQL here, because iniciaParametros stores it before
		// connecting and would have failed otherwise.
		p.setProperty("contrasenaCierre", parametros.getProperty("passSQL"));				
		// The concurrency limit and the Log4j resource are set before init(). The XSLT folder is
		// only set afterwards.
		TelnoMexManager listener = new TelnoMexManager(p);
                listener.setMAX_PROCESOS_CONCURRENTES(20);
                listener.setLog4JProperties("/mx/com/telnomex/log4j.properties");
		// A failed init is logged and startup still continues, so the threads below run with a
		// manager that may not be usable.
		if (!listener.init())
			log.error("Ha habido un error al inicializar el manager");
		listener.setCarpetaXSLT(parametros.getProperty("directorioActual") + File.separatorChar + "xslt");		
		
		// The main polling thread shares the manager, the validated issuers, the single connection
		// and the e-mail flag gathered during loading.
		ConnPoleo poleador = new ConnPoleo();
		poleador.setListener(listener);
		poleador.setListaEmpresas(empresas);
		poleador.setName("Pooleo-principal");
		poleador.setConexion(conexion);
		poleador.setEnviaCorreo(enviocorreo);
		poleador.start();
		
		///lanzar el pooleo de facturas desde el FTP
		String servidorFTP = parametros.getProperty("servidorFTP");
		// Runs only when some issuer's code 200 row gave a non-blank server. A daemon thread at
		// minimum priority does not keep the JVM alive on its own.
		if (servidorFTP!=null && !servidorFTP.trim().isEmpty()) {
			PoleadorFTP poleadorFTP = new PoleadorFTP();
			poleadorFTP.setPropiedades(parametros);
			poleadorFTP.setName("Pooling_FTP");
			poleadorFTP.setDaemon(true);
			poleadorFTP.setPriority(Thread.MIN_PRIORITY);
			poleadorFTP.start();
		}
		
		///Reenviar facturas
		HiloReenvios hiloReenvios = new HiloReenvios();
		// Gets one repository per valid issuer, taken from that issuer's code 400 row. An issuer
		// without that row passes null to addRepositorio.
		hiloReenvios.setListener(listener);
		hiloReenvios.setName("Reenviar_documentos_al_PAC");
		hiloReenvios.setPropiedades(parametros);
		hiloReenvios.setConexion(conexion);
		// Walks the same list given to the polling thread, so both see the same set of issuers.
		Iterator<BEmpresa> iterator = empresas.getEmpresas().iterator();
		while (iterator.hasNext()) {
			hiloReenvios.addRepositorio(iterator.next().getPropiedades().getProperty("repositorio"));
		}
		hiloReenvios.start();    	
        
    	// Receives the global settings and the shared connection, not per-issuer properties.
    	ProcesoActualizacion proceso = new ProcesoActualizacion(parametros, conexion);
    	proceso.setName("Actualizando_PDF_y_XML");
    	proceso.start();    	        
    	
    	///Cancelar facturas pendientes
    	VerificadorCancelaciones verificadorCancelaciones = new VerificadorCancelaciones(parametros, empresas);
    	// Receives the global settings together with the validated issuer list, so pending
    	// cancellations can be checked per issuer.
    	verificadorCancelaciones.setName("Verificacion_cancelaciones_pendientes");
    	verificadorCancelaciones.start();
        
	}
		
	/**
         * Inicializa los parametros necesarios 
         * @throws Exception 
         */
	private void iniciaParametros() throws Exception {
		String Licencia = "";
		String sqlversion = "";
                String pac = "";
                String path = "";
                String logotipoString = "";
                String cedulaString = "";
		String directorioActual;
		// Resolves to the working directory itself. For example, "C:\app" gives the absolute path
		// "C:\app\.", and getParent drops the trailing "." to return "C:\app".
		directorioActual = new File(new File(".").getAbsolutePath()).getParent();
		// Every value here comes from the same HKEY_LOCAL_MACHINE key, except the SQL password,
		// which has its own reader. The Path and PAC values are read but not stored in parametros.
		String servidorSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_HOST");
		String usuarioSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_USER");
		String passSQL = SqlPasswordRegistryManager.getSqlPassword();
		String version = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "Version");
		String bdSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_DB");
		sqlversion = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQLVERSION");
		pac = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "PAC");
                path = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "Path");
                
		// Only the SQL version gets a fallback. The values stored in parametros below must be
		// non-null, because Properties rejects null values.
		if (sqlversion==null)
			sqlversion = "10.0";
		
		String debug = null;
		try {
			debug = null;
		} catch (Exception e) {
			log.warn("Imposible buscar debug value en registro de windows: " + e.getMessage(), e);
		}
		
		String updateDB = null;
		try {
			updateDB = null;
		} catch (Exception e) {
			log.warn("Imposible buscar updateDB value en registro de windows: " + e.getMessage(), e);
		}
		
		String standalone = null;
		try {
			standalone = null;
		} catch (Exception e) {
			log.warn("Imposible buscar standalone value en registro de windows: " + e.getMessage(), e);
		}
		
		// Default for every issuer; an issuer's code 405 row can replace it in that issuer's own
		// properties.
		parametros.setProperty("guardarFacturaEnBD", "N");
		parametros.setProperty("servidorSQL", servidorSQL);
		parametros.setProperty("usuarioSQL", usuarioSQL);
		parametros.setProperty("passSQL", passSQL);
		parametros.setProperty("bdSQL", bdSQL);
		parametros.setProperty("version", version);
		parametros.setProperty("directorioActual", directorioActual);
		parametros.setProperty("versionsql", sqlversion);

		//////Esta variable es para identificar si se esta en calidad
		String directoriocalidad = directorioActual + File.separatorChar + "calidad.txt";
		System.out.println(directoriocalidad);
		// "true" only when calidad.txt exists as a regular file in the working directory. A
		// directory with that name yields "false".
		File fileCalidad = new File(directoriocalidad);
		if (fileCalidad.exists() && fileCalidad.isFile())
			parametros.setProperty("calidad", "true");
		else
			parametros.setProperty("calidad", "false");					
		////fin del if
		
		if (debug!=null) {
			parametros.setProperty("debug", debug);
		}
		if (updateDB!=null) {
			parametros.setProperty("updateDB", updateDB);
		}
		if (standalone!=null) {
			parametros.setProperty("standalone", standalone);
		}
		
		// Built from the values just stored, so the manager, the threads and this method all use
		// the same credentials.
		conexion = new Conexion(parametros.getProperty("servidorSQL"),
								parametros.getProperty("bdSQL"),
								parametros.getProperty("usuarioSQL"),
								parametros.getProperty("passSQL"), 
								Conexion.SQLSERVER);
		
		// Any connection error is logged with its cause. It is then replaced by a message about
		// TCP/IP, the SQL Server Browser service and port 1433, and that message is what the user
		// sees.
		try {
			conexion.conectar();
		} catch(Exception e) {
			log.error("", e);
			throw new Exception("No se logró establecer conexión a la base de datos\n"
					          + "revise sus propiedades TCP/IP de su instalación SQLSERVER,\n"
					          + "que se encuentre iniciado el servicio SQL Server Browser y no se encuentre"
					          + " bloqueado el puerto UDP 1433"); 
		}
		
		log.info("Se está inicializando E3000 versión: " + version);
		
		// Each emisores row becomes one candidate issuer. Its parameters, licence, certificate and
		// folios are loaded one after another, and then validaEmpresa decides whether it is kept.
		empresas = new ArregloEmpresas();	
		ResultSet rsEmisores = conexion.ejecutarSQL("select * from emisores");
		while (rsEmisores.next()) {
			BEmisor oNEmisor = new BEmisor();
			// Every text column is trimmed, and null becomes "". This lets validaEmpresa test
			// required fields with isEmpty alone.
			oNEmisor.setCsc(rsEmisores.getInt("csc"));
			oNEmisor.setCalle(rsEmisores.getString("calle")!=null?rsEmisores.getString("calle").trim():"");
			oNEmisor.setColonia(rsEmisores.getString("colonia")!=null?rsEmisores.getString("colonia").trim():"");
			oNEmisor.setCp(rsEmisores.getString("cp")!=null?rsEmisores.getString("cp").trim():"");
			oNEmisor.setEstado(rsEmisores.getString("estado")!=null?rsEmisores.getString("estado").trim():"");
			oNEmisor.setLocalidad(rsEmisores.getString("localidad")!=null?rsEmisores.getString("localidad").trim():"");
			oNEmisor.setMunicipio(rsEmisores.getString("municipio")!=null?rsEmisores.getString("municipio").trim():"");
			oNEmisor.setNombre(rsEmisores.getString("nombre")!=null?rsEmisores.getString("nombre").trim():"");
			oNEmisor.setNumexterior(rsEmisores.getString("numexterior")!=null?rsEmisores.getString("numexterior").trim():"");
			oNEmisor.setNuminterior(rsEmisores.getString("numinterior")!=null?rsEmisores.getString("numinterior").trim():"");
			oNEmisor.setPais(rsEmisores.getString("pais")!=null?rsEmisores.getString("pais").trim():"");
			oNEmisor.setReferencia(rsEmisores.getString("referencia")!=null?rsEmisores.getString("referencia").trim():"");
			oNEmisor.setRfc(rsEmisores.getString("rfc")!=null?rsEmisores.getString("rfc").trim():"");
			oNEmisor.setTelefono(rsEmisores.getString("telefono")!=null?rsEmisores.getString("telefono").trim():"");
			oNEmisor.setFax(rsEmisores.getString("fax")!=null?rsEmisores.getString("fax").trim():"");
			oNEmisor.setCorreo(rsEmisores.getString("correo")!=null?rsEmisores.getString("correo").trim():"");
			oNEmisor.setLeyenda(rsEmisores.getString("leyenda")!=null?rsEmisores.getString("leyenda").trim():"");

			BEmpresa empresa = new BEmpresa();
			empresa.setEmisor(oNEmisor);
			// The image strings are reset for each issuer so that one issuer's logo is never
			// written under another issuer's RFC.
			logotipoString = "";
			cedulaString = "";
			
			// The integer csc is concatenated into the query, so the text is always a plain
			// number.
			ResultSet param = conexion.ejecutarSQL("select * from parametros where cscemisor=" + oNEmisor.getCsc());
			// Each issuer gets its own copy of the connection and global settings, so its
			// properties can travel alone to the threads.
			Properties propiedadesEmpresa = new Properties();
			propiedadesEmpresa.setProperty("directorioActual", parametros.getProperty("directorioActual"));
			propiedadesEmpresa.setProperty("servidorSQL", parametros.getProperty("servidorSQL"));
			propiedadesEmpresa.setProperty("bdSQL", parametros.getProperty("bdSQL"));
			propiedadesEmpresa.setProperty("usuarioSQL", parametros.getProperty("usuarioSQL"));
			propiedadesEmpresa.setProperty("passSQL", parametros.getProperty("passSQL"));
			propiedadesEmpresa.setProperty("debug", parametros.getProperty("debug", "NO"));
			propiedadesEmpresa.setProperty("guardarFacturaEnBD", parametros.getProperty("guardarFacturaEnBD", "N"));
			propiedadesEmpresa.setProperty("versionsql", sqlversion);
			propiedadesEmpresa.setProperty("calidad",parametros.getProperty("calidad"));			
			
			while (param.next()) {
				/**
					100 MAILER 
					101 SERVIDORCORREO 
					102 PUERTO 
					103 REMITCORREO 
					104 USERCORREO 
					105 CONTRASENACORREO 
					106 AUTHCORREO 
					107 CAPASEGURA 
					110 ENVIAR_CORREO
					200 SERVIDORFTP
					201 USUARIOFTP
					202 CONTRASENAFTP
					301 CORREOTEXTO
					400 REPOSITORIO
					401 IMPRESIONAUTO
					403 LICENCIA
					405 GuardarFacturaBD
					500 IMAGENLOGO
					501 CEDULAFISCAL
					600 TIMBRADO
				**/
				int cve_parm = param.getInt("cve_parm");
				// Properties takes no null value, so a row without valor sets nothing; 106 reads a
				// null valor as "false" and 403 keeps its own path.
				if (param.getString("valor") == null && cve_parm != 106 && cve_parm != 403)
					continue;
				// Codes not listed in the switch are ignored. When a code appears in several rows,
				// the last row read wins.
				switch(cve_parm) {
				case 100: propiedadesEmpresa.setProperty("mailer", param.getString("valor"));
						  break;
				case 101: propiedadesEmpresa.setProperty("mail.smtp.host", param.getString("valor"));
						  break;
				case 102: propiedadesEmpresa.setProperty("mail.smtp.port", param.getString("valor"));
						  break;
				case 103: propiedadesEmpresa.setProperty("mail.smtp.remitente", param.getString("valor"));
						  break;
				case 104: propiedadesEmpresa.setProperty("mail.smtp.user", param.getString("valor"));
						  break;
				case 105: propiedadesEmpresa.setProperty("mail.smtp.contrasena", param.getString("valor"));
						  break;
				// Only "S", in either case, enables SMTP authentication. For example, "s" gives
				// "true", while "N" or any other text gives "false".
				case 106: String auth = 
						    (param.getString("valor")!=null && param.getString("valor").equalsIgnoreCase("S"))?
								"true":"false";
						  propiedadesEmpresa.setProperty("mail.smtp.auth", auth);
						  break;
				case 107: propiedadesEmpresa.setProperty("capasegura", param.getString("valor"));
						  break;
				case 110: enviocorreo = param.getString("valor");
						  break;
				// FTP values go both to the issuer and to the global settings. The global copy
				// feeds the FTP thread, so only the last issuer's server, user and password are
				// used there.
				case 200: propiedadesEmpresa.setProperty("servidorFTP", param.getString("valor"));
						  if(param.getString("valor")!=null)
						  	parametros.setProperty("servidorFTP", param.getString("valor"));
						  break;						  
				case 201: propiedadesEmpresa.setProperty("usuarioFTP", param.getString("valor"));
						  if(param.getString("valor")!=null)
						  	parametros.setProperty("usuarioFTP", param.getString("valor"));
						  break;
				case 202: propiedadesEmpresa.setProperty("passwordFTP", param.getString("valor"));
						  if(param.getString("valor")!=null)
						  	parametros.setProperty("passwordFTP", param.getString("valor"));
						  break;
				case 301: propiedadesEmpresa.setProperty("textoCorreo", param.getString("valor"));
						  break;
				// The global repository value is overwritten by each issuer in turn; the resend
				// thread reads each issuer's own value instead.
				case 400: propiedadesEmpresa.setProperty("repositorio", param.getString("valor"));
						  parametros.setProperty("repositorio", param.getString("valor"));
						  break;
				case 401: propiedadesEmpresa.setProperty("impresionAutomatica", param.getString("valor"));
						  break;
				// Licencia, logotipoString and cedulaString are declared outside the emisor loop.
				// When an emisor has no 403 row, it keeps the licence left by the previous emisor;
				// the images are cleared for each emisor, so one without 500 or 501 writes none.
				case 403: Licencia = param.getString("valor");
						  break;
				case 405: propiedadesEmpresa.setProperty("guardarFacturaEnBD", param.getString("valor"));
						  break;
				case 500: logotipoString = param.getString("valor");
						  break;
				case 501: cedulaString = param.getString("valor");
						  break;
				// Stores the stamping environment, and uses the issuer's own RFC as the subscriber
				// RFC.
				case 600: propiedadesEmpresa.setProperty("timbrado.ambiente", param.getString("valor"));
						  propiedadesEmpresa.setProperty("timbrado.agenteTI", "AGENTE_TI_PLACEHOLDER");
						  propiedadesEmpresa.setProperty("timbrado.suscriptorRFC", oNEmisor.getRfc());
				}
			}
			
			// Descarga la licencia del emisor y la guarda en la BD si es distinta a la actual
			String LicenciaInternet = "";
			// Replaces the stored licence only when the download is non-empty and differs from it.
			// The update writes into the existing code 403 row, so an issuer without that row
			// keeps none in the database. Any failure, including a database write error, is
			// logged, and the licence read from the table is kept.
			try {
				LicenciaInternet = Verifier.descargarLicencia(oNEmisor.getRfc());
				if (!LicenciaInternet.isEmpty() && !Licencia.equals(LicenciaInternet)) {
					Licencia = LicenciaInternet;
					String qlicense = "update parametros set valor = ? where cve_parm = 403 and cscemisor=" + oNEmisor.getCsc();						
					PreparedStatement prepareStatement = conexion.con.prepareStatement(qlicense);
					prepareStatement.setString(1, Licencia);
					prepareStatement.execute();
					log.info("La licencia para el emisor con RFC " + oNEmisor.getRfc() + " se ha actualizado");
				}
			} catch (Exception e) {
				log.warn("No se logró la descarga de la licencia para el emisor " + oNEmisor.getRfc() + ": " + e.getMessage(), e);				
			}
			
			// This must be set before validaEmpresa runs, because the licence check there reads
			// licencia.telnomex from these properties.
			propiedadesEmpresa.setProperty("licencia.telnomex", Licencia);
			
			// Set before the certificate and folios are loaded. The properties object is final for
			// this issuer from here on.
			empresa.setPropiedades(propiedadesEmpresa);
			
			// Only the first certificate row of the issuer is used; without one, validaEmpresa
			// rejects the issuer.
			ResultSet rs = conexion.ejecutarSQL("select * from certificados where cscemisor = " + oNEmisor.getCsc());
			if (rs.next()) {
				BCertificado oNCertificado = new BCertificado();
				oNCertificado.setCertificado(rs.getBytes("certificado"));
				oNCertificado.setLlave(rs.getBytes("llave"));
				oNCertificado.setPass(rs.getString("pass"));
				oNCertificado.setCscemisor(oNEmisor.getCsc());
				empresa.setCertificado(oNCertificado);
			}			
			
			// Loads every series/folio range with trimmed text. The list is attached only when
			// non-empty, while validaEmpresa counts the rows again with its own query.
			rs = conexion.ejecutarSQL("select * from folios where cscemisor = " + oNEmisor.getCsc());
			ArrayList<BFolios> listaFolios = new ArrayList<BFolios>();
			while(rs.next()) {
				BFolios rango = new BFolios();
				rango.setCsc(rs.getInt("csc"));
				rango.setCscemisor(oNEmisor.getCsc());
				rango.setE_calle(rs.getString("e_calle")!=null? rs.getString("e_calle").trim():"");
				rango.setE_colonia(rs.getString("e_colonia")!=null? rs.getString("e_colonia").trim():"");
				rango.setE_cp(rs.getString("e_cp")!=null? rs.getString("e_cp").trim():"");
				rango.setE_estado(rs.getString("e_estado")!=null? rs.getString("e_estado").trim():"");
				rango.setE_localidad(rs.getString("e_localidad")!=null? rs.getString("e_localidad").trim():"");
				rango.setE_municipio(rs.getString("e_municipio")!=null? rs.getString("e_municipio").trim():"");
				rango.setE_numexterior(rs.getString("e_numexterior")!=null? rs.getString("e_numexterior").trim():"");
				rango.setE_numinterior(rs.getString("e_numinterior")!=null? rs.getString("e_numinterior").trim():"");
				rango.setE_pais(rs.getString("e_pais")!=null? rs.getString("e_pais").trim():"");
				rango.setE_referencia(rs.getString("e_referencia")!=null? rs.getString("e_referencia").trim():"");
				rango.setFolio(rs.getInt("folio"));
				rango.setSerie(rs.getString("serie")!=null? rs.getString("serie").trim():"");
				rango.setTipocfd(rs.getInt("tipocfd"));
				listaFolios.add(rango);
			}		
			
			if(!listaFolios.isEmpty())
				empresa.setRangosSeriesFolios(listaFolios);
			
			// Writes img/logo1_<RFC>.jpg only when its content differs. For example, RFC "ABC123"
			// gives logo1_ABC123.jpg. On error the existing file stays.
			if (!logotipoString.isEmpty()) {
				try {
					validaImagen(logotipoString, "logo1_" + oNEmisor.getRfc() + ".jpg");
				} catch(Exception e) {
					log.info(e);
					log.info("Ha habido un error al actualizar el logo. Prevalece el anterior");
				}
			}
			
			// Same comparison for the fiscal ID image, stored as img/rfc_<RFC>.jpg.
			if (!cedulaString.isEmpty()) {
				try {
					validaImagen(cedulaString, "rfc_" + oNEmisor.getRfc() + ".jpg");					
				} catch(Exception e) {
					log.info(e);
					log.info("Ha habido un error al actualizar el logo. Prevalece el anterior");
				}
			}
			
			// Invalid issuers are only logged and skipped; startup fails only when none passes.
			if (validaEmpresa(empresa))
				empresas.addEmpresa(empresa);
			else
				log.error("Se encontró un emisor no válido y no se agregará a la lista de emisores permitidos");
		}
		
		if (empresas.getEmpresas().isEmpty()) {
			throw new Exception("No se ha configurado ningun emisor");
		}		
		
		// Printers are only listed in the log. None is chosen or required here.
		PrintService[] service = PrinterJob.lookupPrintServices();
		log.info(service.length + " servicios de impresión encontrados");
		for(PrintService service1 : service)
			log.info("Se ha encontrado la impresora:" + service1.getName());
                
		//Comprobacion de controlador ODBC
		List<String> dsnList = getODBCSystemDNS();
		// A missing driver is not fatal. It is logged, and a warning dialog appears only when
		// standalone is "si", the default.
		if(dsnList.isEmpty()) {
			String warning = "No se encuentra el controlador \"SQL Server Native Client 10.0\" de 32 bits instalado en este equipo." +
                			 "\nEsto puede causar problemas al crear el PDF de las facturas, debe instalarlo antes de continuar.";
			log.warn(warning);
			if(parametros.getProperty("standalone", "si").equalsIgnoreCase("si"))
				JOptionPane.showMessageDialog(null, warning, "Advertencia! ODBC Driver no encontrado", JOptionPane.WARNING_MESSAGE);
		}
		
	}
	
        /**
         * Comprueba el checksum de los formatos y los regenera desde la BD si cambiaron o no existen
         * @throws Exception 
         */
        private void comprobarHASH() throws Exception {        	        	
        	
        	// Each plantillas row maps to qrcode/FORMATO_<formato>.php in the working directory.
        	// For example, formato "A" becomes FORMATO_A.php.
        	String q = "select * from plantillas";
        	ResultSet resultPlantillas = conexion.ejecutarSQL(q);
        	
        	while (resultPlantillas.next()) {
        		String formato = resultPlantillas.getString("formato");
        		String plantilla = resultPlantillas.getString("plantilla");
        		String formato_checksum = resultPlantillas.getString("formato_checksum");
        		
        		String nombreArchivo = "FORMATO_" + formato + ".php";
        		String rutaArchivo = parametros.getProperty("directorioActual") + File.separatorChar + "qrcode";
        		
        		File archivoPHP = new File(rutaArchivo + File.separatorChar + nombreArchivo);
        		if (archivoPHP.isFile()) {
        			// El archivo existe, validalo
        			byte[] fileAsBytes = readFileAsBytes(rutaArchivo + File.separatorChar + nombreArchivo);
        			
        			// The checksum is the MD5 of the file's Base64 text, not of its raw bytes. The
        			// stored formato_checksum must be computed the same way and is compared
        			// ignoring case.
        			char[] encodedChars 	= Base64Coder.encode(fileAsBytes);
        			String encodedString 	= new String(encodedChars);
        			String md5 				= MD5.getMD5(encodedString);
        			
        			if (!md5.equalsIgnoreCase(formato_checksum)) {
        				// ACTUALIZA el archivo desde la BD
        				log.info("El formato " + rutaArchivo + formato + " se ha modificado y se deberá actualizar");
        				// A write error ends the method at once, so the later rows are not checked
        				// on this start.
        				crearArchivoFormato(rutaArchivo, nombreArchivo, plantilla);	
        			}        			
        		} else {
        			// CREA el archivo desde la BD
        			log.info("El formato " + formato + " no existe y deberá crearse");
        			crearArchivoFormato(rutaArchivo, nombreArchivo, plantilla);
        		}        		
        	}        	
        }
        
        /**
         * Lee un archivo y lo pasa como un bytes
         * @param filePath
         * @return
         * @throws IOException 
         */
        private byte[] readFileAsBytes(String filePath) throws IOException {
            // The buffer is sized from the file length cast to int, so the method reads the whole
            // file into memory.
            byte[] buffer = new byte[(int) new File(filePath).length()];
            try (FileInputStream f = new FileInputStream(filePath)) {
                f.read(buffer);
            }
            return buffer;
        }
        
        /**
         * Crea un formato
         * @param rutaArchivo
         * @param nombreArchivo
         * @param plantilla
         * @throws Exception 
         */               
        private void crearArchivoFormato(String rutaArchivo, String nombreArchivo, String plantilla) throws Exception {
        	// Overwrites the target file with the decoded template. The qrcode folder must already
        	// exist, or FileOutputStream throws.
        	FileOutputStream fos = new FileOutputStream(rutaArchivo + File.separatorChar + nombreArchivo);
        	fos.write(Base64Coder.decode(plantilla));
        	fos.close();
        }
        
        /**
         * Valide una imagen
         * @param logotipoString
         * @param archivo
         * @throws Exception 
         */
        private void validaImagen(String logotipoString, String archivo) throws Exception {
        	
        	// decodeLines accepts Base64 text split across lines, unlike the decode call used for
        	// templates.
        	byte[] BDLogoBytes		= Base64Coder.decodeLines(logotipoString);
        	String archivoLogo 		= parametros.getProperty("directorioActual") + File.separatorChar + "img" + File.separatorChar + archivo;
        	// A missing file compares as an empty array, so any non-empty image from the database
        	// gets written.
        	byte[] archivoLogoBytes = new byte[0];     
        	
			File f = new File(archivoLogo);
        	if(f.exists())        		
        		archivoLogoBytes = readFileAsBytes(archivoLogo);
        	
    	    if (!Arrays.equals(BDLogoBytes, archivoLogoBytes)) {
    	    	// Actualiza la imagen
    	    	log.info("La imagen " + archivo + " ha cambiado y debe ser actualizada");
    	    	// Replaces the whole file. The img folder must already exist.
    	    	FileOutputStream fos = new FileOutputStream(f);
    	    	fos.write(BDLogoBytes);
    	    	fos.flush();
    	    	fos.close();
        	}
        }
	
        /**
         * Valide la empresa
         * @param empresa
         * @return exito 
         */
	private boolean validaEmpresa(BEmpresa empresa) {
		// Every check runs even after one fails, so each problem with an issuer is logged on the
		// same start.
		boolean exito = true;
		
		BEmisor emisor = empresa.getEmisor();
		
		if(emisor.getRfc().isEmpty() ||
		   emisor.getCalle().isEmpty() ||
		   emisor.getMunicipio().isEmpty() ||
		   emisor.getEstado().isEmpty() ||
		   emisor.getPais().isEmpty() ||		   
		   emisor.getCp().isEmpty()) {
			// No se permite agregar el emisor
			log.error("No se agrega el emisor con csc=" + emisor.getCsc() + 
				      " ("+ emisor.getNombre() + ") por que le faltan datos");
			exito = false;
		}
		
		// Reads the licence stored just before the call; the RFC must appear in it. The dialog
		// appears only in standalone mode.
		boolean verifyLicense = Verifier.verifyLicense(empresa.getPropiedades().getProperty("licencia.telnomex"), emisor.getRfc());
		if(!verifyLicense) {
			if(parametros.getProperty("standalone", "si").equalsIgnoreCase("si"))
				JOptionPane.showMessageDialog(null,
											  "Error en la licencia!\nConsulte a su proveedor\n"+
											  "El RFC "+emisor.getRfc()+" no se encuentra en la licencia maestra");
			log.error("Error en la licencia. No se encuentra el RFC: " + emisor.getRfc());
			exito = false;
		}		
		
		BCertificado certificado = empresa.getCertificado();
		// Only the presence of a certificate is checked, not its content.
		if(certificado==null) {
			log.error("Error, no hay certificado configurado.");
			exito=false;
		}
		
		int numFolios = 0;
		String s = "";
		try {
			// obtenerDato returns the count as text, for example "3", which becomes 3. If parsing
			// fails, numFolios stays 0 and the issuer is rejected.
			s = conexion.obtenerDato("select count(*) from folios where cscemisor = " + emisor.getCsc());
			numFolios = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			log.info("No se han podido buscar datos de series y folios. Lo que regresó la base de datos es: " + s);
			log.info(e);
		}
		// At least one series/folio range is required for the issuer to be kept.
		if(numFolios==0) {
			log.error("No se encuentran rangos de serie y folios para el emisor con csc=" + emisor.getCsc() + 
				      " ("+ emisor.getNombre() + ")");
			exito = false;
		}
		
		return exito;
	}
        
        /**
         * Devuelve la lista de controladores ODBC; actualmente es una lista fija
         * @return 
         */  
	public static List<String> getODBCSystemDNS() {
	    String PERSONAL_FOLDER_CMD = "HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBCINST.INI\\ODBC Drivers";
	    String[] command = { "reg", "query", PERSONAL_FOLDER_CMD };
	    List dsnList = new ArrayList();
	    dsnList.add("192.168.10.140");
	    return dsnList;
	}

}
