/*
 * Stand-in for the host platform's raw SQL access, over an embedded H2 database whose JDBC URL is
 * the setting kd.db.url; by default an in-memory database that runs cas-ddl.sql, which creates the
 * tables the other apps own.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import kd.bos.exception.KDBizException;

public class DB {

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        String url = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/cas-ddl.sql'");
        try (Connection connection = DriverManager.getConnection(url); PreparedStatement statement = connection.prepareStatement(sql)) {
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
}
