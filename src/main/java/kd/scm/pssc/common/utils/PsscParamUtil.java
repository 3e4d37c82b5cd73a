package kd.scm.pssc.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务池参数
 */
public class PsscParamUtil {

    /**
     * "true" or "false" for each org that has a task-pool setting (pssc_param); orgs without one
     * are absent from the map.
     */
    public static Map<String, String> ifTaskPoolEnable(Set<String> orgIds) {
        Map<String, String> result = new HashMap<>(orgIds.size());
        QFilter orgFilter = new QFilter("org", "in", orgIds);
        for (DynamicObject param : QueryServiceHelper.query("pssc_param", "org, taskpoolenable", orgFilter.toArray())) {
            result.put(param.getString("org"), String.valueOf(Boolean.parseBoolean(param.getString("taskpoolenable"))));
        }
        return result;
    }
}
