/*
 * Returns the MD5 digest of a text's UTF-8 bytes as 32 lowercase hex characters.
 */
package mx.com.telnomex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Huella MD5 en hexadecimal de un texto.
 */
public class MD5 {

    public static String getMD5(String texto) {
        try {
            byte[] huella = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : huella) {
                // %02x keeps leading zeros, so a byte 0x0A gives "0a" and each of the 16 digest
                // bytes yields exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
