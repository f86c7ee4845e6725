/*
 * Builds a version "2.0" payments complement for one ERP folio from several tables read through a
 * Conexion. It first reads the totals. Then, for each row of conn_pagos, it builds a payment bean
 * and fills in its related documents from conn_pagos_doctorelacionados, each document with its own
 * taxes from conn_pagos_impuestos matched by document id. Last, it adds the payment-level taxes,
 * which come from the same table matched by payment id. The result gathers the totals and the list
 * of payments.
 */
package mx.com.telnomex.poleos;

import java.sql.ResultSet;
import java.util.ArrayList;

import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoDocRelImpuesto;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosImpuestosP;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosTotales;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PoleoPagos20 {

    private static Logger log = LogManager.getLogger();

    /**
     * This field is assigned only by the method PoleoPagos20, so that method has to be called on a
     * new instance before generarPagos20.
     */
    private Conexion conexion;
    private UtilsPol Utp = new UtilsPol();

    public void PoleoPagos20(Conexion con) {
        conexion = con;
    }

    /**
     * Every query goes through conexion.ejecutarSQL, and any database error propagates as an
     * exception. The inner queries are issued while the loop over the outer result set is still
     * running.
     */
    public BeanComplementoPagos generarPagos20(String folioerp) throws Exception {
        BeanComplementoPagos PAGOS = new BeanComplementoPagos();

        // Las comillas simples se duplican para no romper las consultas
        String folioerpSql = String.valueOf(folioerp).replace("'", "''");
        // Because of the quote doubling in folioerpSql, a folio AB'1 appears as 'AB''1' in every
        // query below.
        String sqltpagos = "select TotalRetencionesIVA,TotalRetencionesISR,TotalRetencionesIEPS,TotalTrasladosBaseIVA16,TotalTrasladosImpuestoIVA16,"
                + "TotalTrasladosBaseIVA8,TotalTrasladosImpuestoIVA8,TotalTrasladosBaseIVA0,TotalTrasladosImpuestoIVA0,TotalTrasladosBaseIVAExento,"
                + "MontoTotalPagos from conn_pagos_totales where folioErp='" + folioerpSql + "'";
        ResultSet toPagos = conexion.ejecutarSQL(sqltpagos);
        BeanComplementoPagosTotales patotal = new BeanComplementoPagosTotales();

        // Every row of conn_pagos_totales is read, and each non-null column overwrites the value
        // before it. With several rows, the last non-null value of each column stays. With no
        // rows, patotal keeps its defaults. The totals are kept as the strings that getString
        // returns.
        while (toPagos.next()) {

            if (toPagos.getString("TotalRetencionesIVA") != null) {
                patotal.setTotalRetencionesIVA(toPagos.getString("TotalRetencionesIVA"));
            }
            if (toPagos.getString("TotalRetencionesISR") != null) {
                patotal.setTotalRetencionesISR(toPagos.getString("TotalRetencionesISR"));
            }
            if (toPagos.getString("TotalRetencionesIEPS") != null) {
                patotal.setTotalRetencionesIEPS(toPagos.getString("TotalRetencionesIEPS"));
            }
            if (toPagos.getString("TotalTrasladosBaseIVA16") != null) {
                patotal.setTotalTrasladosBaseIVA16(toPagos.getString("TotalTrasladosBaseIVA16"));
            }
            if (toPagos.getString("TotalTrasladosImpuestoIVA16") != null) {
                patotal.setTotalTrasladosImpuestoIVA16(toPagos.getString("TotalTrasladosImpuestoIVA16"));
            }
            if (toPagos.getString("TotalTrasladosBaseIVA8") != null) {
                patotal.setTotalTrasladosBaseIVA8(toPagos.getString("TotalTrasladosBaseIVA8"));
            }
            if (toPagos.getString("TotalTrasladosImpuestoIVA8") != null) {
                patotal.setTotalTrasladosImpuestoIVA8(toPagos.getString("TotalTrasladosImpuestoIVA8"));
            }
            if (toPagos.getString("TotalTrasladosBaseIVA0") != null) {
                patotal.setTotalTrasladosBaseIVA0(toPagos.getString("TotalTrasladosBaseIVA0"));
            }
            if (toPagos.getString("TotalTrasladosImpuestoIVA0") != null) {
                patotal.setTotalTrasladosImpuestoIVA0(toPagos.getString("TotalTrasladosImpuestoIVA0"));
            }
            if (toPagos.getString("TotalTrasladosBaseIVAExento") != null) {
                patotal.setTotalTrasladosBaseIVAExento(toPagos.getString("TotalTrasladosBaseIVAExento"));
            }
            if (toPagos.getString("MontoTotalPagos") != null) {
                patotal.setMontoTotalPagos(toPagos.getString("MontoTotalPagos"));
            }
        }
        // The id column is read as well, because it later links each payment to its payment-level
        // taxes.
        String sqlrelacionados = "select id,fechapago,formadepagop,Monedap,tipocambiop,monto,numoperacion,rfcemisorctaord,nombancoordext,ctaordenante,rfcemisorctaben,ctabeneficiario,tipocadpago,certpago,cadpago,sellopago from conn_pagos where folioerp='" + folioerpSql + "'";
        ResultSet LPagos = conexion.ejecutarSQL(sqlrelacionados);
        ArrayList<BeanComplementoPago> pagos = new ArrayList<>();
        while (LPagos.next()) {
            BeanComplementoPago cdp = new BeanComplementoPago();
            // Payment fields are copied as raw strings and only when not SQL NULL, so a NULL
            // column leaves that field of the bean at its default.
            if (LPagos.getString("fechapago") != null) {
                cdp.setFechaPago(LPagos.getString("fechapago"));
            }
            if (LPagos.getString("formadepagop") != null) {
                cdp.setFormaDePagoP(LPagos.getString("formadepagop"));
            }
            if (LPagos.getString("Monedap") != null) {
                cdp.setMonedaP(LPagos.getString("Monedap"));
            }
            if (LPagos.getString("tipocambiop") != null) {
                cdp.setTipoCambioP(LPagos.getString("tipocambiop"));
            }
            if (LPagos.getString("monto") != null) {
                cdp.setMonto(LPagos.getString("monto"));
            }
            if (LPagos.getString("numoperacion") != null) {
                cdp.setNumOperacion(LPagos.getString("numoperacion"));
            }
            if (LPagos.getString("rfcemisorctaord") != null) {
                cdp.setRfcEmisorCtaOrd(LPagos.getString("rfcemisorctaord"));
            }
            if (LPagos.getString("nombancoordext") != null) {
                cdp.setNomBancoOrdExt(LPagos.getString("nombancoordext"));
            }
            if (LPagos.getString("ctaordenante") != null) {
                cdp.setCtaOrdenante(LPagos.getString("ctaordenante"));
            }
            if (LPagos.getString("rfcemisorctaben") != null) {
                cdp.setRfcEmisorCtaBen(LPagos.getString("rfcemisorctaben"));
            }
            if (LPagos.getString("ctabeneficiario") != null) {
                cdp.setCtaBeneficiario(LPagos.getString("ctabeneficiario"));
            }
            if (LPagos.getString("tipocadpago") != null) {
                cdp.setTipoCadPago(LPagos.getString("tipocadpago"));
            }
            if (LPagos.getString("certpago") != null) {
                cdp.setCertPago(LPagos.getString("certpago"));
            }
            if (LPagos.getString("cadpago") != null) {
                cdp.setCadPago(LPagos.getString("cadpago"));
            }
            if (LPagos.getString("sellopago") != null) {
                cdp.setSelloPago(LPagos.getString("sellopago"));
            }
            // The id stored here is read back through cdp.getId() to build the payment-level tax
            // query below.
            if (LPagos.getString("id") != null) {
                cdp.setId(LPagos.getString("id"));
            }
            // This query is built and run again for each payment read from conn_pagos.
            String querypagosrela = "select id,iddocumento,serie,folio,monedadr,tipocambiodr,metododepagodr,numparcialidad,impsaldoant,imppagado,impsaldoinsoluto,ObjetoImp,EquivalenciaDR from conn_pagos_doctorelacionados where folioerp='" + folioerpSql + "'";

            ResultSet registrosPagos = conexion.ejecutarSQL(querypagosrela);

            ArrayList<BeanComplementoPagoRelacionados> DocRelacionados = new ArrayList<>();
            while (registrosPagos.next()) {
                //Objeto relacionado

                BeanComplementoPagoRelacionados Relacionados = new BeanComplementoPagoRelacionados();
                // getInt returns 0 for a SQL NULL id, which gives the text "0" here. That string
                // is later inserted unquoted into the tax query. The remaining document fields go
                // through Utp.limpiar without a null check.
                Relacionados.setId(registrosPagos.getInt("id") + "");
                //Asigna los campos de relacionados
                Relacionados.setIdDocumento(Utp.limpiar("iddocumento", registrosPagos));
                Relacionados.setSerie(Utp.limpiar("serie", registrosPagos));
                Relacionados.setFolio(Utp.limpiar("folio", registrosPagos));
                Relacionados.setMonedaDR(Utp.limpiar("monedadr", registrosPagos));
                Relacionados.setTipoCambioDR(Utp.limpiar("tipocambiodr", registrosPagos));
                Relacionados.setMetodoDePagoDR(Utp.limpiar("metododepagodr", registrosPagos));
                Relacionados.setNumParcialidad(Utp.limpiar("numparcialidad", registrosPagos));
                Relacionados.setImpSaldoAnt(Utp.limpiar("impsaldoant", registrosPagos));
                Relacionados.setImpPagado(Utp.limpiar("imppagado", registrosPagos));
                Relacionados.setImpSaldoInsoluto(Utp.limpiar("impsaldoinsoluto", registrosPagos));
                Relacionados.setObjetoImpDR(Utp.limpiar("ObjetoImp", registrosPagos));
                Relacionados.setEquivalenciaDR(Utp.limpiar("EquivalenciaDR", registrosPagos));

                //Query donde consigue los impuestos
                String queryimpuesto = "select conn_pagos_id,conn_pagos_doctorelacionados_id,folioErp,Tipo,Base,Impuesto,TipoFactor,TasaOCuota,Importe from conn_pagos_impuestos where folioerp='" + folioerpSql + "' and conn_pagos_doctorelacionados_id = " + Relacionados.getId();
                // The id is appended without quotes, so the match on
                // conn_pagos_doctorelacionados_id is numeric; for example, id 7 ends the query
                // with "conn_pagos_doctorelacionados_id = 7".
                ResultSet registrosimpuesto = conexion.ejecutarSQL(queryimpuesto);
                ArrayList<BeanComplementoPagoDocRelImpuesto> PagosImpuestos = new ArrayList<>();

                while (registrosimpuesto.next()) {
                    BeanComplementoPagoDocRelImpuesto bpagosimpuesto = new BeanComplementoPagoDocRelImpuesto();
                    // Document-level tax beans keep only the document id and the folio;
                    // conn_pagos_id is not copied into them.
                    bpagosimpuesto.setConn_pagos_doctorelacionados_id(Utp.limpiar("conn_pagos_doctorelacionados_id", registrosimpuesto));

                    bpagosimpuesto.setFolioErp(Utp.limpiar("folioErp", registrosimpuesto));

                    bpagosimpuesto.setTipo(Utp.limpiar("Tipo", registrosimpuesto));
                    bpagosimpuesto.setBaseDR(Utp.limpiar("Base", registrosimpuesto));
                    bpagosimpuesto.setImpuestoDR(Utp.limpiar("Impuesto", registrosimpuesto));
                    bpagosimpuesto.setTipoFactorDR(Utp.limpiar("TipoFactor", registrosimpuesto));
                    bpagosimpuesto.setTasaOCuotaDR(Utp.limpiar("TasaOCuota", registrosimpuesto));
                    bpagosimpuesto.setImporteDR(Utp.limpiar("Importe", registrosimpuesto));

                    PagosImpuestos.add(bpagosimpuesto);
                }
                // Each document gets its own tax list, which is empty when no tax rows match its
                // id.
                Relacionados.setImpuestosDR(PagosImpuestos);
                DocRelacionados.add(Relacionados);
            }
            //Settea el array al objeto original
            cdp.setComplementoPagoRelacionados(DocRelacionados);

            //Query donde consigue los impuestos
            String queryimpuestoP = "select conn_pagos_id,conn_pagos_doctorelacionados_id,folioErp,Tipo,Base,Impuesto,TipoFactor,TasaOCuota,Importe from conn_pagos_impuestos where folioerp='" + folioerpSql + "' and conn_pagos_id = " + cdp.getId();
            // The payment id read from conn_pagos is appended as is, without quotes, to select
            // only that payment's tax rows.
            ResultSet registrosimpuesto = conexion.ejecutarSQL(queryimpuestoP);
            ArrayList<BeanComplementoPagosImpuestosP> PagosImpuestosP = new ArrayList<>();

            while (registrosimpuesto.next()) {
                BeanComplementoPagosImpuestosP bpagosimpuestoP = new BeanComplementoPagosImpuestosP();

                // These beans read the same columns as the document taxes but keep conn_pagos_id
                // instead of the document id.
                bpagosimpuestoP.setConn_pagos_id(Utp.limpiar("conn_pagos_id", registrosimpuesto));

                bpagosimpuestoP.setFolioErp(Utp.limpiar("folioErp", registrosimpuesto));

                bpagosimpuestoP.setTipo(Utp.limpiar("Tipo", registrosimpuesto));
                bpagosimpuestoP.setBaseDR(Utp.limpiar("Base", registrosimpuesto));
                bpagosimpuestoP.setImpuestoDR(Utp.limpiar("Impuesto", registrosimpuesto));
                bpagosimpuestoP.setTipoFactorDR(Utp.limpiar("TipoFactor", registrosimpuesto));
                bpagosimpuestoP.setTasaOCuotaDR(Utp.limpiar("TasaOCuota", registrosimpuesto));
                bpagosimpuestoP.setImporteDR(Utp.limpiar("Importe", registrosimpuesto));

                PagosImpuestosP.add(bpagosimpuestoP);
            }
            cdp.setComplementoPagoImpuestosP(PagosImpuestosP);
            pagos.add(cdp);
        }
        // The totals object is attached even when conn_pagos_totales had no rows, and the list of
        // payments is empty when the folio has no rows in conn_pagos.
        PAGOS.setPTotales(patotal);
        PAGOS.setPagos(pagos);
        PAGOS.setVersion("2.0");

        return PAGOS;
    }
}
