/*
 * Checks how the SQL password is stored in the registry: a plain value is read back plainly,
 * stored encrypted with an IV, and still opens the pool. An encrypted value without an IV is
 * rejected. A new Entorno before each test gives every test its own registry.
 */
package mx.com.telnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import mx.com.telnomex.datos.DataBaseParameters;
import mx.com.telnomex.datos.PoolConnection;
import org.junit.Before;
import org.junit.Test;

/** J16 util/NewMain y la regla del password de SQL en el registro stand-in. */
public class RegistroTest {

    private Entorno entorno;

    @Before
    public void preparar() throws Exception {
        entorno = new Entorno();
    }

    @Test
    public void utilNewMainLeeEscribeYVuelveALeer() throws Exception {
        String salida = ProgramasTest.salidaDe(() -> mx.com.telnomex.util.NewMain.main(new String[0]));

        // The program prints the password twice, once per line.
        assertEquals(Entorno.PASS + System.lineSeparator() + Entorno.PASS, salida);
        assertEquals(Entorno.PASS, entorno.registro().getProperty("SQL_PASS"));
    }

    @Test
    public void elPasswordEnClaroSeGuardaCifradoYElPoolConectaConElClaro() throws Exception {
        // The first read of a plain password returns it and stores it encrypted together with
        // IV_PASS.
        assertEquals(Entorno.PASS, SqlPasswordRegistryManager.getSqlPassword());
        Properties registro = entorno.registro();
        assertTrue(registro.getProperty("SQL_PASS").startsWith("AES2:"));
        assertNotNull(registro.getProperty("IV_PASS"));

        assertEquals(Entorno.PASS, SqlPasswordRegistryManager.getSqlPassword());
        // A second read returns the same password and leaves the stored encrypted text unchanged.
        assertEquals(registro.getProperty("SQL_PASS"), entorno.registro().getProperty("SQL_PASS"));

        // The pool gets the decrypted password and must reach the example database.
        assertEquals(Entorno.PASS, DataBaseParameters.getInstance().getPassSQL());
        try (Connection con = PoolConnection.getInstance().getConnection();
                ResultSet rs = con.createStatement().executeQuery("select rfc from emisores")) {
            assertTrue(rs.next());
            assertEquals("AAA010101AAA", rs.getString(1));
        }
    }

    @Test(expected = Exception.class)
    public void unPasswordCifradoSinIVNoSeUsa() throws Exception {
        Properties registro = entorno.registro();
        // The prefix claims encryption but no IV_PASS exists, so reading must throw.
        registro.setProperty("SQL_PASS", "AES2:" + Entorno.PASS);
        entorno.guardarRegistro(registro);
        SqlPasswordRegistryManager.getSqlPassword();
    }
}
