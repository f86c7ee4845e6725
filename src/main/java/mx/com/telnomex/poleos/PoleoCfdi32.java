/*
 * Builds an in-memory CFDI version 3.2 document, a BeanCFDI, from one header row of pending
 * documents plus further queries on a database connection. PoleoCfdi32(Conexion, ArregloEmpresas)
 * stores the connection and the company list, and must run before creaBeanCFDI, which reads both.
 * creaBeanCFDI picks the issuing company from the list and copies the header columns into issuer,
 * receiver and extra-data beans. It then reads the detail lines from conn_detalle, the INE
 * entities from conn_ine, and the taxes from conn_impuestos or, failing that, from header columns.
 * Depending on the header it also attaches an INE XML element or a fuel account statement
 * complement, or passes the finished document to ComplementoConsumoCombustibles.
 */
package mx.com.telnomex.poleos;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mx.com.telnomex.ComplementoConsumoCombustibles;
import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComplementoINE;
import mx.com.telnomex.kernel.bean.BeanComplementoINEConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoCuentaPredial;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustibleTraslado;
import mx.com.telnomex.kernel.bean.tempimptotals;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Each creaBeanCFDI call builds all of its beans in local variables; the state it reads across
 * calls is the connection, the company list and the UtilsPol helper.
 */
public class PoleoCfdi32  {

    private static Logger log = LogManager.getLogger();

    private String versionEdc = "1.1";
    /**
     * Source of every follow-up query: conn_detalle, conn_ine, conn_impuestos and the sysobjects
     * existence check. Null until PoleoCfdi32(...) has been called.
     */
    private Conexion conexion;
    /**
     * Companies that may issue documents; searched by csc to find the emisor, and by csc plus
     * serie to find the ExpedidoEn address.
     */
    private ArregloEmpresas listaEmpresas;
    private HashMap<String, tempimptotals> mapimps = new HashMap<>();
    /**
     * Converts the importePartida text of fuel statement lines into a BigDecimal through
     * getDecimalReal.
     */
    private UtilsPol Utp = new UtilsPol();

    /**
     * Because this declares a void return, Java treats it as an ordinary method and not a
     * constructor. It has to be called on a new instance before creaBeanCFDI; otherwise conexion
     * and listaEmpresas are still null and the first company lookup throws NullPointerException.
     */
    public void PoleoCfdi32(Conexion con, ArregloEmpresas listaEmpresas) {
        this.conexion = con;
        this.listaEmpresas = listaEmpresas;
    }

