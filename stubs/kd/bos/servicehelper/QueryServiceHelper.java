// Stand-in for the host platform (kd.bos), not the real thing: flat rows out of DataStore, one
// per entry row when a selected field is an entry field; a reference reads as its id and
// "a.b alias" names a column. The filters apply to each flat row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String[] fields = selectFields.split(",");
        String entryKey = null;
        for (String field : fields) {
            String head = field.trim().split("[ .]")[0];
            if (type.getProperties().get(head) instanceof EntryProp) {
                entryKey = head;
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject obj : DataStore.all(entity)) {
            List<DynamicObject> rows = entryKey == null ? null : obj.getDynamicObjectCollection(entryKey);
            for (DynamicObject row : rows == null || rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                if (!DataStore.matches(obj, row, filters)) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(rowType);
                for (String field : fields) {
                    String[] parts = field.trim().split("\\s+");
                    Object value = row == null && parts[0].startsWith(entryKey + ".") ? null
                            : QFilter.values(obj, row, parts[0]).get(0);
                    flat.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(flat);
            }
        }
        return result;
    }

    /**
     * orderBy and algoKey go unused in this stub, so rows come in the order the store keeps them,
     * unlike the platform's queryDataSet, which sorts the rows by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject flat : query(entity, selectFields, filters)) {
            rows.add(new Row(flat.getValues()));
        }
        return new DataSet(rows);
    }
}
