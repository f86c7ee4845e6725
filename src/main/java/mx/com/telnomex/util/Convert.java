package mx.com.telnomex.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Lee archivos (el PDF de una factura) para guardarlos o imprimirlos.
 */
public class Convert {

    /**
     * Reads the whole file into memory; a missing file throws IOException.
     */
    public byte[] readFileAsBytes(String archivo) throws IOException {
        return Files.readAllBytes(Paths.get(archivo));
    }

    /**
     * El archivo como literal hexadecimal de SQL Server (0x...).
     */
    public String pdfFileToHex(String archivo) throws IOException {
        // An empty file yields just "0x".
        StringBuilder hex = new StringBuilder("0x");
        for (byte b : readFileAsBytes(archivo)) {
            // Two uppercase hex digits per byte; a negative byte prints its unsigned value, e.g.
            // -1 gives FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
