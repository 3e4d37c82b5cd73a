package kd.scm.pssc.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 分包分组：按分组方案的字段把需求分组
 */
public class PsscPackageGroupHelper {

    /**
     * Items whose values for every field key of the scheme (pssc_packagegroupschema) are equal
     * fall into one group. Each item gets its group number under "groupno", numbered from 1 in
     * ascending order of the first id of each group. An unknown scheme hands the items back as
     * they came.
     */
    public static Map<Long, JSONObject> packageGroup(Map<Long, JSONObject> unDealInfo, Long schemaId) {
        List<String> fieldKeys = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pssc_packagegroupschema", "entryentity.fieldkey fieldkey",
                new QFilter("id", "=", schemaId).toArray())) {
            if (row.getString("fieldkey") != null) {
                fieldKeys.add(row.getString("fieldkey"));
            }
        }
        if (fieldKeys.isEmpty()) {
            return unDealInfo;
        }
        Map<List<Object>, Integer> groups = new HashMap<>();
        Map<Long, JSONObject> result = new LinkedHashMap<>();
        for (Map.Entry<Long, JSONObject> item : new TreeMap<>(unDealInfo).entrySet()) {
            List<Object> values = new ArrayList<>();
            fieldKeys.forEach(key -> values.add(item.getValue().get(key)));
            item.getValue().put("groupno", groups.computeIfAbsent(values, k -> groups.size() + 1));
            result.put(item.getKey(), item.getValue());
        }
        return result;
    }
}
