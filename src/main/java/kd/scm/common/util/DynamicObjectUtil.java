/*
 * Builds comma-separated query field lists from an entity's metadata. getSelectfields lists the
 * header fields, and getEntrySelectfields appends one entry's fields with the entry key as prefix.
 * Both go through fieldsOf, which skips entry collections and also skips id unless withId is set.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 按元数据拼接查询字段
 */
public class DynamicObjectUtil {

    /**
     * The header fields of the entity, comma-separated; withId also lists the primary key.
     */
    public static String getSelectfields(String entity, boolean withId) {
        // The prefix is empty, so header names come out bare: properties a and b give "a,b".
        return String.join(",", fieldsOf(EntityMetadataCache.getDataEntityType(entity), "", withId));
    }

    /**
     * The given fields, then entryKey.field for each field of the entry.
     */
    public static String getEntrySelectfields(String fields, String entity, String entryKey, boolean withId) {
        // entryKey must name an entry property of the entity, or the cast to EntryProp fails.
        EntryProp entry = (EntryProp) EntityMetadataCache.getDataEntityType(entity).getProperties().get(entryKey);
        // Entry fields come after the given ones with the prefix "entryKey.": field qty of entry
        // billentry becomes billentry.qty.
        return fields + "," + String.join(",", fieldsOf(entry.getItemType(), entryKey + ".", withId));
    }

    private static List<String> fieldsOf(DynamicObjectType type, String prefix, boolean withId) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            // Nested entries are collections, not columns, so they are left out at every level. id
            // is dropped only when withId is false.
            if (!(prop instanceof EntryProp) && (withId || !"id".equals(prop.getName()))) {
                fields.add(prefix + prop.getName());
            }
        }
        return fields;
    }
}
