/*
 * Reads the SQL Server password from the SQL_PASS value under the local machine registry key. A
 * value prefixed "AES2:" is decrypted with the IV stored in IV_PASS. A plain value is encrypted,
 * and the method tries to write the encrypted text and its IV back. Either way the caller receives
 * the plain-text password.
 */
package mx.com.telnomex;

import mx.com.telnomex.datos.WindowsRegistry;
import mx.com.telnomex.util.SecureAES;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlPasswordRegistryManager {

    // Ruta del Registry de Windows
    private static final String REG_PATH = "SOFTWARE\\TelnoMex\\E3000";

    // Claves en el Registry
    private static final String KEY_SQL = "SQL_PASS";
    private static final String KEY_IV = "IV_PASS";

    private static final Logger log = LogManager.getLogger();

    /**
     * Devuelve el password de SQL (descifrado).
     * Si está en claro intenta guardarlo cifrado
     */

    public static String getSqlPassword() throws Exception {

        String passSQL = WindowsRegistry.getKeySz(
                WindowsRegistry.HKEY_LOCAL_MACHINE,
                REG_PATH,
                KEY_SQL);
        // An empty or whitespace-only value counts as missing, so callers never get a blank
        // password back.
        if (passSQL == null || passSQL.trim().isEmpty()) {
            throw new Exception("No existe SQL_PASS en el Registry");
        }

        /*
         * Caso 1: Ya está cifrado
         */
        if (passSQL.startsWith("AES2:")) {

            String ivPass = WindowsRegistry.getKeySz(
                    WindowsRegistry.HKEY_LOCAL_MACHINE,
                    REG_PATH,
                    KEY_IV);

            if (ivPass == null || ivPass.trim().isEmpty()) {
                throw new Exception("SQL_PASS está cifrado pero no existe IV_PASS");
            }

            // The whole stored string, "AES2:" prefix included, is passed to decrypt together with
            // its IV.
            return SecureAES.decrypt(passSQL, ivPass);
        }

        /*
         * Caso 2: Password en claro
         */

        SecureAES.EncryptionResult enc = SecureAES.encrypt(passSQL);

        try {

            // A failed write is only logged, so the caller still gets a usable password; the value
            // then stays plain and the next call tries to encrypt it again.
            WindowsRegistry.setKeySz2(KEY_SQL, enc.encryptedPassword);
            WindowsRegistry.setKeySz2(KEY_IV, enc.ivPass);

        } catch (Exception e) {

            log.warn("No se pudo cifrar SQL_PASS en el registry (requiere permisos de administrador)");

        }

        // retornar el password original
        return passSQL;
    }

}
