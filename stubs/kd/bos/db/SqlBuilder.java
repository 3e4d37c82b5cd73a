// Stand-in for the host platform (kd.bos), not the real thing: SQL put together from pieces,
// joined by a space, and its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String piece, Object... pieceParams) {
        sql.append(' ').append(piece);
        params.addAll(Arrays.asList(pieceParams));
        return this;
    }

    /** Adds "column IN (?,...)" with one placeholder a value. */
    public SqlBuilder appendIn(String column, Object[] values) {
        sql.append(' ').append(column).append(" IN (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(')');
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
