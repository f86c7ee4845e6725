/*
 * Stores and reads a license string in the l3000 column of the emisores table, keyed by rfc,
 * through the Conexion given to setConexion, which must be called before either method.
 */
package mx.com.telnomex.datos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mx.com.telnomex.kernel.InterfaceLicencia;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertarLicencia implements InterfaceLicencia {

    private static Logger log = LogManager.getLogger();
    private Conexion conexion;

    /**
     * Only SQLException is caught, so a null licencia or an unset connection throws
     * NullPointerException to the caller; unlike leerlicencia, this never calls conectar. The
     * update changes every row with that rfc, or none without an error.
     */
    public void InsertLicencia(String licencia, String rfc) {
        try {
            String sql = "update emisores set l3000=?  where rfc =?";
            PreparedStatement pst = conexion.con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            pst.setString(1, licencia.toUpperCase());
            pst.setString(2, rfc);
            pst.execute();

        } catch (SQLException e) {
            log.warn("Error al insertar licencia de la estacion: " + e.getMessage(), e);
        }
    }
    public String leerlicencia(String rfc) {
      
       String licencia=null;
       ResultSet rs;
      
       try {
            // Connects lazily, but setConexion must already have run: a null conexion throws
            // NullPointerException, which the second catch logs.
            if (conexion.con == null) {
                conexion.conectar();
            }
            PreparedStatement pst = conexion.con.prepareStatement("select * from emisores where rfc = ?");
            pst.setString(1, rfc);
            rs = pst.executeQuery();
           
            // Only the first matching row is read; no match or any error returns null.
            if(rs.next())
                licencia= rs.getString("l3000");
           
       } catch (SQLException ex) {
           log.error("Error al leer licencia:"+ex.getMessage());
       }catch (Exception ex) {
           log.error("Error al leer licencia:"+ex.getMessage());
       }
    
       
      return licencia;
      
    }

    
    public void setConexion(Conexion conexion)
    {
        this.conexion=conexion;
    }

}
