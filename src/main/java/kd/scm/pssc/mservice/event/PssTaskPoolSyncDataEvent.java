/*
 * Pushes the purchase method, handler and purchase group of pssc_mytask records back to the
 * purchase application lines they came from. Task ids taken from the event's business keys are
 * queried and mapped by source entry id. The map is sent in one call to the updateOperatorAndGroup
 * method of the PurApplyService business service under scmc/pm. A reply whose first element
 * carries success true ends normally, while a false flag or an exception raises KDBizException
 * through dealFailResult.
 */
package kd.scm.pssc.mservice.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ExceptionUtil;

public class PssTaskPoolSyncDataEvent implements IEventServicePlugin {
    private static final Log logger = LogFactory.getLog(PssTaskPoolSyncDataEvent.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object handleEvent(KDBizEvent evt) {
        if (evt instanceof EntityEvent) {
            EntityEvent event = (EntityEvent) evt;
            List<String> businesskeys = event.getBusinesskeys();
            Set<Long> taskids = new HashSet<>(businesskeys.size());
            // Keys must be numeric; Long.parseLong throws on anything else before any query runs.
            businesskeys.forEach(row -> taskids.add(Long.parseLong(row)));
            QFilter idfilter = new QFilter("id", "in", taskids);
            DynamicObjectCollection tasks = QueryServiceHelper.query("pssc_mytask", "purmethod, handler, purgroup,srcbillid,srcentryid", idfilter.toArray());
            HashMap<Long, Map<String, Object>> paramMap = new HashMap<>();
            for (DynamicObject task : tasks) {
                HashMap<String, Object> entryinfoMap = new HashMap<>();
                entryinfoMap.put("entryoperator", task.getLong("handler"));
                entryinfoMap.put("entryoperatorgroup", task.getLong("purgroup"));
                entryinfoMap.put("purmethod", task.getString("purmethod"));
                // srcbillid and srcentryid are read as strings and parsed, so an empty value makes
                // parseLong throw outside the try block.
                entryinfoMap.put("id", Long.parseLong(task.getString("srcbillid")));
                // The map is keyed by source entry id, so when two tasks share a srcentryid only
                // the later one's values are kept.
                paramMap.put(Long.parseLong(task.getString("srcentryid")), entryinfoMap);
            }
            try {
                logger.info("同步采购员入参："+SerializationUtils.toJsonString(paramMap));
                Object o = DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService", "updateOperatorAndGroup",
                        new Object[] {paramMap});
                // A null, non-list or empty reply is treated as nothing to report, and the event
                // id is returned without error.
                if (o instanceof List) {
                    List<Map<String, Object>> resultList = (List<Map<String, Object>>) o;
                    logger.info("同步采购员接口返回值："+SerializationUtils.toJsonString(resultList));
                    if (resultList.size()>0) {
                        Boolean success = (Boolean) resultList.get(0).get("success");
                        if (success) {
                            return evt.getEventId();
                        }
                        // This runs inside the try, so the catch below logs the resulting
                        // KDBizException and calls dealFailResult again, which throws a new
                        // exception with the same message.
                        dealFailResult();
                    }
                }
            } catch (Exception e) {
                logger.error(ExceptionUtil.getStackTrace(e));
                dealFailResult();
            }

        }
        return evt.getEventId();
    }

    /**
     * Logs the localized failure message and always throws, so callers never continue past it.
     */
    private void dealFailResult() {
        String msg = ResManager.loadKDString("同步采购方式、采购员、采购组到采购申请单失败", "PssTaskPoolSyncDataEvent_0",
                "scm-pssc-mservice");
        logger.info(msg);
        throw new KDBizException(msg);
    }
}
