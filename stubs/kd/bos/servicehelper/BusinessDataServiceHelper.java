// Stand-in for the host platform (kd.bos), not the real thing: reads copies out of DataStore.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The objects that pass the filters, holding only the selected fields and id; a selected entry comes whole. */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : DataStore.all(entity)) {
            if (DataStore.matches(obj, null, filters)) {
                DynamicObject selected = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                selected.set("id", obj.getPkValue());
                for (String field : selectFields.split(",")) {
                    String head = field.trim().split("[ .]")[0];
                    if (!head.isEmpty()) {
                        selected.set(head, DataStore.copy(obj.get(head)));
                    }
                }
                result.add(selected);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return loadFromCache(pks, type.getName()).values().toArray(new DynamicObject[0]);
    }

    /** Whole objects keyed by their stored id; pks that match nothing are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.find(entity, pk);
            if (obj != null) {
                result.put(obj.getPkValue(), (DynamicObject) DataStore.copy(obj));
            }
        }
        return result;
    }

    /** References are held whole here, so there is nothing to fill in. */
    public static void loadRefence(Object[] objects, DynamicObjectType type) {
    }
}
