// Stand-in for the host platform (kd.bos), not the real thing: rows that can be read once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> once = new ArrayList<>(rows);
        rows.clear();
        return once.iterator();
    }

    @Override
    public void close() {
        rows.clear();
    }
}
