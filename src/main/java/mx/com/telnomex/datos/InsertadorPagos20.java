/*
 * Writes every payment of getComplementoPagos20().getPagos() and the complement's totals into SQL
 * tables through the connection of a Conexion set with Insertador, which must already be open. For
 * each payment it inserts a cot_pagos row, then each related document into
 * cot_pagos_doctorelacionados while capturing the document's generated key, then that document's
 * taxes into cot_pagos_impuestos carrying that key. Failures are logged row by row and processing
 * moves on with no rollback. Nothing here commits, so rows persist individually only under
 * auto-commit.
 */
package mx.com.telnomex.datos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoPago;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoDocRelImpuesto;
import mx.com.telnomex.kernel.bean.BeanComplementoPagoRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoPagosTotales;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertadorPagos20 {
    private static Logger log = LogManager.getLogger();
    /**
     * Set only by Insertador. If it is null, each prepareStatement throws NullPointerException
     * inside its try, where it is logged.
     */
    private Conexion conexion;

    /**
     * An ordinary setter despite its name; call it before either insert method.
     */
    public void Insertador(Conexion cone) {
        conexion = cone;
    }
    
    public void insetIntoCotPagos(BeanCFDI request) {
        String sqlpago = "", sqlre = "", sqlrimp = "";
        // Holds the generated key of the document whose taxes are being inserted.
        int lastidrel = 0;
        beanEncabezadoComplemento beanDatosComplementarios;
        /*Pagos*/
        BeanComplementoPago beanComppagos;
        ArrayList<BeanComplementoPago> AbeanComppagos;
        // Not null-checked, unlike the totals method: a request without this complement throws
        // NullPointerException to the caller.
        AbeanComppagos = request.getComplementoPagos20().getPagos();
        Iterator<BeanComplementoPago> itpagos = AbeanComppagos.iterator();
        while (itpagos.hasNext()) {
            beanComppagos = itpagos.next();
            // Same header for every payment; its folioErp ties together all rows written for the
            // request.
            beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
            // Null entries in the payment list are skipped without logging.
            if (beanComppagos != null) {
                sqlpago = "insert into cot_pagos (fechapago, formadepagop, Monedap, tipocambiop, monto" +
                        ", numoperacion, rfcemisorctaord, nombancoordext, ctaordenante, rfcemisorctaben" +
                        ", ctabeneficiario, tipocadpago, certpago, cadpago, sellopago, folioerp) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Values, dates and amounts included, are bound as strings, and the driver and
                // database convert them to the column types.
                try (PreparedStatement pstp = conexion.con.prepareStatement(sqlpago)) {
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
                    // Nothing checks for an existing folioerp, so a second call with the same
                    // request inserts every row again.
                    pstp.execute();
                } catch (Exception ex) {
                    log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlpago, ex);
                    // Without the payment row its related documents and taxes are not written.
                    continue;
                }

                // Must not be null; only the tax list is checked.
                ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados = beanComppagos.getComplementoPagoRelacionados();
                // Reset for each payment; a failed document insert skips that document's taxes, so
                // they never take the previous document's id.
                lastidrel = 0;
                Iterator<BeanComplementoPagoRelacionados> iterator = complementoPagoRelacionados.iterator();
                while (iterator.hasNext()) {
                    BeanComplementoPagoRelacionados parrel = iterator.next();
                    sqlre = "insert into cot_pagos_doctorelacionados(iddocumento,serie, folio, monedadr, tipocambiodr, metododepagodr, numparcialidad, impsaldoant, imppagado, impsaldoinsoluto, folioerp,ObjetoImp) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    // RETURN_GENERATED_KEYS asks the driver to return the key of the new row so
                    // its taxes can refer to it.
                    try (PreparedStatement pst = conexion.con.prepareStatement(sqlre, Statement.RETURN_GENERATED_KEYS)) {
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
                        pst.setString(12, parrel.getObjetoImpDR());
                        pst.execute();
                        // id generado del documento relacionado, usado en sus impuestos
                        try (ResultSet rs = pst.getGeneratedKeys()) {
                            // If the driver returns no key row, lastidrel keeps its earlier value:
                            // 0 for a payment's first document, otherwise the previous document's
                            // key.
                            if (rs.next()) {
                                lastidrel = rs.getInt(1);
                            }
                        }
                        
                    } catch (Exception ex) {
                        log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlre, ex);
                        continue;
                    }
                    ArrayList<BeanComplementoPagoDocRelImpuesto> pdrimp = parrel.getImpuestosDR();
                    if (pdrimp != null) {
                        Iterator<BeanComplementoPagoDocRelImpuesto> itpi = pdrimp.iterator();
                        while (itpi.hasNext()) {
                            BeanComplementoPagoDocRelImpuesto paimp = itpi.next();

                            sqlrimp = "insert into cot_pagos_impuestos(conn_pagos_id,conn_pagos_doctorelacionados_id,folioErp,Tipo,Base,Impuesto,TipoFactor,TasaOCuota,Importe) values (?,?,?,?,?,?,?,?,?)";
                            try (PreparedStatement pst = conexion.con.prepareStatement(sqlrimp)) {
                                pst.setString(1, paimp.getConn_pagos_id());
                                // Example: a document inserted with key 57 gives each of its tax
                                // rows "57" here, turned into text by the concatenation;
                                // conn_pagos_id still comes from the bean.
                                pst.setString(2, lastidrel+"");
                                pst.setString(3, beanDatosComplementarios.getFolioErp());
                                pst.setString(4, paimp.getTipo());
                                pst.setString(5, paimp.getBaseDR());
                                pst.setString(6, paimp.getImpuestoDR());
                                pst.setString(7, paimp.getTipoFactorDR());
                                pst.setString(8, paimp.getTasaOCuotaDR());
                                pst.setString(9, paimp.getImporteDR());
                                pst.execute();
                            } catch (Exception ex) {
                                // A failed tax row is logged, and the next tax of the same
                                // document is still tried.
                                log.error("Error al insertar en la tabla cot_pagos_impuestos, el query es: " + sqlrimp, ex);
                            }

                        }
                    }
                }

            }
        }

    }

    public void insetIntoCotPagosTotales(BeanCFDI request) {
        String sqlpago = "";
        BeanComplementoPagosTotales pto;
        // Evaluated before the null checks, so a missing comprobante throws to the caller even
        // when there are no totals.
        beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        if (request.getComplementoPagos20() != null) {
            pto = request.getComplementoPagos20().getPTotales();
            // Without totals nothing is written and nothing is logged.
            if (pto != null) {
                // Same twelve columns as the totals insert in InsertadorPagos but into
                // cot_pagos_totales, with folioErp as parameter 1.
                sqlpago = "insert into cot_pagos_totales (folioErp,TotalRetencionesIVA,TotalRetencionesISR,TotalRetencionesIEPS,TotalTrasladosBaseIVA16,TotalTrasladosImpuestoIVA16,"
                        + "TotalTrasladosBaseIVA8,TotalTrasladosImpuestoIVA8,TotalTrasladosBaseIVA0,TotalTrasladosImpuestoIVA0,TotalTrasladosBaseIVAExento,MontoTotalPagos"
                        + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
                try (PreparedStatement pstp = conexion.con.prepareStatement(sqlpago)) {
                    pstp.setString(1, beanDatosComplementarios.getFolioErp());
                    pstp.setString(2, pto.getTotalRetencionesIVA());
                    pstp.setString(3, pto.getTotalRetencionesISR());
                    pstp.setString(4, pto.getTotalRetencionesIEPS());
                    pstp.setString(5, pto.getTotalTrasladosBaseIVA16());
                    pstp.setString(6, pto.getTotalTrasladosImpuestoIVA16());
                    pstp.setString(7, pto.getTotalTrasladosBaseIVA8());
                    pstp.setString(8, pto.getTotalTrasladosImpuestoIVA8());
                    pstp.setString(9, pto.getTotalTrasladosBaseIVA0());
                    pstp.setString(10, pto.getTotalTrasladosImpuestoIVA0());
                    pstp.setString(11, pto.getTotalTrasladosBaseIVAExento());
                    pstp.setString(12, pto.getMontoTotalPagos());
                    pstp.execute();
                } catch (Exception ex) {
                    log.error("Error al insertar en la tabla cot_pagos_totales, el query es: " + sqlpago, ex);

                }

            }
        }

    }
}
