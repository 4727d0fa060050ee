/*
 * Stand-in for the host platform's raw SQL access, over an embedded H2 database whose JDBC URL is
 * the setting kd.db.url. The tables that the other apps own are created from cas-ddl.sql.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import kd.bos.exception.KDBizException;

public class DB {

    private static boolean tablesCreated;

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static synchronized Connection connect() throws SQLException {
        Connection connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1"));
        if (!tablesCreated) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/cas-ddl.sql'");
            }
            tablesCreated = true;
        }
        return connection;
    }
}
