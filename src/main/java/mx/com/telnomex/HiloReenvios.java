/*
 * A background thread that loops forever over each configured "enviosfallidos" folder, rebuilding
 * a BeanCFDI from every .json file it finds there. If the bean's substitution folio is marked with
 * "@", it is swapped for a UUID from cot_registros. The bean is then checked against the database
 * with validaBean and handed to the TelnoMexManager listener, and when the listener's
 * running-process count is at its limit the thread blocks on that bean. A file is deleted once it
 * is rejected or registered, and otherwise it stays for the next pass. setConexion, setListener
 * and at least one addRepositorio call must come before start(), because run() reads conexion,
 * listener and listaRepositorios without null checks.
 */
package mx.com.telnomex;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

import mx.com.telnomex.bean.beanEncabezadoComplemento;
import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HiloReenvios extends Thread {

    private static Logger log = LogManager.getLogger();
    private Properties parametros;
    private Conexion conexion;
    /**
     * Full folder paths built by addRepositorio; the list stays null until the first call, and
     * each pass of run() walks it in insertion order.
     */
    private ArrayList<String> listaRepositorios;
    /**
     * Receives each rebuilt bean, and also supplies the running-process count and the limit that
     * run() compares to decide whether to wait.
     */
    private TelnoMexManager listener;

    public void setListener(TelnoMexManager l) {
        listener = l;
    }

    public HiloReenvios() {
    }

    @Override
    public void run() {
        // The extension test ignores case, so both "a.json" and "A.JSON" are picked up, while
        // "a.json.bak" is not.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File directory, String fileName) {
                return fileName.toLowerCase().endsWith(".json");
            }
        };
        while (true) {
            for (int indice = 0; indice < this.listaRepositorios.size(); indice++) {
                String stringEnviosFallidos = this.listaRepositorios.get(indice);
                File fileEnviosFallidos = new File(stringEnviosFallidos);
                // Creating a missing folder keeps list() from returning null for it on later
                // passes; if mkdirs fails, list() returns null and the folder is skipped.
                if (!fileEnviosFallidos.isDirectory()) {
                    fileEnviosFallidos.mkdirs();
                }
                String listFiles[] = fileEnviosFallidos.list(filter);
                for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                    DocumentoNoTimbrado dnt = new DocumentoNoTimbrado();
                    try {
                        String archivo = stringEnviosFallidos + File.separatorChar + listFiles[i];
                        BeanCFDI requestdejson = dnt.creaObjetoJson(archivo);
                        // obtiene folio de sustitucion de la base de datos, como respaldo
                        String folioSustitucion = requestdejson.getBeanComprobante().getFolioSustitucion();
                        // A folio such as "@COT-15" is looked up as cve_cotizacion "COT-15" (any
                        // quote is doubled so it stays inside the SQL literal); if no row comes
                        // back, the folio keeps its "@" and is only trimmed below.
                        if (folioSustitucion != null
                                && folioSustitucion.contains("@")) {
                            String folioSustitucionTemp = folioSustitucion
                                    .replace("@", "").replace("'", "''");
                            String q = "select uuid from cot_registros where cve_cotizacion = '"
                                    + folioSustitucionTemp + "'";
                            ResultSet cot_registrosUuid = conexion.ejecutarSQL(q);
                            try {
                                if (cot_registrosUuid != null && cot_registrosUuid.next()) {
                                    folioSustitucion = cot_registrosUuid
                                            .getString("uuid");
                                }
                            } finally {
                                // The statement behind the result set is closed in finally, so
                                // each lookup releases it even when next() or getString throws.
                                cot_registrosUuid.getStatement().close();
                            }
                        }
                        // A null folio becomes the empty string, so the bean never carries null
                        // here.
                        requestdejson.getBeanComprobante().setFolioSustitucion(
                                folioSustitucion != null ? folioSustitucion.trim()
                                : "");
                        // Rejected files are deleted at once, so a document that can never pass is
                        // not retried every three minutes.
                        if (!validaBean(requestdejson)) {
                            requestdejson = null;
                            borrarjson(archivo);
                            log.error("no pudo reprocesar el envio fallido:"
                                    + archivo);
                        }
                        // When the listener does not accept the bean, the file is left in place
                        // and picked up again on the next pass.
                        boolean registraNuevoProceso = listener
                                .registraNuevoProceso(requestdejson);
                        if (registraNuevoProceso) {
                            borrarjson(archivo);
                        } else {
                            log.info("en espera de liberar proceso ");
                        }
                        if (requestdejson != null) {
                            // wait() needs the bean's monitor, hence the synchronized block; the
                            // thread then sleeps until other code calls notify or notifyAll on
                            // this same bean object, and an interrupt only logs and moves on to
                            // the next file.
                            synchronized (requestdejson) {
                                if (listener.getProcesosCorriendo() >= listener
                                        .getMAX_PROCESOS_CONCURRENTES()) {
                                    try {
                                        requestdejson.wait();
                                    } catch (InterruptedException ex) {
                                        log.error(ex);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Imposible procesar archivo no enviado al PAC: "
                                + e.getMessage(), e);
                    }
                }
            }
            dormir(3);
        }
    }

    private void dormir(int minutos) {
        try {
            // 3 minutes gives 3 * 60 * 1000 = 180000 ms; an interrupt just cuts the pause short
            // and the outer loop resumes.
            sleep(minutos * 60
                    * 1000//60 segundos * 1000 ms = 1 minuto
            );
        } catch (InterruptedException ex) {
            log.info("InterruptedException: " + ex.getMessage());
        }
    }

    void setPropiedades(Properties parametros) {
        this.parametros = parametros;
    }

    void setConexion(Conexion conexion) {
        this.conexion = conexion;
    }

    void addRepositorio(String property) {
        if (listaRepositorios == null) {
            listaRepositorios = new ArrayList<String>();
        }
        // For example, "/datos" becomes "/datos/enviosfallidos" on a system whose separator is
        // '/'.
        listaRepositorios.add(property + File.separatorChar + "enviosfallidos");
    }

    /**
     * Returns false for a null bean, for a repeated non-cancellation folio, for a cancellation
     * with no valid stored UUID, or for a badly formed receptor RFC. For cancellations it also
     * fills the receptor RFC, total, stamp date, UUID and formato from the database, which changes
     * the bean that the caller then registers.
     */
    private boolean validaBean(BeanCFDI beanCFDI) throws Exception {

        if (beanCFDI == null) {
            return false;
        }
        
        boolean retorno = true;
        int count = 0;
        beanEncabezadoComplemento complemento = (beanEncabezadoComplemento) beanCFDI
                .getBeanComprobante().getBeanDatosComplementarios();
        String folioERP = complemento.getFolioErp();
        // Doubling single quotes keeps the folio inside the SQL string literal; a null folio is
        // concatenated as the text null.
        String folioERPSql = folioERP != null ? folioERP.replace("'", "''") : null;
        String tipoDocumento = complemento.getTipoDocumento();
        String serie = beanCFDI.getBeanComprobante().getSerie();
        String folio = beanCFDI.getBeanComprobante().getFolio();
        int cscEmisor = beanCFDI.getEmpresa().getEmisor().getCsc();
        String kProceso = complemento.getEs();
        String rfcemisor = beanCFDI.getEmpresa().getEmisor().getRfc();
        String apikey = beanCFDI.getEmpresa().getPropiedades().getProperty("licencia.telnomex");
        
        // If the count query fails or returns text that is not a number, count stays 0 and the
        // document is treated as not yet registered.
        try {
                String q = "select count(*) from cot_registros where cve_cotizacion = '" + folioERPSql + "' and cscemisor = " + cscEmisor;
                count = Integer.parseInt(conexion.obtenerDato(q));
        }
        catch (Exception e) {
            log.warn("Error al validar unicidad del documento " + folioERP, e);
        }
        // Cancellations are exempt from the duplicate check because they refer to a row that must
        // already exist.
        if (count > 0 && !tipoDocumento.equalsIgnoreCase("CANCELACION")) {
            log.error("El documento " + serie + " " + folio + " se intenta duplicar");
            retorno = false;
        }
        if (tipoDocumento.equalsIgnoreCase("CANCELACION")) {
            String sqlrr = "select receptorrfc from cot_registros where cve_cotizacion = '" + folioERPSql + "' and cscemisor =" + cscEmisor;
            String rr = conexion.obtenerDato(sqlrr);
            if (rr != null) {
                beanCFDI.getBeanComprobante()
                        .getBeanComprobanteReceptor().setRfc(rr);
            } else {
                log.info("no se puede obtener el rfc del receptor");
            }
            String sqltt = "select total from cot_registros where cve_cotizacion = '" + folioERPSql + "' and cscemisor =" + cscEmisor;
            String tt = conexion.obtenerDato(sqltt);
            if (tt != null) {
                beanCFDI.getBeanComprobante()
                        .setTotal(new BigDecimal(tt));
            } else {
                log.info("no se puede obtener total de la factura");
            }
            String sqlfec = "select fechatimbrado from cot_registros where cve_cotizacion = '" + folioERPSql + "' and cscemisor =" + cscEmisor;
            String fec = conexion.obtenerDato(sqlfec);
            if (fec != null) {
                beanCFDI.setFechaTimbrado(fec);
            } else {
                log.info("La Fecha de timbrado de la cancelación está vacía");
            }
            String q = "select UUID from cot_registros where cve_cotizacion = '" + folioERPSql + "' and cscemisor =" + cscEmisor;
            String obtenerDato = conexion.obtenerDato(q);
            // A missing UUID becomes " ", which cannot match the pattern below, so the lookup
            // falls into the rejection branch.
            if (obtenerDato == null) {
                obtenerDato = " ";
            }
            // The UUID must be 8-4-4-4-12 hexadecimal digits;
            // "0a1b2c3d-0000-4abc-8def-0123456789ab" passes, while the same value without its
            // dashes does not.
            if (Pattern.matches("^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$",
                    obtenerDato)) {
                beanCFDI.setUUID(obtenerDato);
                

                // formato is keyed by the folio alone, without the emisor filter used in the
                // cot_registros queries above.
                q = "select formato from cotizaciones where cve_cotizacion = '" + folioERPSql + "'";
                obtenerDato = conexion.obtenerDato(q);
                
                complemento.setFormato(obtenerDato);
            } else {
                beanCFDI.setUUID("");
                log.error("No se encontró el UUID del documento " + serie + " " + folio + " y no se podrá enviar petición de cancelación");
                retorno = false;

            }
        } else {
            String rfc = beanCFDI.getBeanComprobante()
                    .getBeanComprobanteReceptor().getRfc();
            // The receptor RFC needs 3 or 4 letters (Ñ and & allowed), 6 digits and 3
            // alphanumerics; "ABC010203XY9" (12 characters) and "ABCD010203XY9" (13) pass, while
            // "AB010203XY9" fails.
            if (rfc == null || !Pattern.matches("^[A-Za-zÑñ&]{3,4}[0-9]{6}[A-Za-z0-9Ññ]{3}$", rfc)) {
                log.error("El RFC " + rfc + " es incorrecto");
                retorno = false;
            }
                
            
        }
        return retorno;
    }

    private void borrarjson(String archivo) {
        File ajson = new File(archivo);
        // One attempt: a file that cannot be deleted stays and is seen again on the next pass.
        boolean exito = ajson.delete();
        if (exito) {
            log.info("Elimina archivo json:" + archivo);
        }//para borrar jsons que ya se procesaron
    }
}
