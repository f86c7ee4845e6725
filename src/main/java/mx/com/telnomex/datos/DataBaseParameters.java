/*
 * Loads SQL Server connection settings once per JVM. The private constructor reads host, user,
 * version, database and SQL version from the Windows registry and the password through
 * SqlPasswordRegistryManager, and getInstance hands out that single instance. The values are never
 * reloaded, because only the constructor assigns the fields.
 */
package mx.com.telnomex.datos;

import mx.com.telnomex.SqlPasswordRegistryManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataBaseParameters {
 
    private String servidorSQL;
    private String usuarioSQL;
    private String passSQL;
    private String version;
    private String bdSQL;
    private String sqlversion;
    /**
     * Same value as Conexion.SQLSERVER, so getSQLSERVER can be passed as its cualSMBD argument.
     */
    private static final int SQLSERVER=1;
    private static Logger log = LogManager.getLogger();
    
   private DataBaseParameters()
    {
        // A registry or password error is swallowed. Values already read stay set, the rest stay null,
        // and sqlversion also stays null because its default is applied only after every read has
        // succeeded.
        try 
        {
            servidorSQL=WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_HOST");
            usuarioSQL=WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_USER");
            passSQL=SqlPasswordRegistryManager.getSqlPassword();
            version=WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "Version");
            bdSQL=WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQL_DB");
            sqlversion=WindowsRegistry.getKeySz(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\TelnoMex\\E3000", "SQLVERSION");
            // A SQLVERSION value that comes back null falls back to "10.0".
            if(sqlversion==null)
                sqlversion="10.0";
         
        } catch (Exception ex) {}
        
    }
   
   
    public static DataBaseParameters getInstance() {
        return DataBaseParametersHolder.INSTANCE;
    }

    /**
     * The holder class is initialized, and the constructor run, only on the first getInstance
     * call. JVM class initialization makes that happen once even with several threads.
     */
    private static class DataBaseParametersHolder {

        private static final DataBaseParameters INSTANCE = new DataBaseParameters();
    }


    public String getServidorSQL() {
        return servidorSQL;
    } 

    public String getUsuarioSQL() {
        return usuarioSQL;
    }

    public String getPassSQL() {
        return passSQL;
    }

    public String getVersion() {
        return version;
    }

    public String getBdSQL() {
        return bdSQL;
    }

    public String getSqlversion() {
        return sqlversion;
    }

    public static int getSQLSERVER() {
        return SQLSERVER;
    }
 
    
}
