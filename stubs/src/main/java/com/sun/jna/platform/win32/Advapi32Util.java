// Stand-in (not the product) for the Windows registry access of JNA's Advapi32Util.
// Only the two members the program calls. The registry is a java.util.Properties file named
// by the system property e3000.registro; the property name is the value name (e.g. SQL_PASS).
// The root key and key path are not part of the name: the service uses only one key,
// SOFTWARE\TelnoMex\E3000. Reads load the file each time; writes store it.
// A missing value throws Win32Exception(ERROR_FILE_NOT_FOUND), as the real API does.
// The rest of com.sun.jna.platform.win32 (WinReg, WinNT, Win32Exception) comes from jna-platform.
package com.sun.jna.platform.win32;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public abstract class Advapi32Util {

    private static final String PROPIEDAD_ARCHIVO = "e3000.registro";

    /** The value, or Win32Exception(ERROR_FILE_NOT_FOUND) when it is not there. */
    public static String registryGetStringValue(WinReg.HKEY root, String key, String value) {
        String v = cargar().getProperty(value);
        if (v == null) {
            throw new NoEncontrado(value);
        }
        return v;
    }

    /**
     * Root, keyPath and samDesiredExtra are ignored, and the value is always stored. JNA opens the
     * existing key with KEY_READ | KEY_WRITE | samDesiredExtra and throws Win32Exception when the
     * key is missing.
     */
    public static void registrySetStringValue(WinReg.HKEY root, String keyPath, String name,
                                              String value, int samDesiredExtra) {
        synchronized (Advapi32Util.class) {
            Properties p = cargar();
            p.setProperty(name, value);
            OutputStream out = null;
            try {
                out = new FileOutputStream(archivo());
                p.store(out, "Registro (stand-in) " + keyPath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                cerrar(out);
            }
        }
    }

    private static File archivo() {
        String nombre = System.getProperty(PROPIEDAD_ARCHIVO);
        if (nombre == null || nombre.trim().isEmpty()) {
            throw new NoEncontrado("system property " + PROPIEDAD_ARCHIVO);
        }
        return new File(nombre.trim());
    }

    private static synchronized Properties cargar() {
        Properties p = new Properties();
        File f = archivo();
        if (!f.isFile()) {
            return p;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            cerrar(in);
        }
        return p;
    }

    /**
     * Win32Exception(ERROR_FILE_NOT_FOUND). Its public constructors ask kernel32 for the message
     * text, which cannot load off Windows, so this uses the constructor that takes the message.
     */
    private static class NoEncontrado extends Win32Exception {
        NoEncontrado(String que) {
            super(WinError.ERROR_FILE_NOT_FOUND, W32Errors.HRESULT_FROM_WIN32(WinError.ERROR_FILE_NOT_FOUND),
                  "El sistema no puede encontrar el archivo especificado (" + que + ")");
        }
    }

    private static void cerrar(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
