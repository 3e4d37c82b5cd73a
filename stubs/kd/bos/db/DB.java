// Stand-in for the host platform (kd.bos), not the real thing: SQL on one embedded H2 database
// a route key, made on first use from the schema script db/<route key>.sql in the resources.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    public static long genLongId(String table) {
        return IDS.incrementAndGet();
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSql(), sql.getParams());
    }

    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(route, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static synchronized int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(route, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = prepare(route, sql, null)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection(route.getRouteKey()).prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            ps.setObject(i + 1, param instanceof Character ? param.toString() : param);
        }
    }

    private static Connection connection(String routeKey) throws SQLException {
        Connection connection = CONNECTIONS.get(routeKey);
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
            InputStream script = DB.class.getResourceAsStream("/db/" + routeKey + ".sql");
            if (script == null) {
                throw new SQLException("no schema script db/" + routeKey + ".sql");
            }
            try (InputStream in = script) {
                for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!statement.isBlank()) {
                        connection.createStatement().execute(statement);
                    }
                }
            } catch (java.io.IOException e) {
                throw new SQLException("schema script db/" + routeKey + ".sql can't be read", e);
            }
            CONNECTIONS.put(routeKey, connection);
        }
        return connection;
    }
}
