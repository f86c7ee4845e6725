// Stand-in (not the product) for the SQL Server JDBC driver.
// Every jdbc:sqlserver: URL is handed to H2 (in MODE=MSSQLServer) at the URL in the system
// property e3000.h2.url; the SQL Server host and database are ignored, its user and password
// are those of the H2 database (default "sa" and ""). Connections and statements are wrapped so that the SQL text gets only the four
// rewrites below for the constructs H2 lacks:
//   1. IF Exists(<query on sysobjects>) select 'a' else select 'b'
//        -> select case when exists(<query on information_schema.tables>) then 'a' else 'b' end
//   2. SET IDENTITY_INSERT <table> ON <statement>  ->  <statement>
//   3. update receptores ... \nIF @@ROWCOUNT=0\ninsert into receptores (cols) values (?,...)
//        -> update ...; insert into receptores (cols) select * from (values (?,...)) v(cols)
//           where not exists (select 1 from receptores r where r.csc = v.csc)
//   4. the literal '19700101 05:00:00:000'  ->  '19700101 05:00:00'
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {

    private static final String PREFIJO = "jdbc:sqlserver:";
    private static final String H2_POR_OMISION =
            "jdbc:h2:mem:e3000;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

    private static final Pattern IF_EXISTS = Pattern.compile(
            "(?is)^\\s*IF\\s+Exists\\s*\\((.*)\\)\\s*select\\s+('[^']*')\\s+else\\s+select\\s+('[^']*')\\s*$");
    private static final Pattern SYSOBJECTS = Pattern.compile("(?i)\\bsysobjects\\b");
    private static final String TABLAS =
            "(select lower(table_name) as name from information_schema.tables where table_schema = current_schema) sysobjects";
    private static final Pattern IDENTITY_INSERT = Pattern.compile(
            "(?is)^\\s*SET\\s+IDENTITY_INSERT\\s+\\S+\\s+ON\\b\\s*");
    private static final Pattern UPSERT_RECEPTORES = Pattern.compile(
            "(?is)^\\s*(update\\s+receptores\\s.*?)\\s*IF\\s+@@ROWCOUNT\\s*=\\s*0\\s+"
            + "insert\\s+into\\s+receptores\\s*\\(([^)]*)\\)\\s*values\\s*(\\([^)]*\\))\\s*;?\\s*$");
    private static final String FECHA_1970 = "'19700101 05:00:00:000'";

    private static final Driver H2 = new org.h2.Driver();

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public SQLServerDriver() {
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String h2url = System.getProperty("e3000.h2.url");
        if (h2url == null || h2url.trim().isEmpty()) {
            h2url = H2_POR_OMISION;
        }
        // El usuario y la contraseña de SQL Server (en la URL o en info) son los de la base H2.
        Properties p = new Properties();
        p.setProperty("user", valor(url, info, "user", "sa"));
        p.setProperty("password", valor(url, info, "password", ""));
        Connection con = H2.connect(h2url, p);
        if (con == null) {
            throw new SQLException("e3000.h2.url no es una URL de H2: " + h2url);
        }
        return (Connection) envolver(con, Connection.class, null);
    }

    private static String valor(String url, Properties info, String nombre, String omision) {
        Matcher m = Pattern.compile("(?i);" + nombre + "=([^;]*)").matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return info != null && info.getProperty(nombre) != null ? info.getProperty(nombre) : omision;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Returns no properties, unlike the Microsoft driver, which describes its connection
        // properties.
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        // Reports false, unlike the Microsoft driver, which reports JDBC compliance.
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Throws, unlike the Microsoft driver, which returns its package logger.
        throw new SQLFeatureNotSupportedException();
    }

    /** Applies the four rewrites of the file header; any other text is returned unchanged. */
    static String reescribir(String sql) {
        if (sql == null) {
            return null;
        }
        String s = sql;
        Matcher m = IF_EXISTS.matcher(s);
        if (m.matches()) {
            String consulta = SYSOBJECTS.matcher(m.group(1)).replaceAll(Matcher.quoteReplacement(TABLAS));
            s = "select case when exists(" + consulta + ") then " + m.group(2) + " else " + m.group(3) + " end";
        }
        s = IDENTITY_INSERT.matcher(s).replaceFirst("");
        m = UPSERT_RECEPTORES.matcher(s);
        if (m.matches()) {
            String columnas = m.group(2).trim();
            s = m.group(1) + ";\ninsert into receptores (" + columnas + ") select * from (values " + m.group(3)
                    + ") v(" + columnas + ") where not exists (select 1 from receptores r where r.csc = v.csc)";
        }
        if (s.contains(FECHA_1970)) {
            s = s.replace(FECHA_1970, "'19700101 05:00:00'");
        }
        return s;
    }

    /** Wraps a Connection or Statement so SQL text passed to it is rewritten. */
    private static Object envolver(Object real, Class<?> tipo, Object conexion) {
        return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] {tipo},
                new Envoltura(real, conexion));
    }

    private static Class<?> tipoDeSentencia(Object s) {
        if (s instanceof CallableStatement) {
            return CallableStatement.class;
        }
        if (s instanceof PreparedStatement) {
            return PreparedStatement.class;
        }
        return Statement.class;
    }

    private static class Envoltura implements InvocationHandler {
        private final Object real;
        private final Object conexion; // the proxied Connection, for Statement.getConnection()

        Envoltura(Object real, Object conexion) {
            this.real = real;
            this.conexion = conexion;
        }

        public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
            String nombre = metodo.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (nombre.equals("prepareStatement") || nombre.equals("prepareCall")
                        || nombre.equals("execute") || nombre.equals("executeQuery")
                        || nombre.equals("executeUpdate") || nombre.equals("executeLargeUpdate")
                        || nombre.equals("addBatch"))) {
                args[0] = reescribir((String) args[0]);
            }
            if (real instanceof Connection && nombre.equals("equals") && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if (real instanceof Statement && nombre.equals("getConnection") && conexion != null) {
                return conexion;
            }
            Object r;
            try {
                r = metodo.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (real instanceof Connection && r instanceof Statement) {
                return envolver(r, tipoDeSentencia(r), proxy);
            }
            return r;
        }
    }
}
