package mx.com.telnomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecureAESTest {

    @Test
    public void loCifradoSeDescifraConSuIV() throws Exception {
        SecureAES.EncryptionResult cifrado = SecureAES.encrypt("contraseña SQL");
        assertTrue(cifrado.encryptedPassword.startsWith("AES2:"));
        assertEquals("contraseña SQL", SecureAES.decrypt(cifrado.encryptedPassword, cifrado.ivPass));
        assertNotEquals(cifrado.ivPass, SecureAES.encrypt("contraseña SQL").ivPass);
    }

    @Test(expected = Exception.class)
    public void conOtroIVNoSeDescifra() throws Exception {
        SecureAES.EncryptionResult cifrado = SecureAES.encrypt("secreto");
        SecureAES.decrypt(cifrado.encryptedPassword, SecureAES.encrypt("otro").ivPass);
    }
}
