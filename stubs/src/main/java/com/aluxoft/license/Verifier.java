// Stand-in (not the product) for the licence server client and licence check.
// The download is always refused and the check always fails; there is no key and no setting
// that makes either pass.
package com.aluxoft.license;

public class Verifier {

    private Verifier() {
    }

    /** Always refused: there is no licence server here. */
    public static String descargarLicencia(String rfc) throws Exception {
        throw new Exception("El servidor de licencias rechazo la descarga para el RFC " + rfc);
    }

    /** Always false: no licence is valid here. */
    public static boolean verifyLicense(String licencia, String rfc) {
        return false;
    }
}
