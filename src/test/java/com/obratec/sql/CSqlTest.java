/*
 * JUnit tests run CSql against a local PostgreSQL test database. setUp connects and recreates
 * csql_t before each test, so every test starts with an empty table. The count helper reads
 * through a second connection, so it sees only what loSql has committed or written outside an open
 * transaction.
 */
package com.obratec.sql;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.Before;
import org.junit.Test;

public class CSqlTest {

    static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";
    CSql loSql = new CSql(URL, "postgres", "x");

    @Before
    public void setUp() {
        assertTrue(loSql.omConnect());
        assertTrue(loSql.omExec("DROP TABLE IF EXISTS csql_t; CREATE TABLE csql_t (name text, qty int)"));
    }

    /**
     * Opens and closes its own connection on each call, so a count does not depend on the state of
     * loSql.
     */
    int count(String p_cName) throws Exception {
        CSql loOther = new CSql(URL, "postgres", "x");
        loOther.omConnect();
        PreparedStatement ps = loOther.omPS("SELECT count(*) FROM csql_t WHERE name = ?");
        ps.setString(1, p_cName);
        ResultSet RS = ps.executeQuery();
        RS.next();
        int n = RS.getInt(1);
        loOther.omDisconnect();
        return n;
    }

    @Test
    public void connect() {
        CSql loBad = new CSql(URL + "_missing_db", "postgres", "x");
        assertFalse(loBad.omConnect());
        // The test expects the error text to name the database that failed, here
        // "test_missing_db".
        assertTrue(loBad.getError().contains("test_missing_db"));
    }

    @Test
    public void connectDefaultUrlFromSetting() {
        // With no URL argument, the two-argument constructor is expected to take its URL from the
        // csql.url system property.
        System.setProperty("csql.url", URL);
        assertTrue(new CSql("postgres", "x").omConnect());
    }

    @Test
    public void queryRows() throws Exception {
        loSql.omExec("INSERT INTO csql_t VALUES ('a', 1), ('b', 2), ('c', 3)");
        // The result set comes back already on its first row, so row "a" is read before any next()
        // call.
        ResultSet RS = loSql.omExecRS("SELECT name FROM csql_t ORDER BY qty");
        assertEquals("a", RS.getString(1));
        assertTrue(RS.next());
        assertEquals("b", RS.getString(1));
        assertTrue(RS.next());
        assertEquals("c", RS.getString(1));
        assertFalse(RS.next());
        // A query that finds no rows returns null with getError() still null. A failing query also
        // returns null, but sets an error, and this is what tells the two cases apart.
        assertNull(loSql.omExecRS("SELECT name FROM csql_t WHERE qty > 9"));
        assertNull(loSql.getError());
        assertNull(loSql.omExecRS("SELECT nope FROM csql_t"));
        assertNotNull(loSql.getError());
        // The test expects the failing SQL to be written, ending in CRLF, as the whole content of
        // the log file.
        assertEquals("SELECT nope FROM csql_t\r\n", Files.readString(Paths.get("/ftia/log/netbeans.log")));
    }

    @Test
    public void exec() {
        assertTrue(loSql.omExec("INSERT INTO csql_t VALUES ('a', 1)"));
        assertFalse(loSql.omExec("INSERT INTO nope VALUES (1)"));
        assertTrue(loSql.getError().contains("nope"));
    }

    @Test
    public void transactions() throws Exception {
        loSql.omTransaction();
        loSql.omExec("INSERT INTO csql_t VALUES ('kept', 1)");
        loSql.omCommit();
        loSql.omTransaction();
        loSql.omExec("INSERT INTO csql_t VALUES ('undone', 1)");
        loSql.omRollBack();
        // This checks that loSql still accepts plain statements after a rollback.
        assertTrue(loSql.omExec("INSERT INTO csql_t VALUES ('after', 1)"));
        // Disconnecting first releases loSql, so the counts below run only against committed data.
        loSql.omDisconnect();
        assertEquals(1, count("kept"));
        assertEquals(0, count("undone"));
        assertEquals(1, count("after"));
    }

    @Test
    public void preparedStatement() throws Exception {
        PreparedStatement ps = loSql.omPS("INSERT INTO csql_t VALUES (?, ?)");
        ps.setString(1, "kiwi");
        ps.setInt(2, 4);
        ps.executeUpdate();
        ResultSet RS = loSql.omExecRS("SELECT name, qty FROM csql_t");
        assertEquals("kiwi", RS.getString(1));
        assertEquals(4, RS.getInt(2));
    }

    @Test
    public void disconnect() throws Exception {
        // The connection is saved before disconnecting because getConn() is expected to return
        // null afterwards.
        java.sql.Connection loConn = loSql.getConn();
        loSql.omDisconnect();
        assertTrue(loConn.isClosed());
        assertNull(loSql.getConn());
    }
}
