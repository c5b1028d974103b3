/*
 * Connects to the database named by the first three arguments, fills a temporary table inside one
 * transaction with one row per remaining argument, then prints every row back. A failed connect
 * prints CSql's error text and stops before any SQL runs.
 */
import com.obratec.sql.CSql;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Example caller: CSqlExample url user password item...
 */
public class CSqlExample {

    public static void main(String[] args) throws SQLException {
        CSql loSql = new CSql(args[0], args[1], args[2]);
        if (!loSql.omConnect()) {
            System.out.println("no connection: " + loSql.getError());
            return;
        }
        loSql.omExec("CREATE TEMP TABLE items (name text, qty int)");

        loSql.omTransaction();
        PreparedStatement ps = loSql.omPS("INSERT INTO items VALUES (?, ?)");
        // Items start at index 3 because indexes 0 to 2 hold the connection settings. Each item's
        // length becomes its qty, so "apple" is stored as 5.
        for (int i = 3; i < args.length; i++) {
            ps.setString(1, args[i]);
            ps.setInt(2, args[i].length());
            ps.executeUpdate();
        }
        loSql.omCommit();

        // The first row is already current.
        ResultSet RS = loSql.omExecRS("SELECT name, qty FROM items");
        // The loop is do-while so that the current first row prints before next() is called.
        do {
            System.out.println(RS.getString(1) + " " + RS.getInt(2));
        } while (RS.next());

        loSql.omDisconnect();
    }
}
