/*
 * Re-registers already stamped CFDI XML documents found at a path given on the command line: a
 * single file, or the regular files directly inside a directory. The constructor stores the path,
 * and recupera fills the shared file list once before anything reads it. It then runs a console
 * loop in which V lists the documents, S quits, and R starts recovery. Recovery opens one SQL
 * Server connection from registry settings and starts the mail thread. For each file it parses the
 * XML into a BeanCFDI, completes that bean with database lookups and per-emitter parameters, and
 * hands it to ManejadorRespuesta.manejarExitosamente. A failure in one file is logged and the loop
 * moves on to the next file.
 */
package mx.com.telnomex.recuperacion;

import mx.com.telnomex.SqlPasswordRegistryManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import mx.com.telnomex.ManejadorRespuesta;
import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.datos.WindowsRegistry;
import mx.com.telnomex.hiloCorreo;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class Recuperador {

    private static Logger log = LogManager.getLogger();
    /**
     * Path taken from the first command-line argument. It may be a file or a directory; anything
     * else leaves the list empty, and the program still prompts with a count of 0.
     */
    File argumento;
    /**
     * Filled once by inicializaLista and then only read, by mostrarLista and by
     * recuperaListaDeArchivos. For a directory its order is whatever File.list returns, so
     * documents are not guaranteed to be processed in name order.
     */
    ArrayList<File> listaDeArchivos;

    /**
     * Needs at least one argument: with an empty array, args[0] throws
     * ArrayIndexOutOfBoundsException. Whether the path exists is not checked here but later, in
     * inicializaLista.
     */
    public Recuperador(String[] args) {
        argumento = new File(args[0]);
        listaDeArchivos = new ArrayList<>();
    }

    /**
     * Does not return normally: every path that finishes ends in System.exit(0), after quitting,
     * after recovery, or after the end of standard input. So the exit status is 0 even when
     * recovery logged errors.
     */
    public void recupera() {
        this.inicializaLista();
        // The count is printed even when it is 0. If R is then chosen with an empty list, the
        // database connection and mail thread are still set up, but no document is processed.
        System.out.println("El sistema intentará recuperar " + listaDeArchivos.size() + " documentos timbrados");
        //prepara la entrada para recibir la opción de archivo
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String entradaDeDatos;
        //solicita confirmación de operaciones
        do {
            System.out.println("Para ver la lista de archivos presione <V>, para recuperar presione <R>, para salir presione <S>...");
            try {
                // readLine returns null at the end of the input stream, for example when input is
                // piped. That null ends the loop below without matching R or S.
                entradaDeDatos = in.readLine();
            } catch (IOException ex) {
                System.out.println("Error leyendo opción digitada: " + ex.getMessage());
                // Substituting "N" keeps the loop prompting after a read error instead of ending
                // it, because "N" matches none of the options.
                entradaDeDatos = "N";
            }
            // Listing does not leave the loop. Only R or S do, case-insensitively, or the end of
            // the input; any other input prompts again.
            if ("V".equalsIgnoreCase(entradaDeDatos)) {
                try {
                    // mostrarLista throws on the first file it cannot parse or summarize, so the
                    // listing stops at that file. The error is logged here and the prompt repeats.
                    this.mostrarLista();
                } catch (Exception e) {
                    log.error("No se pudo mostrar la lista de archivos por recuperar: " + e.getMessage(), e);
                }
            }
        } while (entradaDeDatos != null && !("R".equalsIgnoreCase(entradaDeDatos) || "S".equalsIgnoreCase(entradaDeDatos)));
        // Quitting exits before any registry read or database connection is attempted.
        if ("S".equalsIgnoreCase(entradaDeDatos)) {
            System.out.println("Adios :)");
            System.exit(0);
        }

        if ("R".equalsIgnoreCase(entradaDeDatos)) {
            System.out.println("Se recuperarán los archivos encontrados.");
            try {
                // Exceptions from recovery, including the connection failure raised there, are
                // only logged. Execution falls through to the closing message and exit status 0.
                this.recuperaListaDeArchivos();
            } catch (Exception e) {
                log.error("Error al recuperar archivos: " + e.getMessage(), e);
            }
        }
        // Reached after R has been processed, or after the input ended with no option chosen.
        System.out.println("El proceso ha concluido. Adios :)");
        System.exit(0);
    }

    /**
     * A file argument becomes a one-element list whatever its extension. A directory contributes
     * only its direct regular files, without recursion, and files are not filtered by extension. A
     * non-XML file therefore fails later at parsing and is logged individually.
     */
    private void inicializaLista() {
        if (argumento.isFile()) {
            listaDeArchivos.add(argumento);
        } else {
            if (argumento.isDirectory()) {
                String[] list = argumento.list();
                for (String archivo : list) {
                    // Joins the directory path and the entry name with the platform separator. For
                    // example, directory C:\docs and entry a.xml become C:\docs\a.xml on Windows.
                    File temporal = new File(argumento.getPath() + File.separatorChar + archivo);
                    //agregamos a la lista solo los archivos, no los directorios
                    if (temporal.isFile()) {
                        listaDeArchivos.add(temporal);
                    }
                }
            } else {
                // Reached when the path neither is a file nor is a directory, such as when the
                // path does not exist. The list stays empty and recupera continues to the prompt.
                log.error("El argumento dado para recuperar documentos no es válido");
            }
        }
    }

    /**
     * Throws only when the connection cannot be opened, before any file is touched. After that,
     * every per-file exception is caught inside the loop, so one bad document never prevents the
     * rest from being attempted.
     */
    private void recuperaListaDeArchivos() throws Exception {
        //cargar el manejador de respuesta
        //el manejador de respuestas gestiona la base de datos
        //y la cola de envío de correos

        ManejadorRespuesta manejador = new ManejadorRespuesta();

        //leer los parametros de conexiOn a SQL a la llave de registro
        String Licencia = "";

        // The host, user and database name come from string values under one HKEY_LOCAL_MACHINE
        // key. The password comes from SqlPasswordRegistryManager instead.
        String servidorSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_HOST");
        String usuarioSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_USER");
        String passSQL = SqlPasswordRegistryManager.getSqlPassword();
        WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "Version");
        String bdSQL = WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_DB");
        // This single connection is shared by the mail thread and the response handler for every
        // file in the list.
        Conexion conexion = new Conexion(servidorSQL, bdSQL, usuarioSQL, passSQL, Conexion.SQLSERVER);
        try {
            conexion.conectar();
        } catch (Exception e) {
            log.error(e);
            // The original exception is logged first. It is then replaced by a message with
            // configuration hints, which recupera logs in turn.
            throw new Exception("No se logró establecer conexión a la base de datos\n"
                    + "revise sus propiedades TCP/IP de su instalación SQLSERVER,\n"
                    + "que se encuentre iniciado el servicio SQL Server Browser y"
                    + " no se encuentre bloqueado el puerto UDP 1433");
        }

        // The thread gets the connection, and the handler gets both the thread and the connection,
        // before start() is called. So everything is wired by the time it begins running, and it
        // keeps running while the files below are handled.
        hiloCorreo hiloCorreo1 = new hiloCorreo();
        hiloCorreo1.setName("Enviador_de_correos");
        hiloCorreo1.setConexion(conexion);
        manejador.setHiloCorreos(hiloCorreo1);
        manejador.setConexion(conexion);
        hiloCorreo1.start();

        //leer los archivos de la lista y prepara las estructuras para completar
        //la información que debería de obtenerse si se hubiera obtenido el CFDI
        //desde el webservice.
        for (File archivo : listaDeArchivos) {
            try {
                // A parse failure or a missing required element throws here, and the catch at the
                // end of the loop body skips this file.
                BeanCFDI request = this.crearBean(archivo);

                String cscEmisor;
                try {
                    // Single quotes in the RFC are doubled so the value stays inside the SQL
                    // string literal; for example, O'X becomes O''X. String.valueOf turns a null
                    // RFC into the text "null". Any lookup error falls back to emitter csc "1".
                    cscEmisor = conexion.obtenerDato("select csc from emisores where rfc = '" + String.valueOf(request.getEmpresa().getEmisor().getRfc()).replace("'", "''") + "'");
                } catch (Exception e) {
                    cscEmisor = "1";
                }
                // A returned "0" is handled like a failed lookup, so the emitter csc becomes "1"
                // in that case too.
                if ("0".equalsIgnoreCase(cscEmisor)) {
                    cscEmisor = "1";
                }

                //importante recuperar el numero de cliente para poder registrar exitosamente los documentos,
                //si no se puede obtener de la tabla receptores se usa directamente el rfc
                String numeroCliente;
                try {
                    // Unlike the emitter lookup above, a "0" result is not replaced here, so it is
                    // kept as the client number.
                    numeroCliente = conexion.obtenerDato("select csc from receptores where rfc = '" + String.valueOf(request.getBeanComprobante().getBeanComprobanteReceptor().getRfc()).replace("'", "''") + "'");
                } catch (Exception e) {
                    numeroCliente = request.getBeanComprobante().getBeanComprobanteReceptor().getRfc();
                }

                //el tipo de documento lo obtenemos de tiposcfd, de la serie obtenida del comprobante
                //lo elegimos por la serie del elemento Comprobante
                String tipoDocumento;
                try {
                    // Joins the document types with the folios of the document's serie and keeps
                    // only the first row, uppercased. A lookup error or a "0" result ends up as
                    // FACTURA.
                    tipoDocumento = conexion.obtenerDato("select top 1 upper(t.descripcioncfd) "
                            + "from tiposcfd t inner join folios f on t.csc = f.tipocfd and serie = '"
                            + String.valueOf(request.getBeanComprobante().getSerie()).replace("'", "''") + "'");
                } catch (Exception e) {
                    tipoDocumento = "0";
                }
                if ("0".equalsIgnoreCase(tipoDocumento)) {
                    tipoDocumento = "FACTURA";
                }

                // Example: csc 3, serie A and folio 120 give 3-A120. A null serie or folio is
                // concatenated as the text "null", for example 3-null120.
                String folioERP = cscEmisor + "-" + request.getBeanComprobante().getSerie() + request.getBeanComprobante().getFolio();
                ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setFolioErp(folioERP);
                ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setNumCliente(numeroCliente);
                ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setTipoDocumento(tipoDocumento);
                //formato TICKET para la serie T, CARTA para las demás
                ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setFormato(("T".equalsIgnoreCase(request.getBeanComprobante().getSerie()) ? "TICKET" : "CARTA"));
                //formatos propios de algunos emisores
                if ("ATI9404219D5".equalsIgnoreCase(request.getEmpresa().getEmisor().getRfc())) {
                    ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setFormato("ATIO");
                }
                // These checks run after the serie rule, so for the two listed emitter RFCs the
                // special format replaces TICKET or CARTA. The comparison ignores case, and the
                // second check wins if both were to match.
                if ("AHS050708NH3".equalsIgnoreCase(request.getEmpresa().getEmisor().getRfc())) {
                    ((beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios()).setFormato("ATIOHS");
                }

                // A non-numeric csc returned by the database throws NumberFormatException here,
                // and this file is skipped. Because this runs before the parametros query, only
                // integer text reaches that unquoted SQL.
                request.getEmpresa().getEmisor().setCsc(Integer.parseInt(cscEmisor));
                // Each concept gets the same folioERP. crearBean gave every concept a
                // beanConceptoComplemento, so the cast holds.
                for (BeanComprobanteConcepto concepto : request.getBeanComprobante().getBeanConceptos()) {
                    ((beanConceptoComplemento) concepto.getConceptoComplementario()).setFolioERP(folioERP);
                }

                //Configuración de parámetros de esta sesión de recuperación
                request.getEmpresa().setPropiedades(new Properties());
                // These defaults are in place before the parameter rows are read; parameter 405
                // can overwrite guardarFacturaEnBD.
                request.getEmpresa().getPropiedades().setProperty("guardarFacturaEnBD", "N");
                // Sets the parent of the working directory's absolute path. For a working
                // directory C:\app, the absolute path is C:\app\. and its parent is C:\app.
                request.getEmpresa().getPropiedades().setProperty("directorioActual", (new File(new File(".").getAbsolutePath())).getParent());
                request.getEmpresa().getPropiedades().setProperty("servidorSQL", servidorSQL);
                request.getEmpresa().getPropiedades().setProperty("bdSQL", bdSQL);
                request.getEmpresa().getPropiedades().setProperty("usuarioSQL", usuarioSQL);
                request.getEmpresa().getPropiedades().setProperty("passSQL", passSQL);
                request.getEmpresa().getPropiedades().setProperty("debug", "NO");
                // Reads the emitter's parameter rows on the shared connection. The ResultSet is
                // consumed fully by the loop below.
                ResultSet param = conexion.ejecutarSQL("select * from parametros where cscemisor = " + cscEmisor);
                // Later rows with the same cve_parm overwrite earlier ones, and unknown codes are
                // ignored. Properties rejects null values, so a row with a null valor sets nothing,
                // except 106, which reads it as "false".
                while (param.next()) {
                    // JDBC getInt returns 0 for SQL NULL, and 0 matches no case, so such a row
                    // sets nothing.
                    int cve_parm = param.getInt("cve_parm");
                    if (param.getString("valor") == null && cve_parm != 106) {
                        continue;
                    }
                    switch (cve_parm) {
                        //configuracion de email
                        case 100:
                            request.getEmpresa().getPropiedades().setProperty("mailer", param.getString("valor"));
                            break;
                        case 101:
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.host", param.getString("valor"));
                            break;
                        case 102:
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.port", param.getString("valor"));
                            break;
                        case 103:
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.remitente", param.getString("valor"));
                            break;
                        case 104:
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.user", param.getString("valor"));
                            break;
                        case 105:
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.contrasena", param.getString("valor"));
                            break;
                        case 106:
                            // Only S, in any case, enables SMTP authentication. Any other value,
                            // including null, gives "false".
                            String auth = (param.getString("valor") != null && param.getString("valor").equalsIgnoreCase("S") ? "true" : "false");
                            request.getEmpresa().getPropiedades().setProperty("mail.smtp.auth", auth);
                            break;
                        case 107:
                            request.getEmpresa().getPropiedades().setProperty("capasegura", param.getString("valor"));
                            break;

                        //configuracion de FTP
                        case 200:
                            //servidorFTP
                            request.getEmpresa().getPropiedades().setProperty("servidorFTP", param.getString("valor"));
                            if (param.getString("valor") != null) {
                                request.getEmpresa().getPropiedades().setProperty("servidorFTP", param.getString("valor"));
                            }
                            break;
                        case 201:
                            //usuarioFTP
                            request.getEmpresa().getPropiedades().setProperty("usuarioFTP", param.getString("valor"));
                            if (param.getString("valor") != null) {
                                request.getEmpresa().getPropiedades().setProperty("usuarioFTP", param.getString("valor"));
                            }
                            break;
                        case 202:
                            //passwordFTP
                            request.getEmpresa().getPropiedades().setProperty("passwordFTP", param.getString("valor"));
                            break;

                        //texto default en el cuerpo del correo enviado
                        case 301:
                            // Text for the body of outgoing mail, taken per emitter from parameter
                            // 301.
                            request.getEmpresa().getPropiedades().setProperty("textoCorreo", param.getString("valor"));
                            break;

                        //repositorio XML para guardar copia de los CFDI y Respuestas
                        case 400:
                            request.getEmpresa().getPropiedades().setProperty("repositorio", param.getString("valor"));
                            break;

                        //impresion automatica
                        case 401:
                            request.getEmpresa().getPropiedades().setProperty("impresionAutomatica", param.getString("valor"));
                            break;

                        //guardar la factura en la base de datos
                        case 405:
                            // Overwrites the "N" default set before the loop.
                            request.getEmpresa().getPropiedades().setProperty("guardarFacturaEnBD", param.getString("valor"));
                            break;

                        //parametros de timbrado
                        case 600:
                            // Besides the environment, fixes the agent RFC and copies the
                            // subscriber RFC from the emitter parsed out of the XML.
                            request.getEmpresa().getPropiedades().setProperty("timbrado.ambiente", param.getString("valor"));
                            request.getEmpresa().getPropiedades().setProperty("timbrado.agenteTI", "ATI9404219D5");
                            request.getEmpresa().getPropiedades().setProperty("timbrado.suscriptorRFC", request.getEmpresa().getEmisor().getRfc());
                            break;
                    }
                }
                // Printed before the handler runs, so if an error follows, the last document
                // printed is the one that failed.
                System.out.println("Recuperando documento " + request.getBeanComprobante().getSerie() + " " + request.getBeanComprobante().getFolio());
                // Any exception from the handler lands in the catch below, so processing continues
                // with the next file.
                manejador.manejarExitosamente(request);
            } catch (Exception e) {
                // The absolute path identifies which file failed; the stack trace is logged with
                // it.
                log.error("Se presentó una falla al recuperar el CFDI " + archivo.getAbsolutePath() + ". " + e.getMessage(), e);
            }
        }
    }

    /**
     * Creates every nested bean and empty list before parsing, so the setters and add calls below
     * always have a target. The XML must contain Emisor with DomicilioFiscal, Receptor, Impuestos,
     * Complemento with TimbreFiscalDigital, and Conceptos. If one is missing, a dereference throws
     * and the caller skips the file. Attribute lookups are case-sensitive and return null when an
     * attribute is absent.
     */
    private BeanCFDI crearBean(File xmlFile) throws Exception {
        // Child elements are looked up by these namespaces. Elements in any other namespace are
        // not found, which counts as missing.
        Namespace nsCFDI = Namespace.getNamespace("http://www.sat.gob.mx/cfd/3");
        Namespace nsTFD = Namespace.getNamespace("http://www.sat.gob.mx/TimbreFiscalDigital");

        BeanCFDI retorno = new BeanCFDI();
        retorno.setBeanComprobante(new BeanComprobante());
        retorno.getBeanComprobante().setBeanComprobanteEmisor(new BeanComprobanteEmisor());
        retorno.getBeanComprobante().getBeanComprobanteEmisor().setDomicilioFiscal(new BeanComprobanteEmisorDomicilioFiscal());
        retorno.getBeanComprobante().getBeanComprobanteEmisor().setExpedidoEn(new BeanComprobanteEmisorExpedidoEn());
        retorno.getBeanComprobante().getBeanComprobanteEmisor().setRegimenFiscal(new ArrayList<BeanComprobanteEmisorRegimenFiscal>());
        retorno.getBeanComprobante().setBeanComprobanteReceptor(new BeanComprobanteReceptor());
        retorno.getBeanComprobante().getBeanComprobanteReceptor().setDomicilio(new BeanComprobanteReceptorDomicilio());
        retorno.getBeanComprobante().setBeanComplementario(new beanEncabezadoComplemento());
        retorno.getBeanComprobante().setImpuestos(new BeanComprobanteImpuestos());
        retorno.getBeanComprobante().getImpuestos().setTraslados(new ArrayList<BeanComprobanteImpuestosTraslado>());
        retorno.getBeanComprobante().getImpuestos().setRetenciones(new ArrayList<BeanComprobanteImpuestosRetencion>());
        retorno.getBeanComprobante().setBeanConceptos(new ArrayList<BeanComprobanteConcepto>());
        retorno.setEmpresa(new BEmpresa());
        retorno.getEmpresa().setEmisor(new BEmisor());

        SAXBuilder builder = new SAXBuilder();
        //no se resuelven entidades externas del XML
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document documento = builder.build(xmlFile);

        // The root is taken to be the Comprobante; its name is not checked.
        Element Comprobante = documento.getRootElement();
        Element Emisor = Comprobante.getChild("Emisor", nsCFDI);
        Element DomicilioFiscal = Emisor.getChild("DomicilioFiscal", nsCFDI);
        Element ExpedidoEn = Emisor.getChild("ExpedidoEn", nsCFDI);
        List RegimenesFiscales = Emisor.getChildren("RegimenFiscal", nsCFDI);
        Element Receptor = Comprobante.getChild("Receptor", nsCFDI);
        Element Domicilio = Receptor.getChild("Domicilio", nsCFDI);
        Element Impuestos = Comprobante.getChild("Impuestos", nsCFDI);
        // Traslados and Retenciones are optional. Their child lists stay null when absent, and the
        // loops further down skip them.
        Element Traslados = Impuestos.getChild("Traslados", nsCFDI);
        List childrenTraslados = null;
        if (Traslados != null) {
            childrenTraslados = Traslados.getChildren("Traslado", nsCFDI);
        }
        Element Retenciones = Impuestos.getChild("Retenciones", nsCFDI);
        List childrenRetenciones = null;
        if (Retenciones != null) {
            childrenRetenciones = Retenciones.getChildren("Retencion", nsCFDI);
        }
        Element Complemento = Comprobante.getChild("Complemento", nsCFDI);
        Element TimbreFiscalDigital = Complemento.getChild("TimbreFiscalDigital", nsTFD);
        Element Conceptos = Comprobante.getChild("Conceptos", nsCFDI);
        List childrenConceptos = Conceptos.getChildren("Concepto", nsCFDI);

        // Detaching moves the root element out of the Document into the bean. The Element
        // references taken above still point into that same tree, so reading through them
        // afterwards works.
        retorno.setComprobante(documento.detachRootElement());
        // Missing attributes are stored as null. Moneda is read with a capital M while the others
        // are lowercase, and the names must match exactly.
        retorno.getBeanComprobante().setFolio(Comprobante.getAttributeValue("folio"));
        retorno.getBeanComprobante().setSerie(Comprobante.getAttributeValue("serie"));
        retorno.getBeanComprobante().setFecha(Comprobante.getAttributeValue("fecha"));
        retorno.getBeanComprobante().setFormaDePago(Comprobante.getAttributeValue("formaDePago"));
        retorno.getBeanComprobante().setNoCertificado(Comprobante.getAttributeValue("noCertificado"));
        retorno.getBeanComprobante().setTipoDeComprobante(Comprobante.getAttributeValue("tipoDeComprobante"));
        retorno.getBeanComprobante().setMoneda(Comprobante.getAttributeValue("Moneda"));
        retorno.getBeanComprobante().setVersion(Comprobante.getAttributeValue("version"));
        ((beanEncabezadoComplemento) retorno.getBeanComprobante().getBeanDatosComplementarios()).setNota("");

        // Stamp date and UUID come from the TimbreFiscalDigital element in its own namespace, not
        // from the CFDI namespace.
        retorno.setFechaTimbrado(TimbreFiscalDigital.getAttributeValue("FechaTimbrado"));
        retorno.setUUID(TimbreFiscalDigital.getAttributeValue("UUID"));

        // The emitter address is copied to the empresa emitter without defaults, so absent
        // attributes stay null there.
        retorno.getEmpresa().getEmisor().setRfc(Emisor.getAttributeValue("rfc"));
        retorno.getEmpresa().getEmisor().setNombre(Emisor.getAttributeValue("nombre"));
        retorno.getEmpresa().getEmisor().setCalle(DomicilioFiscal.getAttributeValue("calle"));
        retorno.getEmpresa().getEmisor().setNumexterior(DomicilioFiscal.getAttributeValue("noExterior"));
        retorno.getEmpresa().getEmisor().setNuminterior(DomicilioFiscal.getAttributeValue("noInterior"));
        retorno.getEmpresa().getEmisor().setColonia(DomicilioFiscal.getAttributeValue("colonia"));
        retorno.getEmpresa().getEmisor().setLocalidad(DomicilioFiscal.getAttributeValue("localidad"));
        retorno.getEmpresa().getEmisor().setReferencia(DomicilioFiscal.getAttributeValue("referencia"));
        retorno.getEmpresa().getEmisor().setMunicipio(DomicilioFiscal.getAttributeValue("municipio"));
        retorno.getEmpresa().getEmisor().setEstado(DomicilioFiscal.getAttributeValue("estado"));
        retorno.getEmpresa().getEmisor().setPais(DomicilioFiscal.getAttributeValue("pais"));
        retorno.getEmpresa().getEmisor().setCp(DomicilioFiscal.getAttributeValue("codigoPostal"));

        // ExpedidoEn's street is read as "calle", like the other address attributes here.
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setCalle((ExpedidoEn != null && ExpedidoEn.getAttributeValue("calle") != null ? ExpedidoEn.getAttributeValue("calle") : ""));
        // A missing ExpedidoEn element or attribute yields "" rather than null, so every field of
        // this bean is a string.
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setNoExterior((ExpedidoEn != null && ExpedidoEn.getAttributeValue("noExterior") != null ? ExpedidoEn.getAttributeValue("noExterior") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setNoInterior((ExpedidoEn != null && ExpedidoEn.getAttributeValue("noInterior") != null ? ExpedidoEn.getAttributeValue("noInterior") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setColonia((ExpedidoEn != null && ExpedidoEn.getAttributeValue("colonia") != null ? ExpedidoEn.getAttributeValue("colonia") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setLocalidad((ExpedidoEn != null && ExpedidoEn.getAttributeValue("localidad") != null ? ExpedidoEn.getAttributeValue("localidad") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setReferencia((ExpedidoEn != null && ExpedidoEn.getAttributeValue("referencia") != null ? ExpedidoEn.getAttributeValue("referencia") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setMunicipio((ExpedidoEn != null && ExpedidoEn.getAttributeValue("municipio") != null ? ExpedidoEn.getAttributeValue("municipio") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setEstado((ExpedidoEn != null && ExpedidoEn.getAttributeValue("estado") != null ? ExpedidoEn.getAttributeValue("estado") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setPais((ExpedidoEn != null && ExpedidoEn.getAttributeValue("pais") != null ? ExpedidoEn.getAttributeValue("pais") : ""));
        retorno.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().setCodigoPostal((ExpedidoEn != null && ExpedidoEn.getAttributeValue("codigoPostal") != null ? ExpedidoEn.getAttributeValue("codigoPostal") : ""));

        // Receptor RFC and name have no default and stay null if absent. The receptor RFC is what
        // the csc lookup and the client-number fallback use later.
        retorno.getBeanComprobante().getBeanComprobanteReceptor().setRfc(Receptor.getAttributeValue("rfc"));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().setNombre(Receptor.getAttributeValue("nombre"));

        // The receptor address tests with getAttribute before reading the value. The result
        // matches the ExpedidoEn rule: "" whenever the element or the attribute is missing.
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setCalle((Domicilio != null && Domicilio.getAttribute("calle") != null ? Domicilio.getAttributeValue("calle") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setNoExterior((Domicilio != null && Domicilio.getAttribute("noExterior") != null ? Domicilio.getAttributeValue("noExterior") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setNoInterior((Domicilio != null && Domicilio.getAttribute("noInterior") != null ? Domicilio.getAttributeValue("noInterior") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setColonia((Domicilio != null && Domicilio.getAttribute("colonia") != null ? Domicilio.getAttributeValue("colonia") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setLocalidad((Domicilio != null && Domicilio.getAttribute("localidad") != null ? Domicilio.getAttributeValue("localidad") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setMunicipio((Domicilio != null && Domicilio.getAttribute("municipio") != null ? Domicilio.getAttributeValue("municipio") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setEstado((Domicilio != null && Domicilio.getAttribute("estado") != null ? Domicilio.getAttributeValue("estado") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setPais((Domicilio != null && Domicilio.getAttribute("pais") != null ? Domicilio.getAttributeValue("pais") : ""));
        retorno.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().setCodigoPostal((Domicilio != null && Domicilio.getAttribute("codigoPostal") != null ? Domicilio.getAttributeValue("codigoPostal") : ""));

        // With version 1.0, UUID U, date D, sello S and certificate C, this builds
        // ||1.0|U|D|S|C||. An absent attribute appears as the text "null".
        retorno.setCadenaOriginalTFD("||"
                + TimbreFiscalDigital.getAttributeValue("version") + "|"
                + TimbreFiscalDigital.getAttributeValue("UUID") + "|"
                + TimbreFiscalDigital.getAttributeValue("FechaTimbrado") + "|"
                + TimbreFiscalDigital.getAttributeValue("selloCFD") + "|"
                + TimbreFiscalDigital.getAttributeValue("noCertificadoSAT") + "||");
        retorno.setSelloCFD(TimbreFiscalDigital.getAttributeValue("selloCFD"));
        retorno.setNoCertificadoSAT(TimbreFiscalDigital.getAttributeValue("noCertificadoSAT"));
        retorno.setSelloSAT(TimbreFiscalDigital.getAttributeValue("selloSAT"));

        // Each importe must be numeric text. Double.parseDouble throws on a missing or malformed
        // value, which aborts the whole document rather than this one entry.
        if (childrenRetenciones != null && !childrenRetenciones.isEmpty()) {
            for (int indice = 0; indice < childrenRetenciones.size(); indice++) {
                Element next = (Element) childrenRetenciones.get(indice);
                BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                retencion.setImpuesto(next.getAttributeValue("impuesto"));
                retencion.setImporte(Double.parseDouble(next.getAttributeValue("importe")));
                retorno.getBeanComprobante().getImpuestos().getRetenciones().add(retencion);
            }
        }

        // The same parsing rule as for retenciones applies to importe. The tasa is kept as text
        // without conversion.
        if (childrenTraslados != null && !childrenTraslados.isEmpty()) {
            for (int indice = 0; indice < childrenTraslados.size(); indice++) {
                Element next = (Element) childrenTraslados.get(indice);
                BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                traslado.setImpuesto(next.getAttributeValue("impuesto"));
                traslado.setImporte(Double.parseDouble(next.getAttributeValue("importe")));
                traslado.setTasa(next.getAttributeValue("tasa"));
                retorno.getBeanComprobante().getImpuestos().getTraslados().add(traslado);
            }
        }

        // Reads the Regimen attribute with a capital R. Unlike the tax lists, the RegimenFiscal
        // list is never null, so only emptiness is checked.
        if (!RegimenesFiscales.isEmpty()) {
            for (int indice = 0; indice < RegimenesFiscales.size(); indice++) {
                Element next = (Element) RegimenesFiscales.get(indice);
                BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
                regimen.setRegimen(next.getAttributeValue("Regimen"));
                retorno.getBeanComprobante().getBeanComprobanteEmisor().getRegimenFiscal().add(regimen);
            }
        }

        BigDecimal valorNumerico;
        try {
            // A missing total makes the BigDecimal constructor throw too, so both the absent and
            // the malformed cases fall back to 0.00 with a warning.
            valorNumerico = new BigDecimal(Comprobante.getAttributeValue("total"));
        } catch (Exception e) {
            log.warn("El valor " + Comprobante.getAttributeValue("total") + " no pudo ser convertido a doble: " + e.getMessage(), e);
            valorNumerico = new BigDecimal("0.00");
        }
        retorno.getBeanComprobante().setTotal(valorNumerico);

        try {
            valorNumerico = new BigDecimal(Comprobante.getAttributeValue("subTotal"));
        } catch (Exception e) {
            log.warn("El valor " + Comprobante.getAttributeValue("subTotal") + " no pudo ser convertido a doble: " + e.getMessage(), e);
            valorNumerico = new BigDecimal("0.00");
        }
        // The total stays a BigDecimal, but the subtotal is stored as a double.
        retorno.getBeanComprobante().setSubTotal(valorNumerico.doubleValue());

        //optional para cfdi
        retorno.getBeanComprobante().setLugarExpedicion(Comprobante.getAttributeValue("LugarExpedicion"));
        // Absent optional attributes are stored as null without any default.
        retorno.getBeanComprobante().setNumCtaPago(Comprobante.getAttributeValue("NumCtaPago"));

        retorno.getBeanComprobante().setFolioFiscalOrig(Comprobante.getAttributeValue("FolioFiscalOrig"));
        retorno.getBeanComprobante().setSerieFolioFiscalOrig(Comprobante.getAttributeValue("SerieFolioFiscalOrig"));
        retorno.getBeanComprobante().setFechaFolioFiscalOrig(Comprobante.getAttributeValue("FechaFolioFiscalOrig"));
        try {
            valorNumerico = new BigDecimal(Comprobante.getAttributeValue("MontoFolioFiscalOrig"));
        } catch (Exception e) {
            valorNumerico = new BigDecimal("0.00");
        }
        // MontoFolioFiscalOrig falls back to 0.00 silently, without the warning given for the
        // total. The amount-in-letters field then receives the total's decimal text plus the
        // currency, for example 1160.00 MXN, and not words.
        retorno.getBeanComprobante().setMontoFolioFiscalOrig(valorNumerico.doubleValue());

        //información adicional
        ((beanEncabezadoComplemento) retorno.getBeanComprobante().getBeanDatosComplementarios()).setImporteTotalEnLetras(retorno.getBeanComprobante().getTotal() + " " + retorno.getBeanComprobante().getMoneda());
        ((beanEncabezadoComplemento) retorno.getBeanComprobante().getBeanDatosComplementarios()).setContacto("");
        ((beanEncabezadoComplemento) retorno.getBeanComprobante().getBeanDatosComplementarios()).setEmail("");

        //información acerca de los conceptos
        if (childrenConceptos != null && !childrenConceptos.isEmpty()) {
            // Each concept needs numeric cantidad, valorUnitario and importe, or parsing throws
            // and the document is skipped. The position is the zero-based index, so the third
            // concept gets 2.
            for (int indice = 0; indice < childrenConceptos.size(); indice++) {
                Element next = (Element) childrenConceptos.get(indice);
                BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                concepto.setConceptoComplementario(new beanConceptoComplemento());
                concepto.setCantidad(Double.parseDouble(next.getAttributeValue("cantidad")));
                concepto.setUnidad(next.getAttributeValue("unidad"));
                concepto.setDescripcion(next.getAttributeValue("descripcion"));
                concepto.setValorUnitario(Double.parseDouble(next.getAttributeValue("valorUnitario")));
                concepto.setImporte(Double.parseDouble(next.getAttributeValue("importe")));
                concepto.setNoIdentificacion(next.getAttributeValue("noIdentificacion"));
                ((beanConceptoComplemento) concepto.getConceptoComplementario()).setNotaL("");
                ((beanConceptoComplemento) concepto.getConceptoComplementario()).setPosicion(indice);
                retorno.getBeanComprobante().getBeanConceptos().add(concepto);
            }
        }
        // The bean leaves here without folioERP, client number, document type or properties;
        // recuperaListaDeArchivos fills those in.
        return retorno;
    }

    /**
     * Parses each file again, independently of crearBean, and prints one tab-separated line per
     * document. A file without Complemento, TimbreFiscalDigital, UUID or Receptor throws, which
     * stops the listing at that file.
     */
    private void mostrarLista() throws Exception {
        Namespace nsCFDI = Namespace.getNamespace("http://www.sat.gob.mx/cfd/3");
        Namespace nsTFD = Namespace.getNamespace("http://www.sat.gob.mx/TimbreFiscalDigital");
        Iterator<File> iterator = listaDeArchivos.iterator();
        while (iterator.hasNext()) {
            File xmlFile = iterator.next();
            SAXBuilder builder = new SAXBuilder();
            //no se resuelven entidades externas del XML
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document documento = builder.build(xmlFile);

            Element Comprobante = documento.getRootElement();
            Element Receptor = Comprobante.getChild("Receptor", nsCFDI);
            Element Complemento = Comprobante.getChild("Complemento", nsCFDI);
            Element TimbreFiscalDigital = Complemento.getChild("TimbreFiscalDigital", nsTFD);
            String linea = "Documento serie: " + Comprobante.getAttributeValue("serie");
            linea += "\tfolio: " + Comprobante.getAttributeValue("folio");
            linea += "\tfecha: " + Comprobante.getAttributeValue("fecha");
            // The UUID is uppercased for display only; the bean built for recovery keeps it as
            // written in the XML.
            linea += "\tUUID: " + TimbreFiscalDigital.getAttributeValue("UUID").toUpperCase();
            linea += "\tcliente: " + Receptor.getAttributeValue("nombre");
            System.out.println(linea);
        }
    }
}
