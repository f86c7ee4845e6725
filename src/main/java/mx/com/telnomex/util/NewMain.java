package mx.com.telnomex.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

public class NewMain {
        public static void main(String[] args) {

        // Reads the value, writes the value just read back, and reads it again, so the stored
        // password is kept. Writing under HKEY_LOCAL_MACHINE needs write access to that key.
        String passSQL = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_PASS");
        
        System.out.println(passSQL);
        
        
        Advapi32Util.registrySetStringValue(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_PASS",passSQL,WinNT.KEY_WRITE);

        passSQL=Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_PASS");
        
        System.out.println(passSQL);
    }
    
}
