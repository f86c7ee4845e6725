/*
 * Encrypts and decrypts a password with AES-GCM under a key derived from a fixed phrase. encrypt
 * draws a fresh IV and returns the prefixed Base64 ciphertext and the Base64 IV as separate
 * values, and decrypt needs both to recover the text.
 */
package mx.com.telnomex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra el password de SQL que se guarda en el registro: "AES2:" + Base64, con un IV aleatorio
 * que se guarda aparte (IV_PASS).
 */
public class SecureAES {

    private static final String PREFIJO = "AES2:";
    private static final String ALGORITMO = "AES/GCM/NoPadding";
    private static final String FRASE = "TelnoMex\\E3000\\SQL_PASS";

    public static class EncryptionResult {
        public String encryptedPassword;
        public String ivPass;
    }

    public static EncryptionResult encrypt(String password) throws Exception {
        // A new random 12-byte IV per call means encrypting the same password twice gives
        // different ciphertexts, so the IV must be stored with each result.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.ENCRYPT_MODE, llave(), new GCMParameterSpec(128, iv));
        EncryptionResult resultado = new EncryptionResult();
        resultado.encryptedPassword = PREFIJO + Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        resultado.ivPass = Base64.getEncoder().encodeToString(iv);
        return resultado;
    }

    public static String decrypt(String cifrado, String ivPass) throws Exception {
        // The prefix is optional on input, so a value without it is decoded as it stands.
        if (cifrado.startsWith(PREFIJO)) {
            cifrado = cifrado.substring(PREFIJO.length());
        }
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.DECRYPT_MODE, llave(), new GCMParameterSpec(128, Base64.getDecoder().decode(ivPass)));
        // A wrong IV, a changed ciphertext or a mismatched key fails the 128-bit tag check, and
        // doFinal then throws instead of returning text.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cifrado)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec llave() throws Exception {
        byte[] llave = MessageDigest.getInstance("SHA-256").digest(FRASE.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 hash bytes are used, which gives an AES-128 key that is
        // identical on every call.
        return new SecretKeySpec(llave, 0, 16, "AES");
    }
}
