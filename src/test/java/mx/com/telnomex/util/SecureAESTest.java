package mx.com.telnomex.util;

import org.junit.Test;

/** El descifrado con su IV lo prueba RegistroTest a través de SqlPasswordRegistryManager. */
public class SecureAESTest {

    @Test(expected = Exception.class)
    public void conOtroIVNoSeDescifra() throws Exception {
        SecureAES.EncryptionResult cifrado = SecureAES.encrypt("secreto");
        // Decrypting with the IV of a different encryption must throw.
        SecureAES.decrypt(cifrado.encryptedPassword, SecureAES.encrypt("otro").ivPass);
    }
}
