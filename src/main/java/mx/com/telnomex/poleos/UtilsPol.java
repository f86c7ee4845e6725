/*
 * Reads columns by label from the row a JDBC ResultSet cursor already points at, and turns them
 * into trimmed strings, two-decimal BigDecimals or doubles. SQL NULL becomes an empty string or
 * zero, and a failed read is logged rather than thrown. Separate helpers parse amount text to a
 * minimum or fixed scale and multiply a base by a rate.
 */
package mx.com.telnomex.poleos;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UtilsPol {

    private static final Logger log = LogManager.getLogger();
    
    public UtilsPol() {

    }

    /**
     * Returns the trimmed text, or an empty string for both SQL NULL and a failed read, so callers
     * cannot tell those two cases apart.
     */
    public String limpiar(String dato, ResultSet registros) {
        try {

            String valor = registros.getString(dato);

            if (valor == null) {
                return "";
            }

            return valor.trim();

        } catch (SQLException ex) {
            log.error("Error al leer el dato: " + dato + " -> " + ex.getMessage(), ex);
            return "";
        }
        
    }

    public BigDecimal limpiarBigDecimal(String dato, ResultSet registros) {
        try {

            String valorStr = registros.getString(dato);

            // Validar que el valor no sea nulo o vacío
            if (valorStr == null || valorStr.trim().isEmpty()) {
                // Blank text and SQL NULL both become 0.00. Non-numeric text is not caught here,
                // so its NumberFormatException reaches the caller.
                return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
            }

            // Convertir el String a BigDecimal, redondear a 2 decimales y retornar
            return new BigDecimal(valorStr.trim()).setScale(2, RoundingMode.HALF_UP);

        } catch (SQLException ex) {
            log.error("Error al leer el dato: " + dato + " -> " + ex.getMessage(), ex);
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }

    public double limpiarDouble(String dato, ResultSet registros) {
        try {

            double valor = registros.getDouble(dato);

            // getDouble alone cannot tell NULL from a stored zero, so wasNull must be checked
            // right after it and before any other column is read.
            if (!registros.wasNull()) {
                return valor;
            } else {
                return 0.0;
            }

        } catch (SQLException ex) {
            log.error("Error al leer el dato: " + dato + " -> " + ex.getMessage(), ex);
            return 0.0;
        }

    }

    public BigDecimal getDecimalReal(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                // Only raises the scale and never rounds: "5" becomes 5.00, while "1.2345" keeps
                // its four decimals. Unparsable text prints the value and yields null.
                if (bigDecimal.scale() >= 2) {
                    return bigDecimal;
                } else {
                    return bigDecimal.setScale(2);
                }
            } catch (Exception ex) {
                System.out.println("Importe con error:\"" + value + "\"");
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public BigDecimal getDecimalReal(String value, int dec) {

        if (value != null && !value.isEmpty()) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                // Rounds half up to dec places, so "2.675" with dec 2 gives 2.68.
                return bigDecimal.setScale(dec, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                System.out.println("Importe con error:\"" + value + "\"");
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public String getValue(String valor) {
        return valor;
    }

    public BigDecimal getCalculo(String base, String tasa) {
        BigDecimal Bbase = new BigDecimal(base);
        BigDecimal Btasa = new BigDecimal(tasa);
        // The product's scale is the sum of both scales, so "100.00" times "0.16" gives 16.0000.
        // Unparsable input throws NumberFormatException to the caller.
        BigDecimal Bimporte = Bbase.multiply(Btasa);

        return Bimporte;
    }

}
