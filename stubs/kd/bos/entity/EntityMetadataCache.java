// Stand-in for the host platform (kd.bos), not the real thing: entity types read from the
// resource metadata.json. Each entity maps its keys to a kind ("field", "basedata <entity>",
// "largetext", "mulbasedata <entity>") or, for an entry, to an object of the entry's keys.
// Every type gets the primary key "id"; a large text gets its companion "<key>_tag".
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json")) {
            JSONObject entities = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            for (String name : entities.keySet()) {
                MainEntityType type = new MainEntityType(name);
                fill(type, entities.getJSONObject(name));
                TYPES.put(name, type);
            }
        } catch (IOException e) {
            throw new IllegalStateException("metadata.json can't be read", e);
        }
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + name);
        }
        return type;
    }

    private static void fill(DynamicObjectType type, JSONObject fields) {
        type.getProperties().add(new FieldProp("id"));
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                DynamicObjectType entryType = new DynamicObjectType(key);
                fill(entryType, (JSONObject) field.getValue());
                type.getProperties().add(new EntryProp(key, entryType));
                continue;
            }
            String kind = field.getValue().toString();
            if (kind.startsWith("basedata")) {
                type.getProperties().add(new BasedataProp(key));
            } else if (kind.startsWith("mulbasedata")) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                rowType.getProperties().add(new FieldProp("id"));
                rowType.getProperties().add(new BasedataProp("fbasedataid"));
                type.getProperties().add(new MulBasedataProp(key, rowType));
            } else if (kind.equals("largetext")) {
                type.getProperties().add(new LargeTextProp(key));
                type.getProperties().add(new FieldProp(key + "_tag"));
            } else {
                type.getProperties().add(new FieldProp(key));
            }
        }
    }
}
