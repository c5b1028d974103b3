package com.obratec.sql;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Thin wrapper over one JDBC connection; SQL failures are swallowed and only the last message is
 * kept, read through getError().
 */
public class CSql {

    protected Connection conn;
    protected String user = "dbuser";
    protected String password = "YOUR_DB_PASSWORD";
    protected String protocolo = "jdbc:postgresql";
    protected String url = System.getProperty("csql.url", protocolo + "://203.0.113.10:5432/DAT");
    private String error;

    public CSql(String p_cUrl, String p_cUser, String p_cPassword) {
        this.url = p_cUrl;
        this.user = p_cUser;
        this.password = p_cPassword;
    }

    /**
     * Keeps the default url.
     */
    public CSql(String p_cUser, String p_cPassword) {
        this.user = p_cUser;
        this.password = p_cPassword;

    }

    //===================================================
    //				METODOS DE CONEXION CON LA BASE DE DATOS
    //===================================================
    public boolean omConnect() {
        boolean llOk = false;
        try {
            // A missing driver is only recorded; the connection attempt still runs and reports its
            // own error.
            Class.forName("org.postgresql.Driver");
        } catch (java.lang.ClassNotFoundException loErr) {
            this.setError(loErr.getMessage());
        }

        try {

            conn = DriverManager.getConnection(url, user, password);
            llOk = true;

        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }

        return (llOk);

    }

    // Devuelve null si la consulta no trae filas o si falla
    public ResultSet omExecRS(String p_cSql) {
        ResultSet RS = null;
        Statement s = null;
        try {
            // Scroll-insensitive so the caller can move back with first() or beforeFirst() after
            // the probe below.
            s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            // Closed with RS when the caller closes it, or here when no row comes back.
            s.closeOnCompletion();
            RS = s.executeQuery(p_cSql);
            // Consumes the first row, so a caller must read the current row before calling next(),
            // or that row is lost.
            // An empty result comes back as null, the same as a failed query, so null alone does
            // not tell the two apart.
            if (!RS.next()){
              s.close();
              RS = null;  
            }
        } catch (SQLException loErr) {
          
            try {
            if (s != null) {
                s.close();
            }
            FileWriter fichero = null;
            // The file is overwritten on each failure, so only the last failing statement is kept.
            fichero = new FileWriter("/ftia/log/netbeans.log");
            fichero.write(p_cSql + "\r\n");
            fichero.close();
        } catch (IOException | SQLException ioe) {
            this.setError(ioe.getMessage());
            
        }        
            this.setError(loErr.getMessage());
            
            

        }
        
      

        return RS;

    }

    public boolean omExec(String p_cSql) {
        boolean llOk = false;

        try (PreparedStatement s = conn.prepareStatement(p_cSql)) {

            s.execute();
            llOk = true;

        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }

        return (llOk);

    }

    public void omDisconnect() {

        try {

            if (conn != null) {
                conn.close();
            }
            // Left unchanged if close() throws.
            conn = null;

        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }

    }

    public void omTransaction() {
        try {

            conn.setAutoCommit(false);
            // The savepoint is not kept, so omRollBack() goes back to the start of the
            // transaction.
            conn.setSavepoint();
        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }
    }

    public void omCommit() {
        try {
            conn.commit();
            conn.setAutoCommit(true);

        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }
    }

    public void omRollBack() {
        try {

            conn.rollback();
            conn.setAutoCommit(true);

        } catch (SQLException loErr) {
            this.setError(loErr.getMessage());

        }

    }

    public Connection getConn() {
        return conn;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public PreparedStatement omPS(String p_cSql) throws SQLException {

        PreparedStatement ps = this.getConn().prepareStatement(p_cSql);

        return ps;

    }
}
