/*
 * Loads the local tax lines of one ERP folio from conn_impuestos_locales and attaches them to a
 * complement bean that the caller passes in. Each result row becomes its own
 * BeanComplementoImpuestosLocalesRT.
 */
package mx.com.telnomex.poleos;

import java.sql.ResultSet;
import java.util.ArrayList;

import mx.com.telnomex.datos.Conexion;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocales;
import mx.com.telnomex.kernel.bean.BeanComplementoImpuestosLocalesRT;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PoleoImpuestosLocales {

    private static Logger log = LogManager.getLogger();
    private final Conexion conexion;
    private final UtilsPol Utp = new UtilsPol();

    public PoleoImpuestosLocales(Conexion conexion) {

        this.conexion = conexion;

    }

    /**
     * Runs a single query through the shared Conexion. When no rows match, the bean still receives
     * an empty list, which replaces any list it held before. A null folio becomes the text "null"
     * through String.valueOf.
     */
    public BeanComplementoImpuestosLocales generarImpuestosLocales(String folioerp, BeanComplementoImpuestosLocales beanImpLocal) throws Exception {

        // Las comillas simples se duplican para no romper la consulta
        String sql = "SELECT folioerp, nombre, tipo, impuesto, tasa, importe FROM conn_impuestos_locales where folioErp='" + String.valueOf(folioerp).replace("'", "''") + "'";
        ResultSet toImpLocal = conexion.ejecutarSQL(sql);
        ArrayList<BeanComplementoImpuestosLocalesRT> impuTipoArray = new ArrayList<>();
        while (toImpLocal.next()) {
            BeanComplementoImpuestosLocalesRT impuTipo = new BeanComplementoImpuestosLocalesRT();

            // Each column is copied only when it is not SQL NULL, so a NULL column leaves that
            // field of the row bean unset. The tasa and importe columns go through
            // limpiarBigDecimal, and the others go through limpiar.
            if (toImpLocal.getString("folioerp") != null) {
                impuTipo.setFolioerp(Utp.limpiar("folioerp", toImpLocal));
            }
            if (toImpLocal.getString("tipo") != null) {
                impuTipo.setTipo(Utp.limpiar("tipo", toImpLocal));
            }
            if (toImpLocal.getString("nombre") != null) {
                impuTipo.setNombre(Utp.limpiar("nombre", toImpLocal));
            }
            if (toImpLocal.getString("impuesto") != null) {
                impuTipo.setImpuesto(Utp.limpiar("impuesto", toImpLocal));
            }
            if (toImpLocal.getString("tasa") != null) {
                impuTipo.setTasa(Utp.limpiarBigDecimal("tasa", toImpLocal));
            }
            if (toImpLocal.getString("importe") != null) {
                impuTipo.setImporte(Utp.limpiarBigDecimal("importe", toImpLocal));
            }

            impuTipoArray.add(impuTipo);
        }
        // The caller's bean is changed in place, and the returned value is that same object.
        beanImpLocal.setComplementoImpLocalRT(impuTipoArray);
        return beanImpLocal;
    }

}
