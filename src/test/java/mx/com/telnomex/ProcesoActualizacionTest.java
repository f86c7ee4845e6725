/*
 * Checks that ProcesoActualizacion fills cot_registros.date from fecha only for rows that lack it
 * and have a usable fecha.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;
import mx.com.telnomex.datos.Conexion;
import org.junit.Test;

/** J10: el proceso llena cot_registros.date desde fecha. */
public class ProcesoActualizacionTest {

    @Test
    public void llenaLaFechaDeLosRegistrosQueNoLaTienen() throws Exception {
        Entorno entorno = new Entorno();
        entorno.ejecutar("insert into cot_registros (serie, folio, fecha) values ('A', '1', '2024-01-01T10:00:00')");
        entorno.ejecutar("insert into cot_registros (serie, folio, fecha, date) values ('A', '2', '2024-01-01T10:00:00', 5)");
        // An empty fecha gives nothing to derive a date from.
        entorno.ejecutar("insert into cot_registros (serie, folio, fecha) values ('A', '3', '')");
        Conexion conexion = new Conexion("localhost", "e3000", "sa", Entorno.PASS, Conexion.SQLSERVER);
        conexion.conectar();

        ProcesoActualizacion proceso = new ProcesoActualizacion(new Properties(), conexion);
        proceso.start();
        // Waits at most 30 s for the single pass before checking.
        proceso.join(30000);

        // Folio 1 gets a value computed from its fecha, folio 2 keeps its preset 5, and folio 3
        // stays null.
        assertEquals("1704085200000", entorno.dato("select date from cot_registros where folio = '1'"));
        assertEquals("5", entorno.dato("select date from cot_registros where folio = '2'"));
        assertNull(entorno.dato("select date from cot_registros where folio = '3'"));
    }
}
