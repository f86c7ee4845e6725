/*
 * Writes a payment complement into SQL tables with prepared statements on the connection held by a
 * Conexion. Insertador must set that Conexion first, and its connection must already be open,
 * since nothing here calls conectar. insetIntoCotPagos writes one cot_pagos row, then a
 * cot_pagos_doctorelacionados row per related document and a conn_pagos_impuestos row per tax of
 * each document, all tagged with the same folioerp. insetIntoCotPagosTotales writes one
 * conn_pagos_totales row. Nothing here commits, so each row persists on its own only while the
 * connection is in auto-commit mode.
 */
package mx.com.telnomex.datos;

import java.sql.PreparedStatement;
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

public class InsertadorPagos {
    private static Logger log = LogManager.getLogger();
    /**
     * Set only by Insertador. If it is null, every prepareStatement call throws
     * NullPointerException inside its try, where it is logged like a database error.
     */
    private Conexion conexion;

    /**
     * An ordinary setter despite its constructor-like name; it must run before either insert
     * method.
     */
    public void Insertador(Conexion cone) {
        conexion = cone;
    }
       /**
        * Single-payment variant that reads getComplemtoPago. Each insert has its own try, so a
        * failed row is logged and the remaining rows are still attempted, with no rollback; only a
        * failed payment row also skips its related documents and taxes.
        */
       public void insetIntoCotPagos(BeanCFDI request) {
        String sqlpago="", sqlre="",sqlrimp="";
        beanEncabezadoComplemento beanDatosComplementarios;
        /*Pagos*/
        BeanComplementoPago beanComppagos=null;
        beanComppagos = request.getComplemtoPago();
        // Read before the null check and outside any try, so a missing comprobante or a header of
        // another type throws to the caller instead of being logged.
        beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        // Without a payment complement the method writes nothing and logs nothing.
        if (beanComppagos != null) {
                sqlpago="insert into cot_pagos (fechapago, formadepagop, Monedap, tipocambiop, monto" +
                        ", numoperacion, rfcemisorctaord, nombancoordext, ctaordenante, rfcemisorctaben" +
                        ", ctabeneficiario, tipocadpago, certpago, cadpago, sellopago, folioerp) " 
                        + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Every value, dates and amounts included, is bound as a String, and the driver
                // and database convert it to the column types.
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
                    pstp.setString(16,beanDatosComplementarios.getFolioErp());
                    // Nothing checks for an existing folioerp, so calling the method twice for the
                    // same request inserts the payment and all its children again.
                    pstp.execute();                
                } catch (Exception ex) {
                    log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlpago, ex);
                    // Without the payment row its related documents and taxes are not written.
                    return;
                }
               
                // Only the tax list is null-checked, so this list must not be null; a null list
                // throws to the caller after the payment row is already written.
                ArrayList<BeanComplementoPagoRelacionados> complementoPagoRelacionados=beanComppagos.getComplementoPagoRelacionados();
                Iterator<BeanComplementoPagoRelacionados> iterator=complementoPagoRelacionados.iterator();
                while(iterator.hasNext())
                {
                    BeanComplementoPagoRelacionados parrel=iterator.next();
                    // Runs only after the cot_pagos insert succeeded. Child rows share only
                    // folioerp with the payment, not a generated key.
                    sqlre = "insert into cot_pagos_doctorelacionados(iddocumento,serie, folio, monedadr, tipocambiodr, metododepagodr, numparcialidad, impsaldoant, imppagado, impsaldoinsoluto, folioerp,ObjetoImp) values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pst = conexion.con.prepareStatement(sqlre)) {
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
                        
                    }
                    catch(Exception ex)
                    {
                         // A failed document insert does not stop the loop, and that document's
                         // tax rows below are still attempted.
                         log.error("Error al insertar en la tabla cot_pagos_relacionados, el query es: " + sqlre, ex);
                         
                    }
                    ArrayList<BeanComplementoPagoDocRelImpuesto> pdrimp=parrel.getImpuestosDR();
                    if(pdrimp!=null)
                    {
                        Iterator<BeanComplementoPagoDocRelImpuesto> itpi=pdrimp.iterator();
                        // Tax rows are independent of each other: a failure is logged and the next
                        // tax is tried.
                        while(itpi.hasNext())
                        {
                            BeanComplementoPagoDocRelImpuesto paimp=itpi.next();
                        
                            sqlrimp="insert into conn_pagos_impuestos(conn_pagos_id,conn_pagos_doctorelacionados_id,folioErp,Tipo,Base,Impuesto,TipoFactor,TasaOCuota,Importe) values (?,?,?,?,?,?,?,?,?)";
                            try (PreparedStatement pst = conexion.con.prepareStatement(sqlrimp))
                                    {
                                        // Both ids are taken from the bean as given, not from keys
                                        // generated by the inserts above.
                                        pst.setString(1,paimp.getConn_pagos_id());
                                        pst.setString(2,paimp.getConn_pagos_doctorelacionados_id());
                                        pst.setString(3,beanDatosComplementarios.getFolioErp());
                                        pst.setString(4,paimp.getTipo());//Todos
                                        pst.setString(5,paimp.getBaseDR());//Traslados
                                        pst.setString(6,paimp.getImpuestoDR());//Traslados
                                        pst.setString(7,paimp.getTipoFactorDR());//Traslados
                                        pst.setString(8,paimp.getTasaOCuotaDR());//Traslados
                                        pst.setString(9,paimp.getImporteDR());//Traslados
                                        pst.execute();
                                    }
                                    catch(Exception ex)
                                    {
                                         log.error("Error al insertar en la tabla cot_pagos_impuestos, el query es: " + sqlrimp, ex);
                                    }

                        }    
                    }
                }
                
                
                 
        }

    }
    public void insetIntoCotPagosTotales(BeanCFDI request)
    {
        String sqlpago="";
        BeanComplementoPagosTotales pto;
        // Evaluated even when no totals are written, so a missing comprobante or a header of
        // another type throws to the caller here.
        beanEncabezadoComplemento beanDatosComplementarios = (beanEncabezadoComplemento) request.getBeanComprobante().getBeanDatosComplementarios();
        if(request.getComplementoPagos20()!=null)
        {
            // Totals come from getComplementoPagos20(), not from getComplemtoPago(); without that
            // complement or its totals nothing is written or logged.
            pto=request.getComplementoPagos20().getPTotales();
            if(pto!=null)
            {
                // Twelve parameters: folioErp first, then the eleven totals in the order of the
                // getters below.
                sqlpago="insert into conn_pagos_totales (folioErp,TotalRetencionesIVA,TotalRetencionesISR,TotalRetencionesIEPS,TotalTrasladosBaseIVA16,TotalTrasladosImpuestoIVA16,"
                        +"TotalTrasladosBaseIVA8,TotalTrasladosImpuestoIVA8,TotalTrasladosBaseIVA0,TotalTrasladosImpuestoIVA0,TotalTrasladosBaseIVAExento,MontoTotalPagos"
                        + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
                try (PreparedStatement pstp = conexion.con.prepareStatement(sqlpago))
                {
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
