// Stand-in for the host platform (kd.bos), not the real thing: the in-memory data of every
// entity, keyed by id. It hands out and takes in copies only.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static synchronized List<DynamicObject> all(String entity) {
        return new ArrayList<>(STORE.getOrDefault(entity, new LinkedHashMap<>()).values());
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        return STORE.getOrDefault(entity, new LinkedHashMap<>()).get(QFilter.text(id));
    }

    /**
     * Gives ids to the object and its entry rows that have none, then stores a copy; an object
     * already stored takes over only the values this one holds.
     */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDynamicObjectType().getName();
        Map<String, DynamicObject> objects = STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        DynamicObject stored = objects.get(QFilter.text(obj.getPkValue()));
        if (stored == null) {
            objects.put(QFilter.text(obj.getPkValue()), (DynamicObject) copy(obj));
        } else {
            obj.getValues().forEach((k, v) -> stored.set(k, copy(v)));
        }
    }

    public static synchronized void delete(String entity, Collection<String> ids) {
        ids.forEach(STORE.getOrDefault(entity, new LinkedHashMap<>())::remove);
    }

    public static boolean matches(DynamicObject obj, DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(obj, row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies objects and entry or mul-basedata collections to any depth, references held as
     * objects included. Any other value is shared as it is, so a caller can never reach stored
     * data through a copy.
     */
    public static Object copy(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject source = (DynamicObject) value;
            DynamicObject target = new DynamicObject(source.getDynamicObjectType());
            source.getValues().forEach((k, v) -> target.set(k, copy(v)));
            return target;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = source instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(source.getDynamicObjectType())
                    : new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(row -> target.add((DynamicObject) copy(row)));
            return target;
        }
        return value;
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", DB.genLongId(obj.getDynamicObjectType().getName()));
        }
        for (IDataEntityProperty prop : obj.getDynamicObjectType().getProperties()) {
            if (prop instanceof EntryProp && obj.getValues().get(prop.getName()) != null) {
                obj.getDynamicObjectCollection(prop.getName()).forEach(DataStore::assignIds);
            }
        }
    }
}
