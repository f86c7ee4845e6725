package mx.com.telnomex.datos;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Pool de conexiones.
 *
 */
public class PoolConnection {

    /**
     * Built lazily on the first getConnection call and rebuilt after a failure, so it can be null
     * between those points.
     */
    private DataSource dataSource;
    /**
     * Holds the message of the first failure from the last getConnection that returned null.
     */
    private String error;

    private static Logger log = LogManager.getLogger();

    private PoolConnection() {

    }

    /**
     * The holder class is loaded on first use, so the JVM creates exactly one instance, lazily and
     * thread-safely.
     */
    public static PoolConnection getInstance() {
        return ConnectionManagerHolder.INSTANCE;
    }

    private static class ConnectionManagerHolder {

        private static final PoolConnection INSTANCE = new PoolConnection();
    }

    /**
     * Obtiene la conexion en base al tipo de base de datos.
     *
     * @return la conexion, o null si no fue posible recuperarla
     */
    public Connection getConnection() {
        try {
            if (dataSource == null) {
                createConnection();
            }
            // A pool that exists but cannot hand out a connection falls into the catch, which
            // rebuilds it once.
            return dataSource.getConnection();
        } catch (SQLException ex) {
            try {
                // The old pool is closed and dropped so a new one is built with the current
                // parameters.
                dataSource.close();
                dataSource = null;
                createConnection();
                return dataSource.getConnection();
            } catch (SQLException ex1) {
                log.error("No es posible la recuperación de la conexión con la base de datos ", ex1);
                // This keeps the message of the first exception, not the retry's; callers see it
                // through getError.
                error = ex.getMessage();
                // Callers must check for null; there is no further retry.
                return null;
            }
        }
    }

    public String getError() {
        return error;
    }

    /**
     * Crea la conexion con la base de datos de SQL Server
     *
     */
    private void createConnection() {
        DataBaseParameters parametros = DataBaseParameters.getInstance();
        PoolProperties p = new org.apache.tomcat.jdbc.pool.PoolProperties();
        int driver = DataBaseParameters.getSQLSERVER();
        //Usaremos este driver en todos los casos posibles
        switch (driver) {
            default:
                p.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                p.setUrl("jdbc:sqlserver://" + parametros.getServidorSQL() + ";databaseName=" + parametros.getBdSQL() + ";");
                p.setUsername(parametros.getUsuarioSQL());
                p.setPassword(parametros.getPassSQL());
                p.setInitialSize(1);
                break;
        }

        dataSource = new org.apache.tomcat.jdbc.pool.DataSource();
        dataSource.setPoolProperties(p);
        // Connections borrowed for more than 600 seconds without being returned are reclaimed by
        // the pool.
        dataSource.setRemoveAbandonedTimeout(600);
        dataSource.setRemoveAbandoned(true);
        // Every borrowed connection is checked with the validation query first, so broken ones are
        // never handed out.
        dataSource.setTestOnBorrow(true);
        dataSource.setValidationQuery("SELECT 1");
    }
}
