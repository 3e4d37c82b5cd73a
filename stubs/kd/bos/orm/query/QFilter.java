// Stand-in for the host platform (kd.bos), not the real thing: a condition on a property
// ("in", "=" or "!="), values compared by their text. An entry path (billentry.id) matches a
// bill when one of its rows matches, or, given a row, that row alone.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.EntryProp;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject obj, DynamicObject row) {
        Set<String> wanted = new HashSet<>();
        Collection<?> given = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        given.forEach(v -> wanted.add(text(v)));
        boolean hit = false;
        for (Object v : values(obj, row, property)) {
            hit |= "!=".equals(cp) ? !wanted.contains(text(v)) : wanted.contains(text(v));
        }
        return hit && ands.stream().allMatch(f -> f.match(obj, row));
    }

    /** The values of a path on an object: one per entry row for an entry path (the given row alone, if any). */
    public static List<Object> values(DynamicObject obj, DynamicObject row, String path) {
        int dot = path.indexOf('.');
        if (dot > 0 && obj.getDynamicObjectType().getProperties().get(path.substring(0, dot)) instanceof EntryProp) {
            String rest = path.substring(dot + 1);
            List<Object> values = new ArrayList<>();
            for (DynamicObject r : row != null ? Collections.singletonList(row) : obj.getDynamicObjectCollection(path.substring(0, dot))) {
                values.add(r.get(rest));
            }
            return values;
        }
        return Collections.singletonList(obj.get(path));
    }

    /** A reference reads as its id. */
    public static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }
}
