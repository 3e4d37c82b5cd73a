/*
 * Deletes pssc_mytask records when a pm_purapplybill is unaudited, but only for bills whose org
 * has the task pool enabled. It reads each bill's org and asks PsscParamUtil.ifTaskPoolEnable for
 * a flag per org. Bills whose org is flagged "false" are dropped, and the delete operation runs on
 * tasks whose srcbillid matches the remaining ids. Other entities or operations, and
 * non-EntityEvents, do nothing beyond logging, and the event id is always returned.
 */
package kd.scm.pssc.mservice.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.common.utils.PsscParamUtil;

public class PsscAutoDeleteTaskEvent implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(PsscAutoDeleteTaskEvent.class);

    @Override
    public Object handleEvent(KDBizEvent e) {
        if (e instanceof EntityEvent) {
            EntityEvent event = (EntityEvent) e;
            String entityNumber = event.getEntityNumber();
            String operation = event.getOperation();
            List<String> businesskeys = event.getBusinesskeys();

            if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(operation) || businesskeys == null
                    || businesskeys.size() == 0) {
                logger.info("事件订阅的参数为空");
                return e.getEventId();
            }
            if ("pm_purapplybill".equals(entityNumber) && "unaudit".equals(operation)) {

                //组织是否开启任务池判断
                List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter idFilter = new QFilter("id", "in", ids);
                DynamicObjectCollection applyBills = QueryServiceHelper.query(entityNumber, "id, org", idFilter.toArray());
                HashSet<String> orgSet = new HashSet<>();
                HashMap<Long, String> idOrgidMap = new HashMap<>();
                for (DynamicObject applyBill : applyBills) {
                    orgSet.add(applyBill.getString("org"));
                    // Org ids are read as strings to match the string keys used for the enablement
                    // lookup.
                    idOrgidMap.put(applyBill.getLong("id"), applyBill.getString("org"));
                }
                Map<String, String> poolEnableMap = PsscParamUtil.ifTaskPoolEnable(orgSet);

                // Only an exact "false" removes a bill; an org missing from the map, or a bill id
                // the query did not find, gives null, and that bill is kept.
                ids.removeIf(id -> "false".equals(poolEnableMap.get(idOrgidMap.get(id))));
                List<String> idStringList = ids.stream().map(Object::toString).collect(Collectors.toList());

                if (!ids.isEmpty()) {
                    // srcbillid is compared as text, which is why the remaining ids were converted
                    // to strings.
                    QFilter filter = new QFilter("srcbillid", "in", idStringList);
                    DynamicObject[] pssc_mytask = BusinessDataServiceHelper.load("pssc_mytask", "id", filter.toArray());
                    // Goes through the delete operation with the loaded objects, which hold only
                    // the id field, instead of issuing a direct database delete.
                    OperationServiceHelper.executeOperate("delete", "pssc_mytask", pssc_mytask, null);
                }

            }
        } else {
            logger.info("事件订阅绑定的事件定义不是操作事件");
        }
        return e.getEventId();
    }
}
