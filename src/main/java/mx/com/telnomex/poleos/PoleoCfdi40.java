/*
 * Turns one header row of a pending invoice into a CFDI 4.0 bean tree (comprobante, emitter,
 * receptor, concepts, taxes and complements) ready for later XML generation. PoleoCfdi40 must be
 * called first to store the connection and company list, because creaBeanCFDI40 reads both. The
 * build method reads the header columns, then runs more queries keyed by folioErp for detail
 * lines, per-line taxes, third parties, related UUIDs, INE entities and header taxes, and hands
 * Carta Porte, local tax and payment complements to separate poller classes. For fuel account
 * statements it replaces the tax header with sums taken from the cobranza summary text. The
 * versionEdc field and the mapimps map stay on the instance between calls.
 */
package mx.com.telnomex.poleos;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mx.com.telnomex.ComplementoConsumoCombustibles;
import mx.com.telnomex.bean.beanConceptoComplemento;
import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanCfdiRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoCartaPorte;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComplementoINE;
import mx.com.telnomex.kernel.bean.BeanComplementoINEConcepto;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocales;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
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
import mx.com.telnomex.kernel.bean.BeanConceptoTercero;
import mx.com.telnomex.kernel.bean.tempimptotals;
import mx.com.telnomex.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class PoleoCfdi40 {

    private static final Logger log = LogManager.getLogger();
    /**
     * Holds the statement complement version of the document being built. Each call to
     * creaBeanCFDI40 overwrites it from the versionedc column, or resets it to 1.1 when that
     * column is NULL, and reads it again when the statement complement is assembled.
     */
    private String versionEdc = "1.1";

    /**
     * A void method that shares the class name, not a constructor. A fresh instance keeps conexion
     * and listaEmpresas at null until this is called, so it has to run before creaBeanCFDI40,
     * which uses both for queries and emitter lookup.
     */
    public void PoleoCfdi40(Conexion con, ArregloEmpresas listaEmpresas) {
        conexion = con;
        this.listaEmpresas = listaEmpresas;
    }

    /**
     * Connection for every secondary query and for the Carta Porte, local tax and payment pollers;
     * set only by PoleoCfdi40.
     */
    private Conexion conexion = null;
    /**
     * Companies indexed by the cia column; it supplies the emitter data and the series/folio
     * ranges used for the place of issue and the ExpedidoEn address.
     */
    private ArregloEmpresas listaEmpresas = null;

    /**
     * Builds the whole BeanCFDI for the current row of resultset without moving the cursor. Header
     * fields come first, then concepts from conn_detalle, then the INE, Carta Porte and payment
     * complements, then either statement totals or header taxes, and last the EGRESOS fuel
     * complement, which needs the finished bean. Parse errors on header amounts and any Carta
     * Porte failure end the call with an exception. Most secondary-query failures are only logged
     * and leave that part empty.
     */
    public BeanCFDI creaBeanCFDI40(ResultSet resultset) throws Exception {
        BeanCFDI retorno = new BeanCFDI();
        BeanComprobante Comprobante = new BeanComprobante();
        BeanComplementoImpuestosLocales beanImpLocal = new BeanComplementoImpuestosLocales();
        BeanComprobanteEmisor Emisor = new BeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = new BeanComprobanteEmisorDomicilioFiscal();
        ArrayList<BeanComprobanteEmisorRegimenFiscal> RegimenesFiscales = new ArrayList<BeanComprobanteEmisorRegimenFiscal>();
        BeanComprobanteReceptor Receptor = new BeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio Domicilio = new BeanComprobanteReceptorDomicilio();
        beanEncabezadoComplemento encabezadoComplemento = new beanEncabezadoComplemento();
        BeanComplementoINEConcepto ineConcepto = new BeanComplementoINEConcepto();
        ArrayList<BeanComplementoINEConcepto> ineConceptos = new ArrayList<BeanComplementoINEConcepto>();
        ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC = new ArrayList<BeanConceptoEstadoDeCuentaCombustible>();
        // The column is read before the null check, so a NULL first lands in the field and is then
        // replaced by 1.1 in the else branch. Either way both the field and the comprobante end up
        // holding the same version.
        versionEdc = resultset.getString("versionedc");

        if (resultset.getString("versionedc") != null) {
            Comprobante.setVersionedc(versionEdc);
        } else {
            versionEdc = "1.1";
            Comprobante.setVersionedc("1.1");
        }

        String identificador = "";

        // With exactly one configured company the cia column is ignored and csc 1 is used.
        // Otherwise the column must hold an integer; for example "3" selects csc 3, and a NULL or
        // non-numeric value makes parseInt throw.
        int cia = 0;
        if (listaEmpresas.getEmpresas().size() == 1) {
            cia = 1;
        } else {
            cia = Integer.parseInt(resultset.getString("cia"));
        }
        BEmpresa empresaPorCSC = listaEmpresas.getEmpresaPorCSC(cia);
        // A missing company ends the build, because every later step needs the emitter.
        if (empresaPorCSC == null) {
            throw new Exception("No se encuentra el emisor con csc= " + cia);
        }

        BEmisor emisor = empresaPorCSC.getEmisor();

        // The place of issue has three sources: the row's own lugarexpedicion, then the series
        // range whose serie matches, then the emitter default.
        String lugarDeExpedicion = (resultset.getString("lugarexpedicion") != null) ? resultset.getString("lugarexpedicion").trim() : "";

        if (lugarDeExpedicion.isEmpty()) {
            // The loop does not stop at the first match, so if two ranges share a serie (compared
            // without case) the last one wins. Municipio "X " and estado "Y" give "X, Y".
            for (BFolios next : empresaPorCSC.getRangosSeriesFolios()) {
                if (next.getSerie().equalsIgnoreCase(resultset.getString("serie"))) {
                    lugarDeExpedicion = (next.getE_municipio().trim() + ", " + next.getE_estado()).trim();
                }
            }
        }

        // When both the range's municipio and estado are blank, the concatenation trims down to a
        // lone ",", so that value also counts as empty and falls back to the emitter's place of
        // issue.
        if (lugarDeExpedicion.isEmpty() || lugarDeExpedicion.equals(",")) {
            lugarDeExpedicion = emisor.getLugarexpedicion();
        }

        Comprobante.setVersion("4.0");
        Comprobante.setSerie((resultset.getString("serie") != null) ? resultset.getString("serie").trim() : "");
        Comprobante.setFolio((resultset.getString("folioSat") != null) ? resultset.getString("folioSat").trim() : "");
        String fechado = (resultset.getString("fechaDocumento") != null) ? resultset.getString("fechaDocumento").trim() : "";
        Comprobante.setFecha(fechado);
        Comprobante.setFormaDePago((resultset.getString("formaPago") != null) ? resultset.getString("formaPago").trim() : "");
        // Numeric header columns are parsed from text. NULL becomes 0.00, but non-numeric text
        // throws NumberFormatException, and nothing in this method catches it.
        Comprobante.setSubTotal((resultset.getString("importeSubtotal") != null) ? Double.parseDouble(resultset.getString("importeSubtotal")) : 0.00);
        Comprobante.setTipoCambio((resultset.getString("tipoCambio") != null) ? Double.parseDouble(resultset.getString("tipoCambio")) : 0.00);
        Comprobante.setPrimpuesto((resultset.getString("primpuesto") != null) ? resultset.getString("primpuesto").trim() : "");
        Comprobante.setPrcomplementohyp((resultset.getString("prComplementHyP") != null) ? resultset.getString("prComplementHyP").trim() : "");
        Comprobante.setMoneda((resultset.getString("moneda") != null) ? resultset.getString("moneda").trim() : "");
        // Unlike the other amounts, the total is read straight as BigDecimal, so a NULL column
        // gives a null total rather than zero.
        Comprobante.setTotal(resultset.getBigDecimal("importeTotal"));
        String comprobantetipo = "I";

        // The document type is picked by substring, in this order, so a tipoDocumento holding both
        // "NOTA DE CREDITO" and "PAGOS" becomes E. Anything else becomes I. The column must not be
        // NULL here. A tipoDocumento of EGRESOS is switched to E again near the end.
        if (resultset.getString("tipoDocumento").contains("NOTA DE CREDITO")) {
            comprobantetipo = "E";
        } else if (resultset.getString("tipoDocumento").contains("PAGOS")) {
            comprobantetipo = "P";
        } else if (resultset.getString("tipoDocumento").contains("TRASLADO")) {
            comprobantetipo = "T";
        } else {
            comprobantetipo = "I";
        }
        Comprobante.setTipoDeComprobante(comprobantetipo);
        Comprobante.setMetodoDePago((resultset.getString("MetodoPago") != null) ? resultset.getString("MetodoPago").trim() : "");
        Comprobante.setLugarExpedicion(lugarDeExpedicion);
        Comprobante.setNumCtaPago((resultset.getString("numctapago") != null) ? resultset.getString("numctapago").trim() : "");
        Comprobante.setFolioFiscalOrig((resultset.getString("foliofiscalorig") != null) ? resultset.getString("foliofiscalorig").trim() : "");
        Comprobante.setSerieFolioFiscalOrig((resultset.getString("seriefoliofiscalorig") != null) ? resultset.getString("seriefoliofiscalorig").trim() : "");
        Comprobante.setFechaFolioFiscalOrig((resultset.getString("fechafoliofiscalorig") != null) ? resultset.getString("fechafoliofiscalorig").trim() : "");
        Comprobante.setMontoFolioFiscalOrig((resultset.getString("montofoliofiscalorig") != null) ? Double.parseDouble(resultset.getString("montofoliofiscalorig")) : 0.00);
        Comprobante.setDescuento((resultset.getString("descuento") != null) ? Double.parseDouble(resultset.getString("descuento")) : 0.00);
        // getInt returns 0 for a SQL NULL, so a missing prefactura reads as 0.
        Comprobante.setPrefactura(resultset.getInt("prefactura"));
        Comprobante.setMotivoDescuento(resultset.getString("motivoDescuento"));
        Comprobante.setExportacion(resultset.getString("Exportacion"));
        Comprobante.setPeriodicidad(resultset.getString("Periodicidad"));
        Comprobante.setAnio(resultset.getString("Anio"));
        Comprobante.setMes(resultset.getString("Mes"));
        Comprobante.setMotivoCancelacion((resultset.getString("MotivoCancelacion") != null) ? resultset.getString("MotivoCancelacion").trim() : "");

        // A substitution folio that contains "@" is a quotation key rather than a UUID. The "@"
        // characters are removed and the UUID is looked up in cot_registros. When no row matches,
        // the original value, "@" included, is stored.
        String folioSustitucion = resultset.getString("FolioSustitucion");
        if (folioSustitucion != null && folioSustitucion.contains("@")) {
            // Buscar el UUID
            String folioSustitucionTemp = folioSustitucion.replace("@", "");
            // escaparSql doubles single quotes so that a quote inside the key stays part of the
            // SQL literal. The same helper wraps every text key concatenated into queries below.
            String q = "select uuid from cot_registros where cve_cotizacion = '" + escaparSql(folioSustitucionTemp) + "'";

            ResultSet cot_registrosUuid = conexion.ejecutarSQL(q);
            if (cot_registrosUuid != null && cot_registrosUuid.next()) {
                folioSustitucion = cot_registrosUuid.getString("uuid");
            }
        }
        Comprobante.setFolioSustitucion(folioSustitucion != null ? folioSustitucion.trim() : "");

        // folioErp is the key that links this header to its detail, tax, relation, INE, Carta
        // Porte and payment rows in all later queries.
        String folioerp = (resultset.getString("folioErp") != null) ? resultset.getString("folioErp").trim() : "";

        // Related CFDIs are attached only when TipoRelacion is non-blank. If the UUID query fails,
        // the error is logged and the relation is still attached with whatever UUIDs were gathered
        // before the failure, possibly none.
        if (resultset.getString("TipoRelacion") != null && !resultset.getString("TipoRelacion").trim().equals("")) {
            BeanCfdiRelacionados cfdirelacionados = new BeanCfdiRelacionados();

            cfdirelacionados.setTipoRelacion(resultset.getString("TipoRelacion"));
            ArrayList Arelacion = new ArrayList();

            try {

                ResultSet rsr = conexion.ejecutarSQL("select * from conn_cfdirelacionado where folioErp = '" + escaparSql(folioerp) + "'");

                while (rsr.next()) {
                    Arelacion.add(rsr.getString("uuid"));
                }
            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
            }

            cfdirelacionados.setCfdiRElacionados(Arelacion);
            Comprobante.setCfdirelacionados(cfdirelacionados);
        }

        // The local taxes complement is built when either the retention or the transfer total
        // column is non-blank. A failure in PoleoImpuestosLocales is logged, and the complement is
        // then not attached to the result.
        if ((resultset.getString("implocal_total_retenciones") != null && !resultset.getString("implocal_total_retenciones").trim().equals(""))
                || (resultset.getString("implocal_total_traslados") != null && !resultset.getString("implocal_total_traslados").trim().equals(""))) {
            beanImpLocal.setVersion("1.0");
            beanImpLocal.setTotalRetenciones(Utils.getDecimalCero(resultset.getString("implocal_total_retenciones")));

            beanImpLocal.setTotalTraslados(Utils.getDecimalCero(resultset.getString("implocal_total_traslados")));

            try {
                PoleoImpuestosLocales polImpuLocal = new PoleoImpuestosLocales(conexion);
                beanImpLocal = polImpuLocal.generarImpuestosLocales(folioerp, beanImpLocal);
                retorno.setComplementoImpoLocal(beanImpLocal);
            } catch (Exception ex) {
                log.error("ERROR al momento de generar Comp Impuestos Locales => " + ex);
            }
        }

        // The fiscal address always comes from the company's emitter record, not from the row.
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
        // ExpedidoEn is first filled with empty strings so that every field is defined. The
        // address of the configured series then overwrites them. An unknown series keeps the
        // blanks and only logs a warning.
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

        BFolios folioPorSerieYEmisor = listaEmpresas.getFolioPorSerieYEmisor(cia, Comprobante.getSerie());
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

        // regimenesTexto is never null here, so the check always passes. An empty column splits
        // into one element and produces one regime with an empty code.
        String regimenesTexto = (resultset.getString("regimenfiscal") != null) ? resultset.getString("regimenfiscal").trim() : "";

        if (regimenesTexto != null) {
            // Regimes are pipe-separated, and each piece is trimmed: "A| B" gives two regimes, "A"
            // and "B".
            String[] regimenes = regimenesTexto.split("\\|");
            for (int i = 0; i < regimenes.length; i++) {
                BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
                regimen.setRegimen(regimenes[i].trim());
                RegimenesFiscales.add(regimen);
            }
        }
        Emisor.setRegimenFiscal(RegimenesFiscales);
        Comprobante.setBeanComprobanteEmisor(Emisor);

        Receptor.setRfc((resultset.getString("rfcCliente") != null) ? resultset.getString("rfcCliente").trim() : "");
        Receptor.setNombre((resultset.getString("nombreCliente") != null) ? resultset.getString("nombreCliente").trim() : "");
        Receptor.setUsocfdi((resultset.getString("UsoCFDI") != null) ? resultset.getString("UsoCFDI").trim() : "");
        Receptor.setResidenciafiscal((resultset.getString("ResidenciaFiscal") != null) ? resultset.getString("ResidenciaFiscal").trim() : "");

        // NumRegIdTrib is read only for the one fixed receptor RFC compared here. For every other
        // RFC the receptor's field is left unset.
        if (resultset.getString("rfcCliente") != null && resultset.getString("rfcCliente").equals("XEXX010101000")) {
            Receptor.setNumregidtrib((resultset.getString("NumRegIdTrib") != null) ? resultset.getString("NumRegIdTrib").trim() : "");
        }

        Receptor.setRegimenFiscalReceptor((resultset.getString("RegimenFiscalReceptor") != null) ? resultset.getString("RegimenFiscalReceptor").trim() : "");
        Domicilio.setCalle((resultset.getString("calle") != null) ? resultset.getString("calle").trim() : "");
        Domicilio.setCodigoPostal((resultset.getString("codigoPostal") != null) ? resultset.getString("codigoPostal").trim() : "");
        Domicilio.setColonia((resultset.getString("colonia") != null) ? resultset.getString("colonia").trim() : "");
        Domicilio.setEstado((resultset.getString("estado") != null) ? resultset.getString("estado").trim() : "");
        Domicilio.setLocalidad((resultset.getString("localidad") != null) ? resultset.getString("localidad").trim() : "");
        Domicilio.setMunicipio((resultset.getString("municipio") != null) ? resultset.getString("municipio").trim() : "");
        Domicilio.setNoExterior((resultset.getString("numExterior") != null) ? resultset.getString("numExterior").trim() : "");
        Domicilio.setNoInterior((resultset.getString("numInterior") != null) ? resultset.getString("numInterior").trim() : "");
        Domicilio.setPais((resultset.getString("pais") != null) ? resultset.getString("pais").trim() : "");
        Receptor.setDomicilio(Domicilio);
        Comprobante.setBeanComprobanteReceptor(Receptor);
        // The header complement copies the same row's non-CFDI fields, trimmed, with "" for NULL.
        // Later steps read its tipoDocumento and formato to choose the statement and EGRESOS
        // paths.
        encabezadoComplemento.setTipoDocumento((resultset.getString("tipoDocumento") != null) ? resultset.getString("tipoDocumento").trim() : "");
        encabezadoComplemento.setFolioErp((resultset.getString("folioErp") != null) ? resultset.getString("folioErp").trim() : "");
        encabezadoComplemento.setImpresora((resultset.getString("impresora") != null) ? resultset.getString("impresora").trim() : "");
        // This id is replaced by idContabilidad when the INE block runs.
        encabezadoComplemento.setId(resultset.getInt("id"));
        encabezadoComplemento.setCia((resultset.getString("cia") != null) ? resultset.getString("cia").trim() : "");
        encabezadoComplemento.setFechaCarga((resultset.getString("fechaCarga") != null) ? resultset.getString("fechaCarga").trim() : "");
        encabezadoComplemento.setFormato((resultset.getString("formato") != null) ? resultset.getString("formato").trim() : "");
        encabezadoComplemento.setNumCliente((resultset.getString("numCliente") != null) ? resultset.getString("numCliente").trim() : "");
        encabezadoComplemento.setContacto((resultset.getString("contacto") != null) ? resultset.getString("contacto").trim() : "");
        encabezadoComplemento.setTelefono((resultset.getString("telefono") != null) ? resultset.getString("telefono").trim() : "");
        encabezadoComplemento.setEmail((resultset.getString("email") != null) ? resultset.getString("email").trim() : "");
        encabezadoComplemento.setLogin((resultset.getString("login") != null) ? resultset.getString("login").trim() : "");
        encabezadoComplemento.setClaveAddenda((resultset.getString("claveAddenda") != null) ? resultset.getString("claveAddenda").trim() : "");
        encabezadoComplemento.setEs((resultset.getString("es") != null) ? resultset.getString("es").trim() : "");
        encabezadoComplemento.setClaveClientePemex((resultset.getString("claveClientePemex") != null) ? resultset.getString("claveClientePemex").trim() : "");
        encabezadoComplemento.setNota((resultset.getString("nota") != null) ? resultset.getString("nota").trim() : "");
        encabezadoComplemento.setPos((resultset.getString("pos") != null) ? resultset.getString("pos").trim() : "");
        encabezadoComplemento.setTerminal((resultset.getString("terminal") != null) ? resultset.getString("terminal").trim() : "");
        encabezadoComplemento.setLeyenda((resultset.getString("leyenda") != null) ? resultset.getString("leyenda").trim() : "");
        encabezadoComplemento.setPeriodoDesde((resultset.getString("periodoDesde") != null) ? resultset.getString("periodoDesde").trim() : "");
        encabezadoComplemento.setPeriodoHasta((resultset.getString("periodoHasta") != null) ? resultset.getString("periodoHasta").trim() : "");
        encabezadoComplemento.setImporteTotalEnLetras((resultset.getString("importeTotalEnLetras") != null) ? resultset.getString("importeTotalEnLetras").trim() : "");
        encabezadoComplemento.setNumerodecuenta((resultset.getString("numerodecuenta") != null) ? resultset.getString("numerodecuenta").trim() : "");
        encabezadoComplemento.setResumendecobranza((resultset.getString("resumendecobranza") != null) ? resultset.getString("resumendecobranza").trim() : "");
        encabezadoComplemento.setSaldo((resultset.getString("saldo") != null) ? resultset.getString("saldo").trim() : "");
        encabezadoComplemento.setAddenda((resultset.getString("addenda") != null) ? resultset.getString("addenda").trim() : "");
        // porcentajeRetencion is parsed like the other amounts, so non-numeric text throws out of
        // the method.
        encabezadoComplemento.setPorcentajeRetencion((resultset.getString("porcentajeRetencion") != null) ? Double.parseDouble(resultset.getString("porcentajeRetencion")) : 0.00);
        encabezadoComplemento.setPermiso((resultset.getString("Permiso") != null) ? resultset.getString("Permiso").trim() : "");
        // Station number and permit are copied from the header complement onto the comprobante,
        // after the complement has been filled.
        Comprobante.setNumEstacion((encabezadoComplemento.getEs()));
        Comprobante.setCre((encabezadoComplemento.getPermiso()));

        // getInt reads a NULL as 0, so only an explicit 1 turns on the fuel consumption flag; any
        // other value leaves it at the bean's default.
        int nEdeOmitirConceptos = resultset.getInt("ede_omitir_conceptos");
        if (nEdeOmitirConceptos == 1) {
            Comprobante.setHasConsumoDeCombustibles(true);
        }

        // Ordering by posicion keeps the partidas list in the same order as the ERP detail.
        String q = "select * from conn_detalle where folioerp='" + escaparSql(folioerp) + "' order by posicion";

        ArrayList<BeanComprobanteConcepto> partidas = new ArrayList<BeanComprobanteConcepto>();

        ResultSet conceptos = conexion.ejecutarSQL(q);

        // Each detail row becomes one concept with its own transfer and retention lists,
        // third-party data, property account, customs info and complementary data. On statements
        // it also yields one statement concept.
        while (conceptos.next()) {

            BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
            beanConceptoComplemento conceptoComplementario = new beanConceptoComplemento();

            concepto.setDescripcion((conceptos.getString("concepto") != null) ? conceptos.getString("concepto").trim() : "");
            concepto.setNoIdentificacion((conceptos.getString("noidentificacion") != null) ? conceptos.getString("noidentificacion").trim() : "");
            // Unlike the other text fields, unidadMedida is not trimmed, and an empty value
            // becomes null rather than "".
            concepto.setUnidad(conceptos.getString("unidadMedida") != null && !conceptos.getString("unidadMedida").isEmpty()
                    ? conceptos.getString("unidadMedida")
                    : null);
            concepto.setClaveprodserv((conceptos.getString("ClaveProdServ") != null) ? conceptos.getString("ClaveProdServ").trim() : "");
            concepto.setClaveunidad((conceptos.getString("ClaveUnidad") != null) ? conceptos.getString("ClaveUnidad").trim() : "");
            // Quantity, amount, unit price and discount come as text. NULL gives 0.00, and
            // non-numeric text throws out of the method because this part is outside any try.
            concepto.setCantidad((conceptos.getString("cantidad") != null) ? Double.parseDouble(conceptos.getString("cantidad")) : 0.00);
            concepto.setImporte((conceptos.getString("importePartida") != null) ? Double.parseDouble(conceptos.getString("importePartida")) : 0.00);
            concepto.setValorUnitario((conceptos.getString("precioUnitario") != null) ? Double.parseDouble(conceptos.getString("precioUnitario")) : 0.00);
            concepto.setDescuento((conceptos.getString("Descuento") != null) ? Double.parseDouble(conceptos.getString("Descuento")) : 0.00);
            concepto.setTipoCombustible((conceptos.getString("TipoCombustibl") != null) ? conceptos.getString("TipoCombustibl").trim() : "");
            concepto.setObjetoImp((conceptos.getString("ObjetoImp") != null) ? conceptos.getString("ObjetoImp").trim() : "");
            concepto.setNumero_permiso((conceptos.getString("numero_permiso") != null) ? conceptos.getString("numero_permiso").trim() : "");
            concepto.setTipo_permiso((conceptos.getString("tipo_permiso") != null) ? conceptos.getString("tipo_permiso").trim() : "");
            concepto.setSubproducto_hyp((conceptos.getString("subproducto_hyp") != null) ? conceptos.getString("subproducto_hyp").trim() : "");

            ArrayList<BeanComprobanteImpuestosTraslado> traslados_det = new ArrayList<BeanComprobanteImpuestosTraslado>();

            try {
                // Per-line transfer taxes are keyed by the detail row id. Any failure, such as a
                // NULL TipoFactor or a bad number, is logged, and the rows read up to that point
                // are kept.
                ResultSet rs = conexion.ejecutarSQL("select * from conn_detalle_impuesto_traslado where id_conn_detalle = " + conceptos.getString("id"));

                while (rs.next()) {
                    BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                    String tipoFactor = rs.getString("TipoFactor");
                    traslado.setBase((rs.getString("Base") != null) ? Double.parseDouble(rs.getString("Base")) : 0.00);
                    traslado.setTipofactor(tipoFactor);
                    traslado.setImpuesto(rs.getString("Impuesto"));
                    // Exento transfers carry only base, factor and tax, with no rate or amount.
                    if (!tipoFactor.equals("Exento")) {
                        traslado.setTasa(rs.getString("TasaoCuota"));
                        traslado.setImporte((rs.getString("Importe") != null) ? Double.parseDouble(rs.getString("Importe")) : 0.00);
                    }
                    traslados_det.add(traslado);
                }

            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
            }
            // The lists are attached only when non-empty, so a concept with no tax rows keeps
            // whatever the bean holds by default.
            if (!traslados_det.isEmpty()) {
                concepto.setImpuestosconceptotraslado(traslados_det);
            }

            ArrayList<BeanComprobanteImpuestosRetencion> retenciones_det = new ArrayList<BeanComprobanteImpuestosRetencion>();
            try {
                // Retentions are read like transfers but have no Exento case: every row gets a
                // rate and an amount.
                ResultSet rs = conexion.ejecutarSQL("select * from conn_detalle_impuesto_retenido where id_conn_detalle = " + conceptos.getString("id"));
                while (rs.next()) {
                    BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                    retencion.setBase((rs.getString("Base") != null) ? Double.parseDouble(rs.getString("Base")) : 0.00);
                    retencion.setTipofactor(rs.getString("TipoFactor"));
                    retencion.setImpuesto(rs.getString("Impuesto"));
                    retencion.setTasa(rs.getString("TasaoCuota"));
                    retencion.setImporte((rs.getString("Importe") != null) ? Double.parseDouble(rs.getString("Importe")) : 0.00);
                    retenciones_det.add(retencion);
                }
            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
            }
            if (!retenciones_det.isEmpty()) {
                concepto.setImpuestosconceptoretencion(retenciones_det);
            }

            // complementoieps holds pipe-separated fields. Only the first (tar) and the third
            // (unidad) are stored on the statement concept.
            String complementoieps = (conceptos.getString("complementoieps") != null) ? conceptos.getString("complementoieps").trim() : "";
            // A statement concept is built only when formato is non-null and tipoDocumento is
            // "ESTADO DE CUENTA" (case ignored). Those concepts go into conceptosEDC, which feeds
            // the statement complement only when formato is EDOCTA.
            if (encabezadoComplemento.getFormato() != null && encabezadoComplemento.getTipoDocumento().equalsIgnoreCase("ESTADO DE CUENTA")) {

                BeanConceptoEstadoDeCuentaCombustible conceptoEdoCta = new BeanConceptoEstadoDeCuentaCombustible();

                String claveestacion = (conceptos.getString("claveestacion") != null) ? conceptos.getString("claveestacion").trim() : "";
                String numtarjeta = (conceptos.getString("numtarjeta") != null) ? conceptos.getString("numtarjeta").trim() : "";

                // Station key and card number may hold several pipe-separated values. Only the
                // first piece of each is used, and the try blocks fall back to "" if a piece is
                // missing.
                String[] split = claveestacion.split("\\|");
                String[] split1 = numtarjeta.split("\\|");

                conceptoEdoCta.setCantidad((conceptos.getString("cantidad") != null) ? Double.parseDouble(conceptos.getString("cantidad")) : 0.00);

                try {
                    conceptoEdoCta.setClaveEstacion(split[0]);
                } catch (Exception e) {
                    conceptoEdoCta.setClaveEstacion("");
                }

                // A non-empty complementoieps must split into at least three fields. Fewer throws
                // an ArrayIndexOutOfBoundsException, and nothing in this method catches it.
                if (!"".equals(complementoieps)) {
                    String[] splitIeps = complementoieps.split("\\|");
                    String tar = ((splitIeps[0] != null) ? splitIeps[0].trim() : "");
                    String nombre = ((splitIeps[1] != null) ? splitIeps[1].trim() : "");
                    String unidad = ((splitIeps[2] != null) ? splitIeps[2].trim() : "");
                    conceptoEdoCta.setTar(tar);
                    conceptoEdoCta.setUnidad(unidad);
                }

                conceptoEdoCta.setTipoCombustible((conceptos.getString("TipoCombustibl") != null) ? conceptos.getString("TipoCombustibl").trim() : "");
                conceptoEdoCta.setFecha((conceptos.getString("fechahora") != null) ? conceptos.getString("fechahora").trim() : "");
                conceptoEdoCta.setFolioOperacion((conceptos.getString("foliooperacion") != null) ? conceptos.getString("foliooperacion").trim() : "");
                try {
                    conceptoEdoCta.setIdentificador(split1[0]);
                } catch (Exception e) {
                    conceptoEdoCta.setIdentificador("");
                }

                identificador = conceptoEdoCta.getIdentificador();
                conceptoEdoCta.setNombreCombustible((conceptos.getString("concepto") != null) ? conceptos.getString("concepto").trim() : "");
                conceptoEdoCta.setRfc((conceptos.getString("rfc") != null) ? conceptos.getString("rfc").trim() : "");

                ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = new ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado>();

                // The one IVA transfer is put into the list before its amount and rate are set.
                // The list holds the same object, so the later setters still reach it.
                BeanConceptoEstadoDeCuentaCombustibleTraslado traslado = new BeanConceptoEstadoDeCuentaCombustibleTraslado();

                traslado.setImpuesto("IVA");
                traslados.add(traslado);

                // The getObject check treats only a SQL NULL as missing, which gives an amount of
                // zero.
                conceptoEdoCta.setImporte((conceptos.getObject("importePartidaEDC") != null) ? Utp.getDecimalReal(conceptos.getString("importePartidaEDC"), 2) : new BigDecimal(0));
                conceptoEdoCta.setValorUnitario((conceptos.getObject("precioUnitario") != null) ? Double.parseDouble(conceptos.getString("precioUnitario")) : 0.00);
                traslado.setImporte((conceptos.getString("iva") != null) ? conceptos.getString("iva") : "0.0");
                // pct_iva is a percentage, so it is divided by 100 and turned into text. For
                // example "8" gives 0.08 → "0.08", and "16" gives "0.16". A NULL gives "0.0".
                traslado.setTasa((conceptos.getString("pct_iva") != null) ? Double.parseDouble(conceptos.getString("pct_iva")) / 100 + "" : "0.0");

                // Only the 8% rate is widened to six decimals. "0.16" and every other value keep
                // the short text form from the division.
                if (traslado.getTasa().equals("0.08")) {
                    traslado.setTasa("0.080000");
                }

                conceptoEdoCta.setTraslados(traslados);
                conceptosEDC.add(conceptoEdoCta);
            }

            try {
                // Each third-party row replaces the previous one on the concept, so with several
                // rows the last one read is kept. A query failure is logged and leaves the concept
                // without third-party data.
                ResultSet rsT = conexion.ejecutarSQL("select * from conn_conceptos_terceros where id_conn_detalle = " + conceptos.getString("id"));
                while (rsT.next()) {
                    BeanConceptoTercero BConTer = new BeanConceptoTercero();
                    BConTer.setRfcACuentaTerceros(rsT.getString("rfc"));
                    BConTer.setNombreACuentaTerceros(rsT.getString("nombre"));
                    BConTer.setDomicilioFiscalACuentaTerceros(rsT.getString("cp"));
                    BConTer.setRegimenFiscalACuentaTerceros(rsT.getString("regimenfiscal"));
                    concepto.setConceptoTerceros(BConTer);
                }
            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar informacion del complemento de terceros: " + ex.getMessage(), ex);
            }

            // A property account is attached whenever the column is non-NULL, even when it is
            // empty.
            String cuentapredial = conceptos.getString("cuentapredial");
            if (cuentapredial != null) {
                BeanComprobanteConceptoCuentaPredial cuentaPredial = new BeanComprobanteConceptoCuentaPredial();
                cuentaPredial.setNumero(cuentapredial);
                concepto.setCuentaPredial(cuentaPredial);
            }

            // The complementary concept keeps the raw ERP figures (IEPS, IVA, public price, card
            // and station data) next to the CFDI fields. It is linked back to the document through
            // folioerp and posicion.
            conceptoComplementario.setId(conceptos.getInt("id"));
            conceptoComplementario.setFolioERP(folioerp);
            conceptoComplementario.setPosicion(conceptos.getInt("posicion"));
            conceptoComplementario.setCodigo((conceptos.getString("codigo") != null) ? conceptos.getString("codigo").trim() : "");
            conceptoComplementario.setNotaL((conceptos.getString("notaL") != null) ? conceptos.getString("notaL").trim() : "");
            conceptoComplementario.setPctIEPS((conceptos.getString("pct_ieps") != null) ? Double.parseDouble(conceptos.getString("pct_ieps")) : 0.00);
            conceptoComplementario.setIEPS((conceptos.getString("ieps") != null) ? Double.parseDouble(conceptos.getString("ieps")) : 0.00);
            conceptoComplementario.setPctIVA((conceptos.getString("pct_iva") != null) ? Double.parseDouble(conceptos.getString("pct_iva")) : 0.00);
            conceptoComplementario.setIVA((conceptos.getString("iva") != null) ? Double.parseDouble(conceptos.getString("iva")) : 0.00);
            conceptoComplementario.setPrecioPublico((conceptos.getString("precioPublico") != null) ? Double.parseDouble(conceptos.getString("precioPublico")) : 0.00);
            conceptoComplementario.setImporteTotal((conceptos.getString("importeTotal") != null) ? Double.parseDouble(conceptos.getString("importeTotal")) : 0.00);
            conceptoComplementario.setClaveEstacion((conceptos.getString("claveestacion") != null) ? conceptos.getString("claveestacion").trim() : "");
            conceptoComplementario.setNumTarjeta((conceptos.getString("numtarjeta") != null) ? conceptos.getString("numtarjeta").trim() : "");
            conceptoComplementario.setFechaHora((conceptos.getString("fechahora") != null) ? conceptos.getString("fechahora").trim() : "");
            conceptoComplementario.setRFC((conceptos.getString("rfc") != null) ? conceptos.getString("rfc").trim() : "");
            conceptoComplementario.setFolioOperacion((conceptos.getString("foliooperacion") != null) ? conceptos.getString("foliooperacion").trim() : "");
            conceptoComplementario.setIdentificador((conceptos.getString("identificador") != null) ? conceptos.getString("identificador").trim() : "");

            /*
             INFO PARA EL INE
             */
            encabezadoComplemento.setTipoComite((resultset.getString("tipoComite") != null) ? resultset.getString("tipoComite").trim() : "");
            // These INE fields come from the header row, so every detail row writes the same
            // values again. If the document has no detail rows, they are never set on the header
            // complement.
            encabezadoComplemento.setTipoProceso((resultset.getString("tipoProceso") != null) ? resultset.getString("tipoProceso").trim() : "");
            encabezadoComplemento.setIdContabilidad(resultset.getInt("idContabilidad"));
            concepto.setConceptoComplementario(conceptoComplementario);

            String pedimento = conceptos.getString("pedimento");
            String fechapedimento = conceptos.getString("fechapedimento");
            String aduana = conceptos.getString("aduana");

            // Customs info is a one-entry list holding only the pedimento number, and it is added
            // only when that column is non-NULL.
            if (pedimento != null) {
                ArrayList<BeanComprobanteConceptoInformacionAduanera> aduanas = new ArrayList<BeanComprobanteConceptoInformacionAduanera>();
                BeanComprobanteConceptoInformacionAduanera temp = new BeanComprobanteConceptoInformacionAduanera();
                temp.setPedimento(pedimento);
                aduanas.add(temp);
                concepto.setInformacionAduanera(aduanas);
            }

            partidas.add(concepto);
        }

        // The INE complement is built when the header has tipoProceso or tipoComite. It produces
        // two results: the flat ineConceptos list, with one entry per conn_ine row, and a ready
        // JDOM INE element grouped by entity.
        if ((resultset.getString("tipoProceso") != null) || (resultset.getString("tipoComite") != null)) {

            String barreIne = "select folioerp, claveEntidad, ambito, idContabilidad from conn_ine where folioerp='" + escaparSql(folioerp) + "'";
            ResultSet registrosIne = conexion.ejecutarSQL(barreIne);

            while (registrosIne.next()) {
                // A new bean is created for each row. Reusing the one declared at the top would
                // leave the list holding one object many times, all showing the last row's values.
                ineConcepto = new BeanComplementoINEConcepto();
                ineConcepto.setAmbito(registrosIne.getString("ambito") != null ? registrosIne.getString("ambito").trim() : "");
                ineConcepto.setClaveEntidad(registrosIne.getString("claveEntidad") != null ? registrosIne.getString("claveEntidad").trim() : "");
                ineConcepto.setIdContabilidad(registrosIne.getInt("idContabilidad"));
                ineConcepto.setFolioerp(registrosIne.getString("folioerp") != null ? registrosIne.getString("folioerp").trim() : "");

                ineConceptos.add(ineConcepto);
            }

            // After this point the header complement's id holds idContabilidad and no longer the
            // row id set earlier.
            encabezadoComplemento.setId(resultset.getInt("idContabilidad"));

            BeanComplementoINE INE = new BeanComplementoINE();
            Namespace ineNS = Namespace.getNamespace("ine", "http://www.sat.gob.mx/ine");

            // Grouping by claveEntidad and ambito gives one Entidad element for each distinct
            // pair. The query nested below then collects that pair's accounting ids.
            String queryIne = "select claveEntidad, ambito from conn_ine where folioerp='" + escaparSql(folioerp) + "' group by claveEntidad, ambito";

            ResultSet conceptosIne = conexion.ejecutarSQL(queryIne);

            Element ine = new Element("INE", ineNS);
            ine.setAttribute("Version", "1.1");

            //Add Attributes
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
            while (conceptosIne.next()) {

                // Each pass builds a fresh Entidad. The element created before the loop is only a
                // placeholder and is never added.
                entidad = new Element("Entidad", ineNS);
                entidad.setAttribute("ClaveEntidad", conceptosIne.getString("claveEntidad"));

                if (conceptosIne.getString("ambito") != null) {
                    entidad.setAttribute("Ambito", conceptosIne.getString("ambito"));
                }

                String queryEntidad = "";
                // A NULL ambito needs "is null" in the query. Comparing with = against a NULL
                // never matches in SQL, so the accounting ids of that group would be lost.
                if (conceptosIne.getString("ambito") != null) {
                    queryEntidad = "select idContabilidad from conn_ine where folioerp='" + escaparSql(folioerp) + "' and claveEntidad = '" + escaparSql(conceptosIne.getString("claveEntidad")) + "' and ambito ='" + escaparSql(conceptosIne.getString("ambito")) + "' order by posicion";
                } else {
                    queryEntidad = "select idContabilidad from conn_ine where folioerp='" + escaparSql(folioerp) + "' and claveEntidad = '" + escaparSql(conceptosIne.getString("claveEntidad")) + "' and ambito is null order by posicion";
                }
                ResultSet conceptosEntidad = conexion.ejecutarSQL(queryEntidad);

                while (conceptosEntidad.next()) {
                    Element contabilidadN = new Element("Contabilidad", ineNS);
                    // The value is read once only so that wasNull reports on it. Contabilidad
                    // children are added only for non-NULL ids. An Entidad is still added even
                    // when it has no children.
                    conceptosEntidad.getInt("idContabilidad");

                    if (!conceptosEntidad.wasNull()) {
                        contabilidadN.setAttribute("IdContabilidad", String.valueOf(conceptosEntidad.getInt("idContabilidad")));
                        entidad.addContent(contabilidadN);
                    }
                }
                ine.addContent(entidad);
            }
            INE.setComplementoIne(ine);
            Comprobante.setComprobanteComplemento(INE);

        }
        // The INE list is always set, and it stays empty when the header has no INE fields.
        Comprobante.setBeanIne(ineConceptos);

        //CARTA PORTE BLOQUE PROVISIONAL*************************
        String versioncp = "2.0";
        // versioncp is fixed to "2.0" here, so PoleoCartaPorte is the generator used. Any failure
        // is logged and stops the document, so no CFDI goes out with a partial Carta Porte.
        if (versioncp.equals("2.0")) {
            // Unlike the other complements, a Carta Porte failure is logged and rethrown, so the
            // whole build fails.
            try {
                PoleoCartaPorte polCartaPorte = new PoleoCartaPorte();
                polCartaPorte.polCartaPorte(conexion);
                BeanComplementoCartaPorte complementoCartaPorte = polCartaPorte.generarCartaPorte(folioerp);
                retorno.setComplemtoCartaPorte(complementoCartaPorte);
            } catch (Exception ex) {
                log.error("ERROR al momento de generar Comp CartaPorte => " + ex);
                throw ex;
            }
        } else {
            try {
                PoleoCartaPorte30 polCartaPorte = new PoleoCartaPorte30();
                polCartaPorte.polCartaPorte(conexion);
                BeanComplementoCartaPorte complementoCartaPorte = polCartaPorte.generarCartaPorte(folioerp);
                retorno.setComplemtoCartaPorte(complementoCartaPorte);
            } catch (Exception ex) {
                log.error("ERROR al momento de generar Comp CartaPorte => " + ex);
                throw ex;
            }
        }
        //CARTA PORTE BLOQUE PROVISIONAL*************************
        //BLOQUE DE RECEPCIÓN PAGOS 2.0*********************************
        try {
            // Payments 2.0 is generated from the same folioErp. A failure is only logged, and the
            // document goes on without the payments complement.
            PoleoPagos20 polPagos = new PoleoPagos20();
            polPagos.PoleoPagos20(conexion);
            BeanComplementoPagos complementopagos = polPagos.generarPagos20(folioerp);
            retorno.setComplementoPagos20(complementopagos);
        } catch (Exception ex) {
            log.error("ERROR al momento de generar Comp CartaPorte => " + ex);
        }

        // The statement path uses these accumulators: commission concepts, subtotal, and IVA
        // amount and base split by 8% and 16%. totalCfdiEdc is the sum of subtotal and transferred
        // tax.
        List<BeanComprobanteConcepto> beansEDC = new ArrayList<BeanComprobanteConcepto>();

        BigDecimal subtotalCfdiEdc = new BigDecimal("0");
        BigDecimal iva16CfdiEdc = new BigDecimal("0");
        BigDecimal base16CfdiEdc = new BigDecimal("0");
        BigDecimal iva8CfdiEdc = new BigDecimal("0");
        BigDecimal base8CfdiEdc = new BigDecimal("0");

        BigDecimal totalCfdiEdc = new BigDecimal("0");

        boolean isEDC = false;
        // Only formato EDOCTA (case ignored) takes the statement path. It replaces the header tax
        // block built for other documents, and it may also reset subtotal, total and discount.
        if (encabezadoComplemento.getFormato() != null && encabezadoComplemento.getFormato().equalsIgnoreCase("EDOCTA")) {
            isEDC = true;
            // The cobranza summary is read as consecutive groups of five pipe-separated fields:
            // position i+1 is a label, i+2 an amount, i+3 a rate and i+4 the entry kind. An
            // incomplete last group, or an empty summary, adds nothing.
            String[] split = encabezadoComplemento.getResumendecobranza().split("\\|");
            for (int i = 0; i + 4 < split.length; i += 5) {
                if (split[(i + 4)].equalsIgnoreCase("COMISION")) {
                    // Thousands separators and minus signs are removed before parsing, so
                    // "-1,250.50" becomes 1250.50. Text that cannot be parsed counts as zero
                    // instead of failing the document.
                    String importeTexto = split[(i + 2)].replace(",", "").replace("-", "");
                    double importe;
                    try {
                        importe = Double.parseDouble(importeTexto);
                    } catch (Exception exx) {
                        importe = 0.00;
                    }

                    // new BigDecimal(double) keeps the exact binary value of importe, so the running
                    // sum can carry many decimals. This is why the subtotal is rounded to two
                    // places before it is stored.
                    subtotalCfdiEdc = subtotalCfdiEdc.add(new BigDecimal(importe));

                    BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                    concepto.setCantidad(1.00);
                    // The description joins the kind and the label, e.g. "COMISION (label)".
                    // Quantity 1 and unit value equal to the amount keep amount = quantity × unit
                    // value.
                    concepto.setDescripcion(split[(i + 4)] + " (" + split[(i + 1)] + ")");
                    concepto.setImporte(importe);
                    concepto.setUnidad("NA");
                    concepto.setClaveprodserv("84141602");
                    concepto.setClaveunidad("E48");
                    concepto.setValorUnitario(importe);

                    beanConceptoComplemento conceptoComplementario = new beanConceptoComplemento();
                    conceptoComplementario.setFolioERP(folioerp);
                    conceptoComplementario.setNotaL("");
                    concepto.setConceptoComplementario(conceptoComplementario);

                    // Marked as a commission. The object-of-tax code 02 is fixed for every
                    // generated commission concept.
                    concepto.setIsComision(true);
                    concepto.setObjetoImp("02");
                    beansEDC.add(concepto);
                }

                ArrayList<BeanComprobanteImpuestosTraslado> traslados_det = new ArrayList<BeanComprobanteImpuestosTraslado>();

                // An IVACOMISION group applies to the most recent commission concept. An
                // IVACOMISION that comes before any commission is ignored. Each such group gives
                // that concept a fresh one-entry transfer list.
                if (split[(i + 4)].equalsIgnoreCase("IVACOMISION")) {
                    int totalBeans = beansEDC.size();
                    if (totalBeans > 0) {
                        BeanComprobanteConcepto concepto = beansEDC.get(totalBeans - 1);

                        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                        traslado.setBase((concepto.getImporte()));
                        traslado.setTipofactor("Tasa");
                        traslado.setImpuesto("002");

                        // The rate is taken as written in the summary. Amount text is cleaned the
                        // same way as for commissions.
                        String tasaOCuota = split[(i + 3)];
                        traslado.setTasa(tasaOCuota);

                        String ivaTexto = split[(i + 2)].replace(",", "").replace("-", "");
                        double iva;
                        try {
                            iva = Double.parseDouble(ivaTexto);
                        } catch (Exception exx) {
                            iva = 0.00;
                        }
                        traslado.setImporte(iva);

                        // Only the exact strings "0.080000" and "0.160000" feed the header totals.
                        // Any other rate stays on the concept but is left out of the summed IVA
                        // and base. Example: a 1250.50 commission followed by IVA 200.08 at
                        // "0.160000" adds 200.08 to iva16 and 1250.50 to base16.
                        if (tasaOCuota.equals("0.080000")) {
                            iva8CfdiEdc = iva8CfdiEdc.add(new BigDecimal(iva));
                            base8CfdiEdc = base8CfdiEdc.add(new BigDecimal(concepto.getImporte()));
                        } else if (tasaOCuota.equals("0.160000")) {
                            iva16CfdiEdc = iva16CfdiEdc.add(new BigDecimal(iva));
                            base16CfdiEdc = base16CfdiEdc.add(new BigDecimal(concepto.getImporte()));
                        }

                        traslados_det.add(traslado);
                        if (!traslados_det.isEmpty()) {
                            concepto.setImpuestosconceptotraslado(traslados_det);
                        }
                    }
                }
            }

            // With no commissions, a single placeholder concept is used. Its amount of 1.00 is
            // cancelled by a 1.00 discount, and the header gets subtotal 1.00, discount 1.00,
            // total 0 and no tax block, so the document adds up to zero.
            if (beansEDC.isEmpty()) {
                Comprobante.setSubTotal(Double.parseDouble("1.00"));
                Comprobante.setTotal(BigDecimal.ZERO);
                Comprobante.setImpuestos(null);
                Comprobante.setDescuento(1.00);

                BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                concepto.setCantidad(1.00);
                concepto.setDescripcion("No aplica comisión por servicios");
                concepto.setImporte(1.00);
                concepto.setUnidad("Servicio");
                concepto.setClaveprodserv("84141602");
                concepto.setClaveunidad("E48");
                concepto.setValorUnitario(1.00);
                concepto.setDescuento(1.00);
                concepto.setObjetoImp("01");

                beanConceptoComplemento conceptoComplementario = new beanConceptoComplemento();
                conceptoComplementario.setFolioERP(folioerp);
                conceptoComplementario.setNotaL("");
                concepto.setConceptoComplementario(conceptoComplementario);

                concepto.setIsComision(true);
                beansEDC.add(concepto);

            } else {
                //SE MODIFICA EL SUBTOTAL A PARTIR DE LA SUMA DE TODOS LOS CONCEPTOS
                if (subtotalCfdiEdc.scale() > 2) {
                    // Rounding happens only when the sum has more than two decimals, which is
                    // common because the addends come from new BigDecimal(double). For example,
                    // 1250.50 stays 1250.50 when it has no extra binary digits, or is rounded
                    // half-up to two places when it does.
                    subtotalCfdiEdc = subtotalCfdiEdc.setScale(2, RoundingMode.HALF_UP);
                }
                Comprobante.setSubTotal(Double.valueOf(subtotalCfdiEdc.toString()));

                //CABECERA DE impuestos   
                BeanComprobanteImpuestos impuestos = new BeanComprobanteImpuestos();
                //detalle de impuestos
                ArrayList<BeanComprobanteImpuestosTraslado> impuestosTrasladados = new ArrayList<BeanComprobanteImpuestosTraslado>();
                BigDecimal totaImpuestosTrasladadosCfdiEdc = new BigDecimal("0");

                // compareTo == 1 means strictly positive, so a rate group summing to zero gives no
                // header transfer entry.
                if (iva8CfdiEdc.compareTo(new BigDecimal("0")) == 1) {
                    totaImpuestosTrasladadosCfdiEdc = totaImpuestosTrasladadosCfdiEdc.add(iva8CfdiEdc);

                    BeanComprobanteImpuestosTraslado trasladados8 = new BeanComprobanteImpuestosTraslado();
                    trasladados8.setBase(Double.valueOf(base8CfdiEdc.toString()));
                    trasladados8.setImporte(Double.valueOf(iva8CfdiEdc.toString()));
                    trasladados8.setImpuesto("002");
                    trasladados8.setTasa("0.080000");
                    trasladados8.setTipofactor("Tasa");
                    impuestosTrasladados.add(trasladados8);
                }

                if (iva16CfdiEdc.compareTo(new BigDecimal("0")) == 1) {
                    totaImpuestosTrasladadosCfdiEdc = totaImpuestosTrasladadosCfdiEdc.add(iva16CfdiEdc);

                    BeanComprobanteImpuestosTraslado trasladados16 = new BeanComprobanteImpuestosTraslado();
                    trasladados16.setBase(Double.valueOf(base16CfdiEdc.toString()));
                    trasladados16.setImporte(Double.valueOf(iva16CfdiEdc.toString()));
                    trasladados16.setImpuesto("002");
                    trasladados16.setTasa("0.160000");
                    trasladados16.setTipofactor("Tasa");
                    impuestosTrasladados.add(trasladados16);
                }

                // The tax block is attached only when at least one rate group is positive.
                // Otherwise it is set to null, and the total tax stays zero.
                if (impuestosTrasladados.size() > 0) {
                    if (totaImpuestosTrasladadosCfdiEdc.scale() > 2) {
                        totaImpuestosTrasladadosCfdiEdc = totaImpuestosTrasladadosCfdiEdc.setScale(2, RoundingMode.HALF_UP);
                    }
                    impuestos.setTotalImpuestosTrasladados(Double.valueOf(totaImpuestosTrasladadosCfdiEdc.toString()));
                    impuestos.setTraslados(impuestosTrasladados);
                    Comprobante.setImpuestos(impuestos);
                } else {
                    Comprobante.setImpuestos(null);
                }

                //crear total CFDI comision
                totalCfdiEdc = totalCfdiEdc
                        .add(totaImpuestosTrasladadosCfdiEdc)
                        .add(subtotalCfdiEdc);
                // Total = subtotal + transferred tax. Continuing the example: 1250.50 + 200.08 =
                // 1450.58.
                Comprobante.setTotal(totalCfdiEdc);
            }
            // Commission or placeholder concepts are appended after the detail concepts read from
            // conn_detalle.
            for (BeanComprobanteConcepto concepto : beansEDC) {
                partidas.add(concepto);
            }

            // The statement complement carries the conceptosEDC built in the detail loop. Its
            // subtotal and total come from the header's EDC columns, not from the commission sums.
            BeanComplementoEstadoDeCuentaCombustible EDC = new BeanComplementoEstadoDeCuentaCombustible();
            EDC.setPartidas(conceptosEDC);

            EDC.setTipoOperacion("Tarjeta");
            EDC.setNumeroDeCuenta(encabezadoComplemento.getNumerodecuenta());
            EDC.setSubTotal((resultset.getObject("subTotalEDC") != null) ? Double.parseDouble(resultset.getString("subTotalEDC")) : 0.00);
            EDC.setTotal((resultset.getObject("totalEDC") != null) ? new BigDecimal(resultset.getString("totalEDC")) : new BigDecimal("0.0"));
            // Any versionEdc other than "1.2" gives version 1.1.
            if (versionEdc.equals("1.2")) {
                EDC.setVersion("1.2");
            } else {
                EDC.setVersion("1.1");
            }
            Comprobante.setComprobanteComplemento(EDC);

            if (partidas.isEmpty() && new BigDecimal(Comprobante.getTotal().toString()).compareTo(BigDecimal.ZERO) == 0) {
                EDC.setSubTotal(0.01);
                EDC.setTotal(new BigDecimal("0.02"));

                BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
                concepto.setCantidad(0.00);
                concepto.setDescripcion("N/A");
                concepto.setImporte(0.00);
                concepto.setUnidad("N/A");
                concepto.setValorUnitario(0.00);
                concepto.setConceptoComplementario(new beanConceptoComplemento());
                ((beanConceptoComplemento) concepto.getConceptoComplementario()).setFolioERP(folioerp);
                ((beanConceptoComplemento) concepto.getConceptoComplementario()).setCodigo("");
                ((beanConceptoComplemento) concepto.getConceptoComplementario()).setNotaL("");

                BeanConceptoEstadoDeCuentaCombustible conceptoEdoCta = new BeanConceptoEstadoDeCuentaCombustible();
                conceptoEdoCta.setCantidad(0.001);
                conceptoEdoCta.setClaveEstacion("N/A");
                conceptoEdoCta.setFecha(Comprobante.getFecha());
                conceptoEdoCta.setFolioOperacion("N/A");

                conceptoEdoCta.setIdentificador("0");
                conceptoEdoCta.setImporte(new BigDecimal(0.01));
                if (versionEdc.equals("1.2")) {
                    conceptoEdoCta.setTipoCombustible(conceptoEdoCta.getTipoCombustible());
                } else {
                    conceptoEdoCta.setTipoCombustible("Otros");
                }

                conceptoEdoCta.setNombreCombustible("N/A");
                conceptoEdoCta.setRfc(Emisor.getRfc());
                conceptoEdoCta.setValorUnitario(0.001);

                ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = new ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado>();
                BeanConceptoEstadoDeCuentaCombustibleTraslado traslado = new BeanConceptoEstadoDeCuentaCombustibleTraslado();
                traslado.setImporte("0.01");
                traslado.setImpuesto("IVA");
                traslado.setTasa("16.000000");
                traslados.add(traslado);
                conceptoEdoCta.setTraslados(traslados);

                conceptosEDC.add(conceptoEdoCta);
            } else {
                System.out.println(Comprobante.getTotal());
            }

        }

        // For every other format, header taxes come from the encabezado tables keyed by folioErp.
        if (!isEDC) {
            BeanComprobanteImpuestos Impuestos = new BeanComprobanteImpuestos();
            ArrayList<BeanComprobanteImpuestosRetencion> retenciones = new ArrayList<BeanComprobanteImpuestosRetencion>();
            ArrayList<BeanComprobanteImpuestosTraslado> traslados = new ArrayList<BeanComprobanteImpuestosTraslado>();

            try {
                // Header retentions keep only tax and amount. A NULL or non-numeric Importe
                // throws, which is logged and stops reading the remaining rows.
                ResultSet rs = conexion.ejecutarSQL("select * from conn_encabezado_impuesto_retenido where folioErp = '" + escaparSql(folioerp) + "'");

                while (rs.next()) {
                    BeanComprobanteImpuestosRetencion retencion = new BeanComprobanteImpuestosRetencion();
                    retencion.setImpuesto(rs.getString("Impuesto"));
                    retencion.setImporte(Double.parseDouble(rs.getString("Importe")));
                    retenciones.add(retencion);
                }

            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
            }

            try {
                ResultSet rs = conexion.ejecutarSQL("select * from conn_encabezado_impuesto_trasladado where folioErp = '" + escaparSql(folioerp) + "'");
                while (rs.next()) {
                    String tipoFactor = rs.getString("TipoFactor");
                    // Non-exempt transfers carry factor, tax, rate, amount and base. Exento rows
                    // carry only factor, tax and base. A NULL TipoFactor or Base ends the loop
                    // through the logged exception.
                    if (!tipoFactor.equals("Exento")) {
                        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                        traslado.setTipofactor(tipoFactor);
                        traslado.setImpuesto(rs.getString("impuesto"));
                        traslado.setTasa(rs.getString("TasaoCouta"));
                        traslado.setImporte((rs.getString("Importe") != null) ? Double.parseDouble(rs.getString("Importe")) : 0.00);
                        traslado.setBase(Double.parseDouble(rs.getString("Base")));
                        traslados.add(traslado);
                    } else {
                        BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
                        traslado.setTipofactor(tipoFactor);
                        traslado.setImpuesto(rs.getString("impuesto"));
                        traslado.setBase(Double.parseDouble(rs.getString("Base")));
                        traslados.add(traslado);
                    }
                }
            } catch (Exception ex) {
                log.error("Ha habido un problema al buscar los impuestos: " + ex.getMessage(), ex);
            }
            // The header totals are read from the row's own columns; they are not summed from the
            // retention and transfer rows above.
            Impuestos.setTotalImpuestosRetenidos((resultset.getString("TotalImpuestosRetenidos") != null) ? Double.parseDouble(resultset.getString("TotalImpuestosRetenidos")) : 0.00);
            Impuestos.setTotalImpuestosTrasladados((resultset.getString("TotalImpuestosTrasladados") != null) ? Double.parseDouble(resultset.getString("TotalImpuestosTrasladados")) : 0.00);
            // Lists are attached only when non-empty, while the tax block itself is always
            // attached on this path.
            if (!retenciones.isEmpty()) {
                Impuestos.setRetenciones(retenciones);
            }
            if (!traslados.isEmpty()) {
                Impuestos.setTraslados(traslados);
            }
            Comprobante.setImpuestos(Impuestos);
        }
        // EGRESOS overrides the type chosen from the tipoDocumento substrings, because an exact
        // EGRESOS value matches none of those checks and would otherwise stay I.
        if ("EGRESOS".equalsIgnoreCase(encabezadoComplemento.getTipoDocumento())) {
            Comprobante.setTipoDeComprobante("E");
        }
        // Assembly order matters: the concepts are attached only after every earlier path has
        // added to partidas, and the fuel consumption step below reads the assembled retorno.
        Comprobante.setBeanComplementario(encabezadoComplemento);
        // The same mapimps instance is handed to every comprobante built by this poller object.
        Comprobante.setBeanhastempimp(mapimps);
        retorno.setBeanComprobante(Comprobante);
        retorno.setEmpresa(empresaPorCSC);
        retorno.getBeanComprobante().setBeanConceptos(partidas);

        // The fuel consumption complement runs last because crearComplemento receives the finished
        // BeanCFDI.
        if ("EGRESOS".equalsIgnoreCase(encabezadoComplemento.getTipoDocumento())) {
            ComplementoConsumoCombustibles consumoCombustibles = new ComplementoConsumoCombustibles();
            consumoCombustibles.crearComplemento(retorno);
        }
        return retorno;
    }

    /**
     * Blank or null input gives "". Otherwise the value is trimmed, and an underscore is inserted
     * between each run of capital letters and the digits that follow it: "ABC123" → "ABC_123",
     * "A1B2" → "A_1B_2". Lowercase letters are not matched.
     */
    private String formatearClave(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return "";
        }
        valor = valor.trim();

        return valor.replaceAll("([A-Z]+)(\\d+)", "$1_$2");
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escaparSql(String valor) {
        // A null value comes back as null, which string concatenation then writes into the query
        // as the text null. For example "CA'S" becomes "CA''S".
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * A single map per poller instance, created once and passed to each built comprobante.
     */
    private final HashMap<String, tempimptotals> mapimps = new HashMap<>();

    /**
     * Helper used for the statement concept amount. A single instance serves every call on this
     * poller.
     */
    private final UtilsPol Utp = new UtilsPol();
}
