package mx.com.telnomex.kernel;

/**
 * Guarda y lee la licencia de cada emisor (emisores.l3000).
 */
public interface InterfaceLicencia {

    void InsertLicencia(String licencia, String rfc);

    /**
     * The result is compared case-insensitively, and a new license is inserted only when it
     * differs.
     */
    String leerlicencia(String rfc);
}