    /**
     * Expects resultset to be already positioned on one header row, because the caller advances
     * it, and every column read below must be present; a missing column makes the driver throw.
     * Returns a BeanCFDI whose comprobante holds issuer, receiver, concepts, taxes, optional
     * complements and the header extras in encabezadoComplemento, and whose empresa is the issuing
     * company. Database errors and malformed data propagate as exceptions. An unknown company ends
     * in an Exception that names the csc.
     */
    public BeanCFDI creaBeanCFDI(ResultSet resultset) throws Exception {

        BeanCFDI retorno = new BeanCFDI();
        BeanComprobante Comprobante = new BeanComprobante();
        BeanComprobanteEmisor Emisor = new BeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = new BeanComprobanteEmisorDomicilioFiscal();
        ArrayList<BeanComprobanteEmisorRegimenFiscal> RegimenesFiscales = new ArrayList<>();
        BeanComprobanteReceptor Receptor = new BeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio Domicilio = new BeanComprobanteReceptorDomicilio();
        beanEncabezadoComplemento encabezadoComplemento = new beanEncabezadoComplemento();
        BeanComplementoINEConcepto ineConcepto = new BeanComplementoINEConcepto();
        ArrayList<BeanComplementoINEConcepto> ineConceptos = new ArrayList<>();
        ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC = new ArrayList<>();

        String identificador = "";
        String regimenesTexto;
        String q;

        // Starts at zero and collects IVACOMISION amounts from the statement summary. The
        // conn_encabezado EDOCTA tax branch later adds the 16% line taxes to it, while the
        // conn_impuestos branch never reads it.
        double importeIva16 = 0;

        int csc;

        // With exactly one configured company, cia plays no part in choosing the company and
        // company 1 is used. Otherwise cia must hold an integer, and text such as "A1" or a NULL
        // cia throws NumberFormatException.
        if (listaEmpresas.getEmpresas().size() == 1) {
            csc = 1;//se toma siempre el primero para definir la empresa emisora
        } else {
            csc = Integer.parseInt(resultset.getString("cia"));
        }
        // A null result, meaning no company for this csc, skips all building and reaches the final
        // else, which throws.
        BEmpresa empresaPorCSC = listaEmpresas.getEmpresaPorCSC(csc);
        if (empresaPorCSC != null) {
            BEmisor emisor = empresaPorCSC.getEmisor();

            //Obtiene el Lugar de expedicion
            String lugarDeExpedicion;
            // The place of issue is resolved in this order: the row's own lugarexpedicion, then
            // the folio range with the same serie, then the issuer's fiscal address.
            lugarDeExpedicion = resultset.getString("lugarexpedicion") != null ? resultset.getString("lugarexpedicion").trim() : "";
            if (lugarDeExpedicion.isEmpty()) {
                // Matches serie ignoring case and keeps scanning, so if several ranges share the
                // serie the last one wins; a NULL serie matches none.
                for (BFolios next : empresaPorCSC.getRangosSeriesFolios()) {
                    if (next.getSerie().equalsIgnoreCase(resultset.getString("serie"))) {
                        lugarDeExpedicion = (next.getE_municipio().trim() + ", " + next.getE_estado()).trim();
                    }
                }
            }
            // The serie lookup yields "," when municipio and estado are both blank: "" + ", " + ""
            // is ", ", which trims to ",". That value, like an empty one, falls back to the
            // issuer's municipio and estado, giving for example "Puebla, Puebla".
            if (lugarDeExpedicion.isEmpty() || lugarDeExpedicion.equals(",")) {
                lugarDeExpedicion = (emisor.getMunicipio().trim() + ", " + emisor.getEstado()).trim();
            }

            //Inicia generación
            Comprobante.setVersion("3.2");

            // Like most text columns read in this method, a NULL becomes "" and other values are
            // trimmed, so these bean fields never receive null.
            Comprobante.setSerie(resultset.getString("serie") != null ? resultset.getString("serie").trim() : "");

            Comprobante.setFolio(resultset.getString("folioSat") != null ? resultset.getString("folioSat").trim() : "");
            Comprobante.setFecha(resultset.getString("fechaDocumento") != null ? resultset.getString("fechaDocumento").trim() : "");
            Comprobante.setFormaDePago(resultset.getString("formaPago") != null ? resultset.getString("formaPago").trim() : "");
            Comprobante.setSubTotal(resultset.getDouble("importeSubtotal"));
            Comprobante.setTipoCambio(resultset.getDouble("tipoCambio"));
            Comprobante.setMoneda(resultset.getString("moneda") != null ? resultset.getString("moneda").trim() : "");
            // Read as BigDecimal, so a NULL importeTotal leaves the total null; the EDOCTA check
            // further down calls toString on it and would throw there.
            Comprobante.setTotal(resultset.getBigDecimal("importeTotal"));
            // Any tipoDocumento containing NOTA DE CREDITO (case-sensitive) gives egreso, and
            // everything else gives ingreso; a NULL tipoDocumento throws here. EGRESOS documents
            // are set to egreso again near the end.
            Comprobante.setTipoDeComprobante(resultset.getString("tipoDocumento").contains("NOTA DE CREDITO") ? "egreso" : "ingreso");
            Comprobante.setMetodoDePago(resultset.getString("tipoOperacion") != null ? resultset.getString("tipoOperacion").trim() : "");
            Comprobante.setLugarExpedicion(lugarDeExpedicion);
            Comprobante.setNumCtaPago(resultset.getString("numctapago") != null ? resultset.getString("numctapago").trim() : "");
            Comprobante.setFolioFiscalOrig(resultset.getString("foliofiscalorig") != null ? resultset.getString("foliofiscalorig").trim() : "");
            Comprobante.setSerieFolioFiscalOrig(resultset.getString("seriefoliofiscalorig") != null ? resultset.getString("seriefoliofiscalorig").trim() : "");
            Comprobante.setFechaFolioFiscalOrig(resultset.getString("fechafoliofiscalorig") != null ? resultset.getString("fechafoliofiscalorig").trim() : "");
            Comprobante.setMontoFolioFiscalOrig(resultset.getDouble("montofoliofiscalorig"));

            Comprobante.setDescuento(resultset.getDouble("descuento"));
            // Unlike the fields around it, motivoDescuento is passed on exactly as read, so it can
            // be null and keeps any surrounding blanks.
            Comprobante.setMotivoDescuento(resultset.getString("motivoDescuento"));

            Emisor.setRfc(emisor.getRfc());
            Emisor.setNombre(emisor.getNombre());
            domicilioFiscal.setCalle(emisor.getCalle());
            domicilioFiscal.setCodigoPostal(emisor.getCp());
            domicilioFiscal.setColonia(emisor.getColonia());
            domicilioFiscal.setEstado(emisor.getEstado());
            domicilioFiscal.setLocalidad(emisor.getLocalidad());
            domicilioFiscal.setMunicipio(emisor.getMunicipio());
            domicilioFiscal.setNoExterior(emisor.getNumexterior());
            domicilioFiscal.setNoInterior(emisor.getNuminterior());
            domicilioFiscal.setPais(emisor.getPais());
            domicilioFiscal.setReferencia(emisor.getReferencia());
            Emisor.setDomicilioFiscal(domicilioFiscal);
            // ExpedidoEn is first filled with empty strings, so a serie that is not configured
            // still yields a complete address made of blanks rather than nulls.
            Emisor.setExpedidoEn(new BeanComprobanteEmisorExpedidoEn());
            Emisor.getExpedidoEn().setCalle("");
            Emisor.getExpedidoEn().setCodigoPostal("");
            Emisor.getExpedidoEn().setColonia("");
            Emisor.getExpedidoEn().setEstado("");
            Emisor.getExpedidoEn().setLocalidad("");
            Emisor.getExpedidoEn().setMunicipio("");
            Emisor.getExpedidoEn().setNoExterior("");
            Emisor.getExpedidoEn().setNoInterior("");
            Emisor.getExpedidoEn().setPais("");
            Emisor.getExpedidoEn().setReferencia("");
            // Looks up the folio range by csc and the trimmed serie just stored. A hit copies its
            // address fields over the blanks; a miss only logs a warning, and the document is
            // still built.
            BFolios folioPorSerieYEmisor = listaEmpresas.getFolioPorSerieYEmisor(csc, Comprobante.getSerie());
            if (folioPorSerieYEmisor != null) {
                Emisor.getExpedidoEn().setCalle(folioPorSerieYEmisor.getE_calle());
                Emisor.getExpedidoEn().setCodigoPostal(folioPorSerieYEmisor.getE_cp());
                Emisor.getExpedidoEn().setColonia(folioPorSerieYEmisor.getE_colonia());
                Emisor.getExpedidoEn().setEstado(folioPorSerieYEmisor.getE_estado());
                Emisor.getExpedidoEn().setLocalidad(folioPorSerieYEmisor.getE_localidad());
                Emisor.getExpedidoEn().setMunicipio(folioPorSerieYEmisor.getE_municipio());
                Emisor.getExpedidoEn().setNoExterior(folioPorSerieYEmisor.getE_numexterior());
                Emisor.getExpedidoEn().setNoInterior(folioPorSerieYEmisor.getE_numinterior());
                Emisor.getExpedidoEn().setPais(folioPorSerieYEmisor.getE_pais());
                Emisor.getExpedidoEn().setReferencia(folioPorSerieYEmisor.getE_referencia());
            } else {
                log.warn("Se procesará un documento con serie no configurada: " + Comprobante.getSerie());
            }

            // Regimes come as one pipe-separated column, so "601|612" gives two regimen entries. A
            // NULL or empty column becomes "", and splitting "" yields one element, so one regimen
            // with empty text is added.
            regimenesTexto = resultset.getString("regimenfiscal") != null ? resultset.getString("regimenfiscal").trim() : "";

            if (regimenesTexto != null) {
                String[] regimenes = regimenesTexto.split("\\|");
                for (int i = 0; i < regimenes.length; i++) {
                    BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
                    regimen.setRegimen(regimenes[i].trim());
                    RegimenesFiscales.add(regimen);
                }
            }
            Emisor.setRegimenFiscal(RegimenesFiscales);
            Comprobante.setBeanComprobanteEmisor(Emisor);

            //RECEPTOR
            Receptor.setRfc(resultset.getString("rfcCliente") != null ? resultset.getString("rfcCliente").trim() : "");
            Receptor.setNombre(resultset.getString("nombreCliente") != null ? resultset.getString("nombreCliente").trim() : "");
            Receptor.setUsocfdi(resultset.getString("UsoCFDI") != null ? resultset.getString("UsoCFDI").trim() : "");

            Domicilio.setCalle(resultset.getString("calle") != null ? resultset.getString("calle").trim() : "");
            Domicilio.setCodigoPostal(resultset.getString("codigoPostal") != null ? resultset.getString("codigoPostal").trim() : "");
            Domicilio.setColonia(resultset.getString("colonia") != null ? resultset.getString("colonia").trim() : "");
            Domicilio.setEstado(resultset.getString("estado") != null ? resultset.getString("estado").trim() : "");
            Domicilio.setLocalidad(resultset.getString("localidad") != null ? resultset.getString("localidad").trim() : "");
            Domicilio.setMunicipio(resultset.getString("municipio") != null ? resultset.getString("municipio").trim() : "");
            Domicilio.setNoExterior(resultset.getString("numExterior") != null ? resultset.getString("numExterior").trim() : "");
            Domicilio.setNoInterior(resultset.getString("numInterior") != null ? resultset.getString("numInterior").trim() : "");
            Domicilio.setPais(resultset.getString("pais") != null ? resultset.getString("pais").trim() : "");
            Receptor.setDomicilio(Domicilio);
            Comprobante.setBeanComprobanteReceptor(Receptor);

            //Complemento
            encabezadoComplemento.setTipoDocumento(resultset.getString("tipoDocumento") != null ? resultset.getString("tipoDocumento").trim() : "");
            // folioErp is read again below as folioerp, which is the key for every follow-up
            // query.
            encabezadoComplemento.setFolioErp(resultset.getString("folioErp") != null ? resultset.getString("folioErp").trim() : "");
            encabezadoComplemento.setImpresora(resultset.getString("impresora") != null ? resultset.getString("impresora").trim() : "");
            // This id is replaced by idContabilidad later, but only when the INE branch runs.
            encabezadoComplemento.setId(resultset.getInt("id"));
            encabezadoComplemento.setCia(resultset.getString("cia") != null ? resultset.getString("cia").trim() : "");
            encabezadoComplemento.setFechaCarga(resultset.getString("fechaCarga") != null ? resultset.getString("fechaCarga").trim() : "");
            encabezadoComplemento.setFormato(resultset.getString("formato") != null ? resultset.getString("formato").trim() : "");
            encabezadoComplemento.setNumCliente(resultset.getString("numCliente") != null ? resultset.getString("numCliente").trim() : "");
            encabezadoComplemento.setContacto(resultset.getString("contacto") != null ? resultset.getString("contacto").trim() : "");
            encabezadoComplemento.setTelefono(resultset.getString("telefono") != null ? resultset.getString("telefono").trim() : "");
            encabezadoComplemento.setEmail(resultset.getString("email") != null ? resultset.getString("email").trim() : "");
            encabezadoComplemento.setLogin(resultset.getString("login") != null ? resultset.getString("login").trim() : "");
            encabezadoComplemento.setClaveAddenda(resultset.getString("claveAddenda") != null ? resultset.getString("claveAddenda").trim() : "");
            encabezadoComplemento.setEs(resultset.getString("es") != null ? resultset.getString("es").trim() : "");
            encabezadoComplemento.setClaveClientePemex(resultset.getString("claveClientePemex") != null ? resultset.getString("claveClientePemex").trim() : "");
            encabezadoComplemento.setNota(resultset.getString("nota") != null ? resultset.getString("nota").trim() : "");
            encabezadoComplemento.setPos(resultset.getString("pos") != null ? resultset.getString("pos").trim() : "");
            encabezadoComplemento.setTerminal(resultset.getString("terminal") != null ? resultset.getString("terminal").trim() : "");
            encabezadoComplemento.setLeyenda(resultset.getString("leyenda") != null ? resultset.getString("leyenda").trim() : "");
            encabezadoComplemento.setPeriodoDesde(resultset.getString("periodoDesde") != null ? resultset.getString("periodoDesde").trim() : "");
            encabezadoComplemento.setPeriodoHasta(resultset.getString("periodoHasta") != null ? resultset.getString("periodoHasta").trim() : "");
            encabezadoComplemento.setImporteTotalEnLetras(resultset.getString("importeTotalEnLetras") != null ? resultset.getString("importeTotalEnLetras").trim() : "");
            encabezadoComplemento.setNumerodecuenta(resultset.getString("numerodecuenta") != null ? resultset.getString("numerodecuenta").trim() : "");
            encabezadoComplemento.setResumendecobranza(resultset.getString("resumendecobranza") != null ? resultset.getString("resumendecobranza").trim() : "");
            encabezadoComplemento.setSaldo(resultset.getString("saldo") != null ? resultset.getString("saldo").trim() : "");
            encabezadoComplemento.setAddenda(resultset.getString("addenda") != null ? resultset.getString("addenda").trim() : "");
            encabezadoComplemento.setPorcentajeRetencion(resultset.getDouble("porcentajeRetencion"));

            //OBTIENE LOS CONCEPTOS
            String folioerp = resultset.getString("folioErp") != null ? resultset.getString("folioErp").trim() : "";
            //comillas duplicadas para usar el folio dentro de las consultas
            String folioerpSql = folioerp.replace("'", "''");
            // Detail rows are read in posicion order, which fixes the order of the concepts in
            // partidas and of the fuel statement lines in conceptosEDC.
            q = "select * from conn_detalle where folioErp='" + folioerpSql + "' order by posicion";
            ArrayList<BeanComprobanteConcepto> partidas = new ArrayList<>();
            ResultSet conceptos = conexion.ejecutarSQL(q);
            while (conceptos.next()) {
                BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                beanConceptoComplemento conceptoComplementario = new beanConceptoComplemento();
                concepto.setCantidad(conceptos.getDouble("cantidad"));
                concepto.setDescripcion(conceptos.getString("concepto") != null ? conceptos.getString("concepto").trim() : "");
                concepto.setImporte(conceptos.getDouble("importePartida"));
                concepto.setNoIdentificacion(conceptos.getString("noidentificacion") != null ? conceptos.getString("noidentificacion").trim() : "");
                // An empty or NULL unidadMedida leaves the unit null instead of ""; a non-empty
                // value is kept untrimmed.
                concepto.setUnidad((conceptos.getString("unidadMedida") != null && !conceptos.getString("unidadMedida").isEmpty()) ? conceptos.getString("unidadMedida") : null);
                concepto.setValorUnitario(conceptos.getDouble("precioUnitario"));
                String complementoieps = conceptos.getString("complementoieps") != null
                        ? conceptos.getString("complementoieps").trim() : "";//se espera formato 'IDComplementoIEPS'|'NombreComplementoIEPS'|'Unidad'

                // Fuel statement lines are built when tipoDocumento is ESTADO DE CUENTA in any
                // letter case; here formato only has to be non-null. The complement that carries
                // these lines is attached only for formato EDOCTA.
                if (encabezadoComplemento.getFormato() != null && encabezadoComplemento.getTipoDocumento().equalsIgnoreCase("ESTADO DE CUENTA")) {
                    BeanConceptoEstadoDeCuentaCombustible conceptoEdoCta = new BeanConceptoEstadoDeCuentaCombustible();
                    String claveestacion = conceptos.getString("claveestacion") != null ? conceptos.getString("claveestacion").trim() : "";
                    String numtarjeta = conceptos.getString("numtarjeta") != null ? conceptos.getString("numtarjeta").trim() : "";
                    String[] split = claveestacion.split("\\|");//Espera formato: claveestacion|descripcion|direccion (Descripcion y direccion se ignoran)
                    String[] split1 = numtarjeta.split("\\|");//solo se usa el primer campo como identificador

                    conceptoEdoCta.setCantidad(conceptos.getDouble("cantidad"));
                    try {
                        // String.split always returns at least one element, so the first field is
                        // taken even when there is no pipe: "E123|desc|dir" gives "E123", and so
                        // does "E123".
                        conceptoEdoCta.setClaveEstacion(split[0]);
                    } catch (Exception e) {
                        conceptoEdoCta.setClaveEstacion("");
                    }
                    // Only a non-empty complementoieps is split, and it must then have at least
                    // three pipe fields. "T1|Diesel|LTR" sets tar T1 and unidad LTR, while
                    // "T1|Diesel" throws ArrayIndexOutOfBoundsException, which is not caught and
                    // aborts the document.
                    if (!"".equals(complementoieps)) {
                        String[] splitIeps = complementoieps.split("\\|");

                        String tar = splitIeps[0] != null ? splitIeps[0].trim() : "";
                        String nombre = splitIeps[1] != null ? splitIeps[1].trim() : "";
                        String unidad = splitIeps[2] != null ? splitIeps[2].trim() : "";
                        conceptoEdoCta.setTar(tar);
                        conceptoEdoCta.setUnidad(unidad);
                    }
                    conceptoEdoCta.setNoIdentificacion(conceptos.getString("noidentificacion") != null ? conceptos.getString("noidentificacion").trim() : "");
                    conceptoEdoCta.setFecha(conceptos.getString("fechahora") != null ? conceptos.getString("fechahora").trim() : "");
                    conceptoEdoCta.setFolioOperacion(conceptos.getString("foliooperacion") != null ? conceptos.getString("foliooperacion").trim() : "");
                    try {
                        conceptoEdoCta.setIdentificador(split1[0]);
                    } catch (Exception e) {
                        conceptoEdoCta.setIdentificador("");
                    }
                    identificador = conceptoEdoCta.getIdentificador();
                    // A NULL importePartida becomes zero; otherwise the column's text goes through
                    // UtilsPol.getDecimalReal.
                    conceptoEdoCta.setImporte(conceptos.getObject("importePartida") != null ? Utp.getDecimalReal(conceptos.getString("importePartida")) : new BigDecimal(0));
                    conceptoEdoCta.setNombreCombustible(conceptos.getString("concepto") != null ? conceptos.getString("concepto").trim() : "");
                    conceptoEdoCta.setRfc(conceptos.getString("rfc") != null ? conceptos.getString("rfc").trim() : "");
                    conceptoEdoCta.setValorUnitario(conceptos.getObject("precioUnitario") != null ? conceptos.getDouble("precioUnitario") : 0);

                    ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = new ArrayList<>();
                    BeanConceptoEstadoDeCuentaCombustibleTraslado traslado = new BeanConceptoEstadoDeCuentaCombustibleTraslado();
                    // The tax amount keeps the raw iva text, and the rate is stored as a fraction:
                    // pct_iva 16 gives "0.16", and a NULL pct_iva gives "0.0". The conn_encabezado
                    // EDOCTA branch later parses both values back with Double.valueOf.
                    traslado.setImporte(conceptos.getString("iva"));
                    traslado.setImpuesto("IVA");
                    traslado.setTasa(String.valueOf(conceptos.getDouble("pct_iva") / 100));
                    traslados.add(traslado);

                    conceptoEdoCta.setTraslados(traslados);
                    conceptosEDC.add(conceptoEdoCta);
                }
                // Any non-NULL cuentapredial, even an empty one, attaches a predial account to the
                // concept.
                String cuentapredial = conceptos.getString("cuentapredial");
                if (cuentapredial != null) {
                    BeanComprobanteConceptoCuentaPredial cuentaPredial = new BeanComprobanteConceptoCuentaPredial();
                    cuentaPredial.setNumero(cuentapredial);
                    concepto.setCuentaPredial(cuentaPredial);
                }

                // The complementary bean mirrors the raw detail row. This includes the full
                // claveestacion and numtarjeta texts, which the statement line above cut down to
                // their first field.
                conceptoComplementario.setId(conceptos.getInt("id"));
                conceptoComplementario.setFolioERP(folioerp);
                conceptoComplementario.setPosicion(conceptos.getInt("posicion"));
                conceptoComplementario.setCodigo(conceptos.getString("codigo") != null ? conceptos.getString("codigo").trim() : "");
                conceptoComplementario.setNotaL(conceptos.getString("notaL") != null ? conceptos.getString("notaL").trim() : "");
                conceptoComplementario.setPctIEPS(conceptos.getDouble("pct_ieps"));
                conceptoComplementario.setIEPS(conceptos.getDouble("ieps"));
                conceptoComplementario.setPctIVA(conceptos.getDouble("pct_iva"));
                conceptoComplementario.setIVA(conceptos.getDouble("iva"));
                conceptoComplementario.setPrecioPublico(conceptos.getDouble("precioPublico"));
                conceptoComplementario.setImporteTotal(conceptos.getDouble("importeTotal"));
                conceptoComplementario.setClaveEstacion(conceptos.getString("claveestacion") != null ? conceptos.getString("claveestacion").trim() : "");
                conceptoComplementario.setNumTarjeta(conceptos.getString("numtarjeta") != null ? conceptos.getString("numtarjeta").trim() : "");
                conceptoComplementario.setFechaHora(conceptos.getString("fechahora") != null ? conceptos.getString("fechahora").trim() : "");
                conceptoComplementario.setRFC(conceptos.getString("rfc") != null ? conceptos.getString("rfc").trim() : "");
                conceptoComplementario.setFolioOperacion(conceptos.getString("foliooperacion") != null ? conceptos.getString("foliooperacion").trim() : "");
                conceptoComplementario.setIdentificador(conceptos.getString("identificador") != null ? conceptos.getString("identificador").trim() : "");

                // These header values are set again on each detail row, with the same result each
                // time. If conn_detalle has no rows for the folio, they are never set.
                encabezadoComplemento.setTipoComite(resultset.getString("tipoComite") != null ? resultset.getString("tipoComite").trim() : "");
                encabezadoComplemento.setTipoProceso(resultset.getString("tipoProceso") != null ? resultset.getString("tipoProceso").trim() : "");
                encabezadoComplemento.setIdContabilidad(resultset.getInt("idContabilidad"));

                concepto.setConceptoComplementario(conceptoComplementario);

                //información aduanera
                String pedimento = conceptos.getString("pedimento");
                String fechapedimento = conceptos.getString("fechapedimento");
                String aduana = conceptos.getString("aduana");

                // Customs data is attached only when pedimento is non-NULL, as a one-element list;
                // the date and aduana may still be null.
                if (pedimento != null) {
                    ArrayList<BeanComprobanteConceptoInformacionAduanera> aduanas = new ArrayList<>();
                    BeanComprobanteConceptoInformacionAduanera temp = new BeanComprobanteConceptoInformacionAduanera();
                    temp.setPedimento(pedimento);
                    temp.setFechaPedimento(fechapedimento);
                    temp.setAduana(aduana);
                    aduanas.add(temp);
                    concepto.setInformacionAduanera(aduanas);
                }
                partidas.add(concepto);
            }
            //OBTIENE LOS INES DEL COMPLEMENTO

            if (resultset.getString("tipoProceso") != null || resultset.getString("tipoComite") != null) {
                // Runs when the header has either tipoProceso or tipoComite. This first pass
                // copies every conn_ine row for the folio into ineConceptos; the XML element is
                // built from the separate queries below.
                String barreIne = "select folioerp, claveEntidad, ambito, idContabilidad from conn_ine where folioerp='" + folioerpSql + "'";
                ResultSet registrosIne = conexion.ejecutarSQL(barreIne);
                while (registrosIne.next()) {
                    ineConcepto = new BeanComplementoINEConcepto();
                    ineConcepto.setAmbito(registrosIne.getString("ambito") != null ? registrosIne.getString("ambito").trim() : "");
                    ineConcepto.setClaveEntidad(registrosIne.getString("claveEntidad") != null ? registrosIne.getString("claveEntidad").trim() : "");
                    ineConcepto.setIdContabilidad(registrosIne.getInt("idContabilidad"));
                    ineConcepto.setFolioerp(registrosIne.getString("folioerp") != null ? registrosIne.getString("folioerp").trim() : "");
                    ineConceptos.add(ineConcepto);
                }
                // Overwrites the header id read earlier with idContabilidad, for INE documents
                // only; a NULL idContabilidad gives 0.
                encabezadoComplemento.setId(resultset.getInt("idContabilidad"));
                BeanComplementoINE INE = new BeanComplementoINE();
                Namespace ineNS = Namespace.getNamespace("ine", "http://www.sat.gob.mx/ine");
                //Se obtienen las claves de la entidad
                String queryIne = "select claveEntidad, ambito from conn_ine where folioerp='" + folioerpSql + "' group by claveEntidad, ambito";
                // Returns one row per distinct (claveEntidad, ambito) pair, and each pair becomes
                // one Entidad element.
                ResultSet conceptosIne = conexion.ejecutarSQL(queryIne);

                // The INE element lives in the ine namespace. Its IdContabilidad, TipoComite and
                // TipoProceso attributes are added only when their header columns are non-NULL.
                Element ine = new Element("INE", ineNS);
                ine.setAttribute("Version", "1.1");
                if (resultset.getString("idContabilidad") != null) {
                    ine.setAttribute("IdContabilidad", resultset.getString("idContabilidad"));
                }
                if (resultset.getString("tipoComite") != null) {
                    ine.setAttribute("TipoComite", resultset.getString("tipoComite"));

                }
                if (resultset.getString("tipoProceso") != null) {
                    ine.setAttribute("TipoProceso", resultset.getString("tipoProceso"));
                }
                Element entidad = new Element("Entidad", ineNS);

                // Example: conn_ine rows (CHP, Local, 10), (CHP, Local, 11) and (JAL, NULL, NULL)
                // give Entidad CHP with Ambito Local and Contabilidad children 10 and 11, plus
                // Entidad JAL with no Ambito and no children.
                while (conceptosIne.next()) {
                    entidad = new Element("Entidad", ineNS);
                    entidad.setAttribute("ClaveEntidad", conceptosIne.getString("claveEntidad"));

                    if (conceptosIne.getString("ambito") != null) {
                        entidad.setAttribute("Ambito", conceptosIne.getString("ambito"));
                    }
                    String queryEntidad = "";
                    // A NULL ambito needs "ambito is null", because comparing with = would match
                    // no row in SQL. Both values have their quotes doubled in the same way as the
                    // folio.
                    if (conceptosIne.getString("ambito") != null) {

                        queryEntidad = "select idContabilidad from conn_ine where folioerp='" + folioerpSql
                                + "' and claveEntidad = '" + conceptosIne.getString("claveEntidad").replace("'", "''")
                                + "' and ambito ='" + conceptosIne.getString("ambito").replace("'", "''") + "' order by posicion";
                    } else {
                        queryEntidad = "select idContabilidad from conn_ine where folioerp='" + folioerpSql
                                + "' and claveEntidad = '" + conceptosIne.getString("claveEntidad").replace("'", "''") + "' and ambito is null order by posicion";
                    }
                    ResultSet conceptosEntidad = conexion.ejecutarSQL(queryEntidad);

                    while (conceptosEntidad.next()) {
                        Element contabilidadN = new Element("Contabilidad", ineNS);
                        // getInt returns 0 for SQL NULL, so calling wasNull after the read is what
                        // tells a missing idContabilidad from a real 0. A missing one adds no
                        // Contabilidad element.
                        conceptosEntidad.getInt("idContabilidad");
                        if (!conceptosEntidad.wasNull()) {
                            contabilidadN.setAttribute("IdContabilidad", String.valueOf(conceptosEntidad.getInt("idContabilidad")));
                            entidad.addContent(contabilidadN);
                        }
                    }
                    // Each Entidad is added after its Contabilidad children, even when it has
                    // none.
                    ine.addContent(entidad);
                }
                INE.setComplementoIne(ine);
                Comprobante.setComprobanteComplemento(INE);
            }

            // Set in every case; without the INE branch the list stays empty rather than null.
            Comprobante.setBeanIne(ineConceptos);

            /**
             * COMPLEMENTO PARA ESTADOS DE CUENTA
             */
            if (encabezadoComplemento.getFormato() != null && encabezadoComplemento.getFormato().equalsIgnoreCase("EDOCTA")) {

                // Runs for formato EDOCTA in any letter case. Both this branch and the INE branch
                // call setComprobanteComplemento, and this one calls it second.
                String[] split = encabezadoComplemento.getResumendecobranza().split("\\|");

                for (int i = 0; i + 4 < split.length; i += 5) {
                    // The summary is read in groups of five pipe-separated fields; field 1 goes
                    // into the description, field 2 holds the amount and field 4 names the kind of
                    // row. For example, a group "x|CARGO|1,234.50|x|COMISION" becomes a concept
                    // "COMISION (CARGO)" worth 1234.50. An incomplete last group, or an empty
                    // summary, adds nothing.
                    if (split[i + 4].equalsIgnoreCase("COMISION")) {
                        // Commas and minus signs are stripped, so "-1,234.50" parses as 1234.50.
                        // Text that still fails to parse counts as 0 instead of stopping the
                        // document.
                        String importeTexto = split[i + 2].replace(",", "").replace("-", "");
                        double importe;
                        try {
                            importe = Double.parseDouble(importeTexto);
                        } catch (Exception e) {
                            importe = 0;
                        }

                        BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                        concepto.setCantidad(1);
                        concepto.setDescripcion(split[i + 4] + " (" + split[i + 1] + ")");
                        concepto.setImporte(importe);
                        concepto.setUnidad("NA");
                        concepto.setValorUnitario(importe);

                        beanConceptoComplemento conceptoComplementario = new beanConceptoComplemento();

                        conceptoComplementario.setFolioERP(folioerp);
                        conceptoComplementario.setNotaL("");
                        concepto.setConceptoComplementario(conceptoComplementario);
                        partidas.add(concepto);
                    }
                    // IVACOMISION groups add no concept. Their amount, cleaned and defaulted in
                    // the same way, only raises importeIva16 for the tax section.
                    if (split[i + 4].equalsIgnoreCase("IVACOMISION")) {
                        String ivaTexto = split[i + 2].replace(",", "").replace("-", "");
                        double iva;
                        try {
                            iva = Double.parseDouble(ivaTexto);
                        } catch (Exception e) {
                            iva = 0;
                        }
                        importeIva16 += iva;
                    }
                }

                // EDC receives conceptosEDC here, before the filler branch below may append a line
                // to that same local list.
                BeanComplementoEstadoDeCuentaCombustible EDC = new BeanComplementoEstadoDeCuentaCombustible();
                EDC.setPartidas(conceptosEDC);
                EDC.setTipoOperacion("Tarjeta");
                EDC.setNumeroDeCuenta(encabezadoComplemento.getNumerodecuenta());
                // A NULL subTotalEDC or totalEDC gives zero. The total goes through
                // String.valueOf, so a double such as 12.5 becomes the BigDecimal 12.5, built from
                // its shortest decimal text.
                EDC.setSubTotal(resultset.getObject("subTotalEDC") != null ? resultset.getDouble("subTotalEDC") : 0);
                EDC.setTotal(resultset.getObject("totalEDC") != null ? new BigDecimal(String.valueOf(resultset.getDouble("totalEDC"))) : new BigDecimal("0.0"));
                EDC.setVersion("1.1");
                Comprobante.setComprobanteComplemento(EDC);

                // A statement with no concepts and a zero total gets filler values: subtotal 0.01,
                // total 0.02, one N/A concept with zero quantity and one N/A fuel line. With
                // concepts or a non-zero total, the total is only printed to standard output.
                if (!partidas.isEmpty() || new BigDecimal(Comprobante.getTotal().toString()).compareTo(BigDecimal.ZERO) != 0) {
                    System.out.println(Comprobante.getTotal());
                } else {
                    //sin partidas y total en cero: se agrega un concepto de relleno

                    EDC.setSubTotal(.01);
                    EDC.setTotal(new BigDecimal("0.02"));

                    // The filler concept carries a complementary bean with the folio, an empty
                    // codigo and an empty notaL, like the summary concepts above.
                    BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();

                    concepto.setCantidad(0);
                    concepto.setDescripcion("N/A");
                    concepto.setImporte(0);
                    concepto.setUnidad("N/A");
                    concepto.setValorUnitario(0);
                    concepto.setConceptoComplementario(new beanConceptoComplemento());

                    ((beanConceptoComplemento) concepto.getConceptoComplementario()).setFolioERP(folioerp);
                    ((beanConceptoComplemento) concepto.getConceptoComplementario()).setCodigo("");
                    ((beanConceptoComplemento) concepto.getConceptoComplementario()).setNotaL("");
                    partidas.add(concepto);
                    BeanConceptoEstadoDeCuentaCombustible conceptoEdoCta = new BeanConceptoEstadoDeCuentaCombustible();
                    conceptoEdoCta.setCantidad(.001);
                    conceptoEdoCta.setClaveEstacion("N/A");
                    conceptoEdoCta.setFecha(Comprobante.getFecha());
                    conceptoEdoCta.setFolioOperacion("N/A");
                    conceptoEdoCta.setIdentificador("0");
                    conceptoEdoCta.setImporte(new BigDecimal(.01));
                    conceptoEdoCta.setNoIdentificacion("Otros");
                    conceptoEdoCta.setNombreCombustible("N/A");
                    // The filler fuel line takes the issuer's RFC and the document date.
                    conceptoEdoCta.setRfc(Emisor.getRfc());

                    conceptoEdoCta.setValorUnitario(.001);

                    ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = new ArrayList<>();
                    BeanConceptoEstadoDeCuentaCombustibleTraslado traslado = new BeanConceptoEstadoDeCuentaCombustibleTraslado();
                    // Rate "0" rounds to 0 in the later EDOCTA tax loop, so this 0.01 is not
                    // counted in the IVA totals.
                    traslado.setImporte("0.01");
                    traslado.setImpuesto("IVA");
                    traslado.setTasa(String.valueOf(0));
                    traslados.add(traslado);

                    conceptoEdoCta.setTraslados(traslados);
                    conceptosEDC.add(conceptoEdoCta);

                }
            }

            /**
             * IMPUESTOS
             */
            BeanComprobanteImpuestos Impuestos = new BeanComprobanteImpuestos();
            // Both totals are sums of the amounts added to the lists below, whichever tax source
            // is used.
            double totalImpuestosRetenidos = 0;
            double totalImpuestosTrasladados = 0;
            ArrayList<BeanComprobanteImpuestosRetencion> retenciones = new ArrayList<>();
            ArrayList<BeanComprobanteImpuestosTraslado> traslados = new ArrayList<>();

            // Asks SQL Server's sysobjects whether conn_impuestos exists; the query returns the
            // name of the table to take taxes from.
            q = "IF Exists(SELECT * FROM sysobjects where name='conn_impuestos') select 'conn_impuestos' else select 'conn_encabezado'";
            String tablaImpuestos = conexion.obtenerDato(q);
            int totalRegistrosImpuestos = 0;
            // The row count is requested only when the table exists; an answer that is not numeric
            // counts as zero.
            if (tablaImpuestos.equalsIgnoreCase("conn_impuestos")) {
                q = "select count(*) from conn_impuestos where folioerp='" + folioerpSql + "'";
                try {
                    totalRegistrosImpuestos = Integer.parseInt(conexion.obtenerDato(q));
                } catch (Exception e) {
                    totalRegistrosImpuestos = 0;
                }

            }
            // conn_impuestos is used only when it exists and holds at least one row for this
            // folio; otherwise taxes come from header columns.
            if (tablaImpuestos.equalsIgnoreCase("conn_impuestos") && totalRegistrosImpuestos > 0) {
                //Se lee de conn_impuestos
                try {
                    ResultSet rs = this.conexion.ejecutarSQL("select * from conn_impuestos where folioerp = '" + folioerpSql + "'");
                    while (rs.next()) {
                        // Any tipo other than RETENCION, whatever its spelling, is treated as a
                        // traslado. A null tipo throws inside the try; the error is logged and
                        // stops the document.
                        if (rs.getString("tipo").equalsIgnoreCase("RETENCION")) {
                            // Retenciones carry only impuesto and importe. Traslados also carry
                            // the tasa text exactly as stored, for example "16".
                            BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                            retencion.setImpuesto(rs.getString("impuesto"));
                            retencion.setImporte(rs.getDouble("importe"));
                            totalImpuestosRetenidos += rs.getDouble("importe");
                            retenciones.add(retencion);
                        } else {
                            BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                            if (rs.getDouble("tasa") == 16) {
                                traslado.setImporte(rs.getDouble("importe"));
                            } else {
                                traslado.setImporte(rs.getDouble("importe"));
                            }
                            traslado.setImpuesto(rs.getString("impuesto"));
                            traslado.setTasa(rs.getString("tasa"));
                            totalImpuestosTrasladados += rs.getDouble("importe");
                            traslados.add(traslado);
                        }
                    }

                } catch (Exception ex) {
                    log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
                    // The error is logged and then rethrown, so no document is returned with a
                    // partial tax list.
                    throw ex;
                }
            }
            //ALTERNATIVA DE LECTURA DESDE CONN_ENCABEZADO
            else {
                //EDO CTAS insertar el impuesto con el formato de tasa                
                if (encabezadoComplemento.getFormato() != null && encabezadoComplemento.getFormato().equals("EDOCTA")) {
                    // formato is matched case-sensitively here, so a formato of "edocta" gets the
                    // statement complement above but the ordinary IVA branch below. Line taxes are
                    // grouped by rate into one IVA traslado per rate.
                    double importeIva11 = 0;

                    for (BeanConceptoEstadoDeCuentaCombustible next : conceptosEDC) {
                        ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados1 = next.getTraslados();
                        for (BeanConceptoEstadoDeCuentaCombustibleTraslado next1 : traslados1) {
                            // The line loop writes the rate as a fraction, such as "0.16", so it is
                            // turned back into a percentage. Only 11 and 16 are summed; any other
                            // rate is ignored.
                            int pctiva = (int) Math.round(Double.valueOf(next1.getTasa()) * 100);
                            // Example: lines with "0.16"/"16.00" and "0.16"/"8.00", plus 1.60 of
                            // IVACOMISION, give importeIva16 25.60 and one traslado at rate 16. A
                            // "0.0" rate rounds to 0 and is skipped.
                            switch (pctiva) {
                                case 11:
                                    importeIva11 += Double.valueOf(next1.getImporte());
                                    break;
                                case 16:
                                    importeIva16 += Double.valueOf(next1.getImporte());
                                    break;
                            }
                        }
                    }
                    // A rate total is emitted only when it is positive, so a statement without
                    // taxed lines can end with an empty traslado list.
                    if (importeIva11 > 0) {
                        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                        traslado.setImporte(importeIva11);
                        traslado.setImpuesto("IVA");
                        traslado.setTasa("11");
                        totalImpuestosTrasladados += importeIva11;
                        traslados.add(traslado);
                    }
                    if (importeIva16 > 0) {
                        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                        traslado.setImporte(importeIva16);
                        traslado.setImpuesto("IVA");
                        traslado.setTasa("16");
                        totalImpuestosTrasladados += importeIva16;
                        traslados.add(traslado);
                    }
                } //TODOS LOS NORMALES
                else {
                    // Ordinary documents always get one IVA traslado, even when importeIva is 0;
                    // the rate is the porcentajeIva text as stored.
                    BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                    traslado.setImporte(resultset.getDouble("importeIva"));
                    traslado.setImpuesto("IVA");
                    traslado.setTasa(resultset.getString("porcentajeIva"));
                    totalImpuestosTrasladados += resultset.getDouble("importeIva");
                    traslados.add(traslado);
                }
                //SI VINIERON IEPS
                if (resultset.getDouble("importeIeps") != 0) {
                    // In the header path, whatever the formato, IEPS and both withholdings are
                    // added, each only when its amount is non-zero, in the order IEPS, IVA
                    // withheld, ISR withheld.
                    BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                    traslado.setImporte(resultset.getDouble("importeIeps"));
                    traslado.setImpuesto("IEPS");
                    traslado.setTasa(resultset.getString("porcentajeIeps"));
                    totalImpuestosTrasladados += resultset.getDouble("importeIeps");
                    traslados.add(traslado);
                }
                if (resultset.getDouble("importeRetencion") != 0) {
                    BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                    retencion.setImpuesto("IVA");
                    retencion.setImporte(resultset.getDouble("importeRetencion"));
                    totalImpuestosRetenidos += resultset.getDouble("importeRetencion");
                    retenciones.add(retencion);
                }
                if (resultset.getDouble("retencionisr") != 0) {
                    BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                    retencion.setImporte(resultset.getDouble("retencionisr"));
                    retencion.setImpuesto("ISR");
                    totalImpuestosRetenidos += resultset.getDouble("retencionisr");
                    retenciones.add(retencion);
                }

            }

            // The totals count only what the chosen source produced; nothing here compares them
            // with the document total.
            Impuestos.setTotalImpuestosRetenidos(totalImpuestosRetenidos);
            Impuestos.setTotalImpuestosTrasladados(totalImpuestosTrasladados);
            Impuestos.setRetenciones(retenciones);
            Impuestos.setTraslados(traslados);

            Comprobante.setImpuestos(Impuestos);
            // tipoDocumento EGRESOS, compared ignoring case, overrides the choice made from NOTA
            // DE CREDITO.
            if ("EGRESOS".equalsIgnoreCase(encabezadoComplemento.getTipoDocumento())) {
                Comprobante.setTipoDeComprobante("egreso");
            }
            Comprobante.setBeanComplementario(encabezadoComplemento);
            retorno.setBeanComprobante(Comprobante);

            retorno.setEmpresa(empresaPorCSC);

            // Concepts are attached last, after the comprobante is inside retorno and before the
            // EGRESOS complement step receives retorno.
            retorno.getBeanComprobante().setBeanConceptos(partidas);
            if ("EGRESOS".equalsIgnoreCase(encabezadoComplemento.getTipoDocumento())) {
                // For EGRESOS the fuel consumption complement is built from the finished retorno,
                // so issuer, concepts, taxes and company are already in place when
                // crearComplemento runs.
                ComplementoConsumoCombustibles consumoCombustibles = new ComplementoConsumoCombustibles();
                consumoCombustibles.crearComplemento(retorno);
            }
            return retorno;
        } else {
            // Reached when listaEmpresas has no company for csc; no follow-up query has run at
            // this point.
            throw new Exception("No se encuentra el emisor con csc= " + csc);
        }
    }//Cierre de creaBeanCFDI
}
