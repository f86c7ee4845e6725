package mx.com.telnomex.util;

import java.util.Base64;

/**
 * Codifica y decodifica Base64 (plantillas e imagenes guardadas en la BD).
 */
public class Base64Coder {

    /**
     * Standard alphabet with padding, on one line with no breaks; 3 bytes give 4 chars.
     */
    public static char[] encode(byte[] datos) {
        return Base64.getEncoder().encodeToString(datos).toCharArray();
    }

    public static byte[] decode(String texto) {
        // Strict decoder: line breaks or any character outside the alphabet throw
        // IllegalArgumentException. Use decodeLines for wrapped text.
        return Base64.getDecoder().decode(texto);
    }

    /**
     * Decodifica un texto partido en lineas.
     */
    public static byte[] decodeLines(String texto) {
        // The MIME decoder skips line breaks and other characters outside the alphabet instead of
        // failing.
        return Base64.getMimeDecoder().decode(texto);
    }
}
