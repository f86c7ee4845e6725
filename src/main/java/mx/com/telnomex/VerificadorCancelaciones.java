/*
 * Runs as a background thread that checks pending cancellations in repeated passes. Each pass
 * connects and selects every cot_registros row with cancelado 'E', joined to its cotizaciones row
 * to get the PDF format. For each row it gets a SAT status code, or assumes a cancelled status in
 * the DUMMY environment, and writes the matching cancelado/estado flags. A cancelled document also
 * has its PDF regenerated. The pass then disconnects and waits a minute, and detener ends the
 * loop.
 */
package mx.com.telnomex;

import java.sql.ResultSet;
import java.util.Properties;

import mx.com.edifact.merida.consultacfdi.CancelacionCFDI;
import mx.com.telnomex.bean.BeanFormatoPDF;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BEmpresa;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lee las cancelaciones pendientes en la base de datos y ejecuta las consultas para verificar el estatus
 * de las mismas con el SAT. Según el estatus obtenido actualiza el registro y su status en la
 * base de datos.
 *
 */
public class VerificadorCancelaciones extends Thread {

    /**
     * This flag is volatile so that a call to detener from another thread is seen by the loop test
     * at 239. That test runs only at the top of the loop, so stopping takes effect after the
     * current pass and its wait.
     */
    private volatile boolean ejecutar = true;
    private Properties parametros;
    private ArregloEmpresas empresas;

    private static Logger log = LogManager.getLogger();

    /**
     * Inicializar
     *
     * @param parametros
     * @param empresas
     */
    public VerificadorCancelaciones(Properties parametros, ArregloEmpresas empresas) {
        this.parametros = parametros;
        this.empresas = empresas;
    }

