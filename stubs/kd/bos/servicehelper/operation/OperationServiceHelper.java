// Stand-in for the host platform (kd.bos), not the real thing: "audit" / "unaudit" set the stored
// objects' billstatus to C / A where the entity has that field; an operation then hands an
// EntityEvent (the objects' ids as business keys) to each handler that the resource
// eventsubscription.json names for the entity and operation; "delete" then removes the
// objects, so that a handler still reads what it deletes. A handler's exception is logged, not
// thrown, as the event centre runs handlers apart from the operation.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {
    private static final Log log = LogFactory.getLog(OperationServiceHelper.class);
    private static final JSONObject SUBSCRIPTIONS;

    static {
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/eventsubscription.json")) {
            SUBSCRIPTIONS = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("eventsubscription.json can't be read", e);
        }
    }

    public static void executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject obj : objects) {
            keys.add(String.valueOf(obj.getPkValue()));
        }
        boolean audit = "audit".equals(operation);
        if ((audit || "unaudit".equals(operation)) && EntityMetadataCache.getDataEntityType(entity).getProperties().get("billstatus") != null) {
            for (String key : keys) {
                DynamicObject stored = DataStore.find(entity, key);
                if (stored != null) {
                    stored.set("billstatus", audit ? "C" : "A");
                }
            }
        }
        JSONObject operations = SUBSCRIPTIONS.getJSONObject(entity);
        JSONArray handlers = operations == null ? null : operations.getJSONArray(operation);
        for (Object handler : handlers == null ? new JSONArray() : handlers) {
            EntityEvent event = new EntityEvent(DB.genLongId("t_bec_event"), entity, operation, keys);
            try {
                ((IEventServicePlugin) Class.forName(handler.toString()).getDeclaredConstructor().newInstance()).handleEvent(event);
            } catch (Exception e) {
                log.error(handler + " failed on " + entity + " " + operation, e);
            }
        }
        if ("delete".equals(operation)) {
            DataStore.delete(entity, keys);
        }
    }
}
