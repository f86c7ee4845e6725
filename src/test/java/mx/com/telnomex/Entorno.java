package mx.com.telnomex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Carpeta de trabajo de una prueba: base H2 (esquema + datos del ejemplo) detrás del stand-in de
 * SQL Server, registro stand-in con el usuario y la contraseña de esa base.
 */
public class Entorno {

    public static final String PASS = "secreto";

    public final File carpeta;
    public final File repositorio;
    public final String url;

    public Entorno() throws Exception {
        carpeta = Files.createTempDirectory("e3000").toFile();
        repositorio = new File(carpeta, "repositorio");
        // MSSQLServer mode with lowercase, case-insensitive names lets SQL Server-style queries
        // run. AUTO_SERVER lets the child processes open the same file at the same time.
        url = "jdbc:h2:file:" + carpeta + "/bd/e3000;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE";
        // These are JVM-wide properties, so the last Entorno built is the one the code in this
        // process uses.
        System.setProperty("e3000.h2.url", url);
        System.setProperty("e3000.registro", new File(carpeta, "registro.properties").getPath());
        Properties registro = new Properties();
        registro.setProperty("SQL_HOST", "localhost");
        registro.setProperty("SQL_USER", "sa");
        registro.setProperty("SQL_PASS", PASS);
        registro.setProperty("SQL_DB", "e3000");
        registro.setProperty("Version", "4.0");
        guardarRegistro(registro);
        // The schema must load before the sample data.
        ejecutar("runscript from 'src/main/resources/esquema.sql'");
        ejecutar("runscript from 'ejemplo/datos.sql'");
        // Points that parameter at this test's repository folder.
        ejecutar("update parametros set valor = ? where cve_parm = 400", repositorio.getPath());
    }

    public Properties registro() throws Exception {
        Properties registro = new Properties();
        try (InputStream entrada = new FileInputStream(System.getProperty("e3000.registro"))) {
            registro.load(entrada);
        }
        return registro;
    }

    public void guardarRegistro(Properties registro) throws Exception {
        // store rewrites the whole file; keys left out of the argument are lost.
        try (OutputStream salida = new FileOutputStream(System.getProperty("e3000.registro"))) {
            registro.store(salida, null);
        }
    }

    public Connection bd() throws Exception {
        return DriverManager.getConnection(url, "sa", PASS);
    }

    public void ejecutar(String sql, Object... valores) throws Exception {
        try (Connection con = bd(); PreparedStatement ps = preparar(con, sql, valores)) {
            ps.execute();
        }
    }

    private static PreparedStatement preparar(Connection con, String sql, Object... valores) throws Exception {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        return ps;
    }

    /** Pone en la cola el documento del recurso de prueba (src/test/resources), con ese folio del ERP. */
    public void encolar(String recurso, String folioErp) throws Exception {
        // @FOLIOERP is a session variable, so it is set on the same connection the script runs on.
        // A new connection would not see it.
        try (Connection con = bd(); PreparedStatement folio = preparar(con, "set @FOLIOERP = ?", folioErp);
                Statement st = con.createStatement()) {
            folio.execute();
            st.execute("runscript from 'src/test/resources/" + recurso + "'");
        }
    }

    /** La primera columna del primer renglón, null si no hay. */
    public String dato(String sql, Object... valores) throws Exception {
        try (Connection con = bd(); PreparedStatement ps = preparar(con, sql, valores); ResultSet rs = ps.executeQuery()) {
            // Only the first row and column are read; no rows gives null.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Corre el main de la clase en otro proceso, con esta carpeta como directorio de trabajo,
     * dándole la entrada y cerrando sus diálogos (Lanzador); regresa {código de salida, salida}.
     */
    public String[] correr(String entrada, String clase, String... args) throws Exception {
        List<String> comando = comando(Lanzador.class.getName(), clase);
        comando.addAll(Arrays.asList(args));
        // stderr is merged into stdout so one reader drains both.
        Process proceso = new ProcessBuilder(comando).directory(carpeta).redirectErrorStream(true).start();
        // Closing stdin marks the end of input; a child reading to the end would wait forever
        // otherwise.
        try (OutputStream stdin = proceso.getOutputStream()) {
            stdin.write(entrada.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // Read on another thread so a full pipe doesn't block the child while this one waits.
        Thread lector = new Thread(() -> {
            try (InputStream stdout = proceso.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = stdout.read(buffer)) > 0;) {
                    salida.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // el proceso terminó
            }
        });
        lector.start();
        // After 120 s the child is killed.
        if (!proceso.waitFor(120, TimeUnit.SECONDS)) {
            proceso.destroyForcibly();
        }
        // The join is bounded so a stuck reader cannot hang the test.
        lector.join(5000);
        return new String[]{String.valueOf(proceso.exitValue()), salida.toString("UTF-8")};
    }

    /** La línea de java que corre la clase con el class path de la prueba, esta base y este registro. */
    public List<String> comando(String... clase) {
        // The child gets this JVM's class path and the same database and registro; e3000.pac.url
        // is empty when unset here.
        List<String> comando = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-De3000.h2.url=" + url,
                "-De3000.registro=" + System.getProperty("e3000.registro"),
                "-De3000.pac.url=" + System.getProperty("e3000.pac.url", "")));
        comando.addAll(Arrays.asList(clase));
        return comando;
    }

    /**
     * Instala en qrcode/php/php.exe el stand-in de PHP (stubs/php/php.exe) con el class path de la
     * prueba y la URL de esta base H2.
     */
    public void instalarPHP() throws Exception {
        File php = new File(carpeta, "qrcode/php/php.exe");
        php.getParentFile().mkdirs();
        String guion = new String(Files.readAllBytes(new File("stubs/php/php.exe").toPath()), StandardCharsets.UTF_8);
        // Fills the @CP@ and @JOPTS@ placeholders so the script runs Java against this database.
        Files.write(php.toPath(), guion.replace("@CP@", System.getProperty("java.class.path"))
                .replace("@JOPTS@", "-De3000.h2.url=" + url).getBytes(StandardCharsets.UTF_8));
        // Without the executable bit the script cannot be launched.
        php.setExecutable(true);
    }
}
