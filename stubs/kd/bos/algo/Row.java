// Stand-in for the host platform (kd.bos), not the real thing: one row of a DataSet, its names
// case-insensitive.
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

public class Row {
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = get(name);
        if (value == null || value instanceof Number) {
            return value == null ? null : ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }
}
