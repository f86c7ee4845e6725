/*
 * Wraps one JDBC connection to SQL Server, MySQL or a Sybase driver, picked by the cualSMBD code
 * given to the constructor. The connection opens lazily: ejecutar and ejecutarSQL call conectar
 * while con is null. desconectar closes it and resets it to null, so the next call reconnects.
 * Results come back as a live ResultSet, as one value, or as a String matrix built from a
 * ResultSet.
 */
package mx.com.telnomex.datos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class Conexion {

    public Connection con = null;
    private String servidor = "";
    private String db = "";
    private String user = "";
    private String pass = "";
    /**
     * Compared in conectar against the literals 1, 2 and 3, which equal SQLSERVER, MYSQL and
     * SQLANYWHERE.
     */
    private int cualSMBD = 0;
    public static int SQLSERVER = 1;
    public static int MYSQL = 2;
    public static int SQLANYWHERE = 3;

    public Conexion(String servidor, String db, String user, String pass, int cualSMBD) {
        this.servidor = servidor;
        this.db = db;
        this.user = user;
        this.pass = pass;
        this.cualSMBD = cualSMBD;
    }

    public void conectar() throws Exception {

        // Any other code matches no case, so con stays null without an exception here, and the
        // next use of con throws NullPointerException.
        switch (cualSMBD) {
            case 1:
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
                String connectionUrl = "jdbc:sqlserver://" + servidor
                        + ";databaseName=" + db + ";user=" + user
                        + ";password=" + pass + ";";
                con = DriverManager.getConnection(connectionUrl);
                break;
            case 2:
                Class.forName("com.mysql.jdbc.Driver");
                // This branch ignores servidor, db, user and pass and connects to a fixed local
                // URL with fixed credentials.
                con = DriverManager.getConnection("jdbc:mysql://localhost", "admin", "CHANGE_ME");
                break;
            case 3:
                Class.forName("com.sybase.jdbc4.jdbc.SybDriver");
                con = DriverManager.getConnection("jdbc:sybase:Tds:" + servidor + "?" + "ServiceName=" + db, user, pass);
                break;
        }

    }

    public void desconectar() throws Exception {
        // Precondition: con must be open; when it is null this throws NullPointerException.
        con.close();
        con = null;
    }

    public void ejecutar(String sql) throws Exception {
        if (con == null) {
            conectar();
        }
        try (Statement stm = con.createStatement()) {
            stm.execute(sql);
            // Under JDBC, commit throws SQLException when the connection is in auto-commit mode,
            // where each statement is already committed.
            if (!con.getAutoCommit()) {
                con.commit();
            }
        }
    }

    public ResultSet ejecutarSQL(String sql) throws Exception {
        if (con == null) {
            conectar();
        }
        // The Statement stays open because closing it would close the returned ResultSet; the
        // caller owns both, as obtenerDato shows.
        Statement stm = con.createStatement();
        ResultSet rs = stm.executeQuery(sql);
        return rs;
    }

    public String obtenerDato(String sql) {
        String dato = "0";
        // Closing the Statement also closes the ResultSet that ejecutarSQL left open.
        try (ResultSet rsd = ejecutarSQL(sql); Statement stm = rsd.getStatement()) {
            // Each row overwrites dato, so the result is column 1 of the last row: rows "a" and
            // "b" give "b". No rows or any error give "0", and a SQL NULL gives null.
            while (rsd.next()) {
                dato = rsd.getString(1);
            }

        } catch (Exception ex) {
            System.out.println("Error al obtener datos de columna:\n" + ex.getMessage());
        }
        return dato;
    }

    public String[][] toString(ResultSet res) throws Exception {
        ResultSetMetaData rsmd = res.getMetaData();
        int col = rsmd.getColumnCount();
        int fil;
        // res must be scrollable, since the row count comes from last() and getRow() before
        // rewinding with beforeFirst(). Example: 3 rows of 2 columns give a 3x2 matrix; an empty
        // result gives getRow() 0 and a matrix with no rows.
        res.last();
        fil = res.getRow();
        res.beforeFirst();
        String matrix[][] = new String[fil][col];
        for (int i = 0; i < fil; i++) {
            res.next();
            for (int j = 0; j < col; j++) {
                matrix[i][j] = res.getString(j + 1);//renglon,columna
            }
        }

        return matrix;
    }
}