    public void run() {
        // A single Conexion object is reused across all passes: it is connected at the start of
        // each pass and disconnected in the finally block.
        Conexion conexion = new Conexion(parametros.getProperty("servidorSQL"), parametros.getProperty("bdSQL"), parametros.getProperty("usuarioSQL"), parametros.getProperty("passSQL"), Conexion.SQLSERVER);
        while (ejecutar) {
            try {
                conexion.conectar();
                ResultSet rst = conexion.ejecutarSQL("SELECT cr.cve_cotizacion, cr.emisorrfc, cr.receptorrfc, cr.total, cr.uuid, cr.cscemisor, cr.serie, cr.folio, cr.version, cr.fechatimbrado, c.formato " +
                        "FROM cot_registros as cr " +
                        "INNER JOIN cotizaciones as c ON cr.cve_cotizacion = c.cve_cotizacion " +
                        "WHERE cancelado = 'E'"); // buscamos los IDs que tengan el status E y los reprocesamos
                // A null result set skips straight to disconnecting and waiting.
                if (rst != null) {
                    while (rst.next()) {
                        // leemos los datos de la transaccion
                        String emisorrfc = rst.getString("emisorrfc");
                        String receptorrfc = rst.getString("receptorrfc");
                        String total = rst.getString("total");
                        String uuid = rst.getString("uuid");
                        String folioErp = rst.getString("cve_cotizacion");
                        int cscemisor = rst.getInt("cscemisor");
                        String serie = rst.getString("serie");
                        String folio = rst.getString("folio");
                        String version = rst.getString("version");
                        String formato = rst.getString("formato");
                        String fechaTimbrado = rst.getString("fechatimbrado");

                        // obtenemos el ambiente
                        BEmpresa empresa = this.empresas.getEmpresaPorCSC(cscemisor);
                        // Any value other than exactly "PRODUCCION" selects DUMMY. For example,
                        // "timbrado.ambiente" set to "PRUEBAS" gives DUMMY, and that row is marked
                        // cancelled without querying SAT.
                        CancelacionCFDI.Ambiente ambiente = empresa.getPropiedades().getProperty("timbrado.ambiente").equals("PRODUCCION") ? CancelacionCFDI.Ambiente.PRODUCCION : CancelacionCFDI.Ambiente.DUMMY;
                        // A "calidad" value of "true" (case-sensitive) overrides both cases with
                        // PRUEBAS, so even companies that would be DUMMY get a real status query.
                        if (parametros.getProperty("calidad").equals("true")) {
                            ambiente = CancelacionCFDI.Ambiente.PRUEBAS; // si el parametro calidad = true entonces lo enviamos a pruebas
                            log.info("Ambiente de consulta SAT: " + ambiente);
                        }

                        CancelacionCFDI cancelacionCfdi = new CancelacionCFDI(ambiente);
                        // In DUMMY the web service is never called, and the result is fixed to the
                        // cancelled code.
                        String estatus = (ambiente == CancelacionCFDI.Ambiente.DUMMY) ? "C201" : cancelacionCfdi.consultarEstatus(emisorrfc, receptorrfc, total, uuid);
                        String mensaje = "";
                        if (estatus != null) {
                            // Only C201, C202, C200 and C205 change the row. Any other non-null
                            // code leaves it in 'E', so it is queried again on the next pass.
                            if (estatus.equals("C201")) { // cancelado
                                // The bean carries what DibujarPdf needs to redraw the document,
                                // and it is built only for confirmed cancellations.
                                BeanFormatoPDF beanPdf = new BeanFormatoPDF();
                                beanPdf.setCscEmisor(String.valueOf(cscemisor));
                                beanPdf.setFechaTimbrado(fechaTimbrado);
                                beanPdf.setFolio(folio);
                                beanPdf.setFolioErp(folioErp);
                                beanPdf.setFormato(formato);
                                beanPdf.setPropiedades(parametros);
                                beanPdf.setRfcEmisor(emisorrfc);
                                beanPdf.setSerie(serie);
                                beanPdf.setUuid(uuid);
                                beanPdf.setVersion(version);
                                mensaje = "UUID " + uuid + " cancelado correctamente";
                                try {
                                    // The database update and the PDF regeneration each have their
                                    // own try. A failure in one still lets the other run, and the
                                    // loop moves on to the next row.
                                    conexion.ejecutar("update cot_registros set cancelado = 'A', estado='0' where uuid = '" + uuid + "'");
                                } catch (Exception e) {
                                    log.warn("El UUID " + uuid + " se canceló pero no se pudo actualizar la base de datos: " + e.getMessage(), e);
                                }
                                try {
                                    // regenerar el PDF del documento cancelado
                                    DibujarPdf dibujarPdf = new DibujarPdf();
                                    dibujarPdf.creaArchivoPDF(beanPdf);
                                } catch (Exception e) {
                                    log.warn("Error al modificar el archivo PDF del documento cancelado: " + e.getMessage(), e);
                                }
                            } else if (estatus.equals("C202")) { // en proceso de cancelación
                                mensaje = "UUID " + uuid + " en proceso de cancelación ";
                                try {
                                    // Writing 'E' again keeps the row selected, so it is checked
                                    // on every pass until SAT reports a final status.
                                    conexion.ejecutar("update cot_registros set cancelado = 'E', estado='0' where uuid = '" + uuid + "'");
                                } catch (Exception e) {
                                    log.warn("El UUID " + uuid + " está en proceso de cancelación pero no se pudo actualizar la base de datos: " + e.getMessage(), e);
                                }
                            } else if (estatus.equals("C200")) { // vigente
                                mensaje = "UUID " + uuid + " vigente ";
                                try {
                                    // A C200 status means the document is still valid, so it gets
                                    // 'R' and is the only case that sets estado to '1'.
                                    conexion.ejecutar("update cot_registros set cancelado = 'R', estado='1' where uuid = '" + uuid + "'");
                                } catch (Exception e) {
                                    log.warn("El UUID " + uuid + " está vigente pero no se pudo actualizar la base de datos: " + e.getMessage(), e);
                                }
                            } else if (estatus.equals("C205")) { // no cancelable
                                mensaje = "UUID " + uuid + " no cancelable ";
                                try {
                                    // 'X' takes the row out of the 'E' selection, so a
                                    // non-cancellable document is not queried again.
                                    conexion.ejecutar("update cot_registros set cancelado = 'X', estado='0' where uuid = '" + uuid + "'");
                                } catch (Exception e) {
                                    log.warn("El UUID " + uuid + " está vigente pero no se pudo actualizar la base de datos: " + e.getMessage(), e);
                                }
                            }
                        } else {
                            // A null status keeps the record in E; the message is logged.
                            mensaje = "Error al procesar el UUID " + uuid + ": " + cancelacionCfdi.getError();
                            // The row is left unchanged, and the service's error text is logged so
                            // the reason for the failed query shows up.
                            log.error(mensaje);
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception here abandons the remaining rows of this pass. Those rows still
                // have 'E', so the next pass picks them up.
                log.error("Se presentó un error al procesar las cancelaciones pendientes.", ex);
            } finally {
                // Disconnects first, then waits one minute between passes, also after an error.
                try {
                    // Disconnecting is attempted only when a connection object exists.
                    if (conexion.con != null) {
                        conexion.desconectar();
                    }
                } catch (Exception ex) {
                    log.error("Se presentó un error al desconectar de la base de datos.", ex);
                }
                // The wait comes after disconnecting, so no connection is held open during the
                // idle minute.
                sleep(1); // esperar un minuto (primero desconectar y despues esperar)
            }
        }
    }

    /**
     * Detiene este hilo
     */
    public void detener() {
        // The current pass is not interrupted; the loop only ends once it finishes and its wait is
        // over.
        ejecutar = false;
    }

    // esperar
    private void sleep(int minutes) {
        try {
            // For one minute this gives 1 × 60 × 1000 = 60,000 ms. An interruption ends the wait
            // early without being reported, and the loop goes on while ejecutar is still true.
            Thread.sleep(minutes * 60 * 1000);
        } catch (InterruptedException ex) {

        }
    }
}
