package mx.com.telnomex.datos;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;
import java.util.prefs.BackingStoreException;

/**
 * Lee y escribe la configuracion del servicio en el registro de Windows.
 */
public class WindowsRegistry {

    /**
     * Windows handle value for the HKEY_LOCAL_MACHINE root.
     */
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private static final String REG_PATH = "SOFTWARE\\TelnoMex\\E3000";

    /**
     * El valor de texto de la llave, null si no existe. El servicio solo usa HKEY_LOCAL_MACHINE.
     */
    public static String getKeySz(int hkey, String llave, String valor) throws BackingStoreException {
        // Any Win32Exception ends as null, whether the key or value is missing or access is
        // refused, so callers cannot tell these cases apart.
        try {
            return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, llave, valor);
        } catch (Win32Exception e) {
            return null;
        }
    }

    /**
     * Escribe un valor de texto en la llave del servicio (HKEY_LOCAL_MACHINE).
     */
    public static void setKeySz2(String valor, String dato) {
        // Failure throws the unchecked Win32Exception. The trailing 0 uses the process's default
        // registry view, the same one getKeySz reads.
        Advapi32Util.registrySetStringValue(WinReg.HKEY_LOCAL_MACHINE, REG_PATH, valor, dato, 0);
    }
}
