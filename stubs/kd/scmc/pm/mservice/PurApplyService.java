// Replacement of the purchase app's micro-service (scmc, pm), not the real thing: writes the
// handler, group and purchase method of tasks onto the purchase requisition entries.
package kd.scmc.pm.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PurApplyService {

    /**
     * entryInfos: entry id -> {id: bill id, entryoperator, entryoperatorgroup, purmethod}. Answers
     * one map whose success is false, with a message, when a bill or entry is missing; nothing is
     * written then.
     */
    public List<Map<String, Object>> updateOperatorAndGroup(Map<Long, Map<String, Object>> entryInfos) {
        List<Object> billIds = new ArrayList<>();
        entryInfos.values().forEach(info -> billIds.add(info.get("id")));
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType("pm_purapplybill"));
        Map<Long, DynamicObject> entries = new HashMap<>();
        for (DynamicObject bill : bills) {
            bill.getDynamicObjectCollection("billentry").forEach(entry -> entries.put(entry.getLong("id"), entry));
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<Long, Map<String, Object>> info : entryInfos.entrySet()) {
            DynamicObject entry = entries.get(info.getKey());
            if (entry == null) {
                result.put("success", false);
                result.put("message", "no requisition entry " + info.getKey() + " in bill " + info.getValue().get("id"));
                return List.of(result);
            }
            for (String key : new String[]{"entryoperator", "entryoperatorgroup", "purmethod"}) {
                Object value = info.getValue().get(key);
                // a reference set by id 0 is no reference
                entry.set(key, Long.valueOf(0L).equals(value) ? null : value);
            }
        }
        SaveServiceHelper.save(bills);
        result.put("success", true);
        return List.of(result);
    }
}
