// Stand-in for the host platform (kd.bos), not the real thing: a data object is a map of
// property values over a type read from the metadata resource.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The names that hold a value: set, stored or loaded. */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * A set value first; an entry or mul-basedata property not set yet gives a new empty
     * collection; a dotted name resolves through a reference, or on an entry row whose entry the
     * first segment names, on the row itself.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        IDataEntityProperty prop = type == null ? null : type.getProperties().get(name);
        if (prop instanceof EntryProp) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) prop).getItemType());
            values.put(name, rows);
            return rows;
        }
        if (prop instanceof MulBasedataProp) {
            DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(((MulBasedataProp) prop).getItemType());
            values.put(name, rows);
            return rows;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            if (type != null && head.equals(type.getName())) {
                return get(rest);
            }
            Object ref = get(head);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(rest) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
