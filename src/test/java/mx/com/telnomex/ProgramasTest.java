/*
 * Captures what the small programs print and compares it with fixed values.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** J16: los programas pequeños imprimen su resultado. */
public class ProgramasTest {

    /**
     * Swaps System.out for a buffer while the program runs and restores it in finally, even if the
     * program throws; surrounding whitespace is trimmed.
     */
    static String salidaDe(Runnable programa) {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            programa.run();
        } finally {
            System.setOut(original);
        }
        return salida.toString().trim();
    }

    @Test
    public void newMainImprimeLaFechaLeida() {
        assertEquals("2023-08-23T17:40:59", salidaDe(() -> NewMain.main(new String[0])));
        // A 12 a.m. time is read as hour 00.
        assertEquals("2023-08-23T00:10:00", NewMain.getDateAtio("23/08/2023 12:10:00 a. m.").toString());
    }

    @Test
    public void pconsumoImprimeElImporteRedondeado() {
        assertEquals("12.93", salidaDe(() -> {
            try {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                Pconsumo.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }
}
