/*
 * Refreshes task-pool data when a purchase change bill takes effect. For a bizvalid operation on
 * pm_xpurapplybill, it collects each change bill's sourcebillid and hands them to
 * PsscBillServiceImpl.updateTaskByReqChangeIds. For bizvalid on pm_batxpurapplybill, it collects
 * the entry-level xsbillentryid values and hands them to updateTaskByReqBatchChangeIds. Any other
 * entity and operation pair, blank event data or a non-EntityEvent is only logged or ignored. The
 * event id is returned in every case.
 */
package kd.scm.pssc.mservice.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.mservice.PsscBillServiceImpl;
import kd.scm.pssc.mservice.api.IPsscBillService;

public class PsscApplyBillChangeEvent implements IEventServicePlugin {
    private static final Log logger = LogFactory.getLog(PsscApplyBillChangeEvent.class);

    @Override
    public Object handleEvent(KDBizEvent e) {
        if (e instanceof EntityEvent) {
            EntityEvent event = (EntityEvent) e;

            String entityNumber = event.getEntityNumber();      // 实体标识
            String operation = event.getOperation();            // 当前执行的操作
            List<String> businesskeys = event.getBusinesskeys();        // 单据主键

            if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(operation) || businesskeys == null
                    || businesskeys.size() == 0) {
                logger.info("事件订阅的参数为空");
                return e.getEventId();
            }

            // Business keys are parsed to Long before either branch runs, so a non-numeric key
            // throws here.
            List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
            if ("pm_xpurapplybill".equals(entityNumber) && "bizvalid".equals(operation)) {      // 申购单变更单生效
                // 申购单变更单，查询对应单据信息
                QFilter idFilter = new QFilter("id", "in", ids);
                DynamicObjectCollection pm_xpurapplybill = QueryServiceHelper.query("pm_xpurapplybill", "id, sourcebillid", idFilter.toArray());

                // An empty query result, for example when none of the ids exist, ends handling
                // without calling the service.
                if (CollectionUtils.isEmpty(pm_xpurapplybill)) {
                    logger.info("查询申请变更单失败，变更单ID：" + ids);
                    return e.getEventId();
                }

                // 数据组配、更新任务池的数据
                Set<String> reqBillIds = new HashSet<>();
                for (DynamicObject dynamicObject : pm_xpurapplybill) {
                    // Ids are kept as strings in a set, so several change bills that point to the
                    // same source bill produce one id.
                    reqBillIds.add(dynamicObject.getString("sourcebillid"));            // 单据对应的需求申请单ID
                }
                IPsscBillService service = new PsscBillServiceImpl();
                service.updateTaskByReqChangeIds(reqBillIds);

            } else if ("pm_batxpurapplybill".equals(entityNumber) && "bizvalid".equals(operation)) {        // 批量申请变更单生效
                // 批量申请单变更单，查询对应单据信息
                QFilter idFilter = new QFilter("id", "in", ids);
                // Selecting entry fields returns one row per entry line, so a bill with three
                // entries gives three rows.
                DynamicObjectCollection pm_batxpurapplybill = QueryServiceHelper.query("pm_batxpurapplybill", "id, entryentity.xsbillid xsbillid, entryentity.xsbillentryid xsbillentryid", idFilter.toArray());

                if (CollectionUtils.isEmpty(pm_batxpurapplybill)) {
                    logger.info("查询批量申请变更单失败，变更单ID：" + ids);
                    return e.getEventId();
                }

                // 数据组配、更新任务池的数据
                List<Long> srcEntryIds = new ArrayList<>();
                for (DynamicObject bill : pm_batxpurapplybill) {
                    long srcentryid = bill.getLong("xsbillentryid");            // 单据体对应的需求申请单体ID
                    // Zero marks an entry with no linked source line, which is skipped; duplicates
                    // are kept, since this is a list.
                    if (srcentryid != 0) {
                        srcEntryIds.add(srcentryid);
                    }
                }

                IPsscBillService service = new PsscBillServiceImpl();
                // Runs even if every entry was skipped, in which case it passes an empty list.
                service.updateTaskByReqBatchChangeIds(srcEntryIds);
            }

        } else {
            logger.info("事件订阅绑定的事件定义不是操作事件");
        }
        return e.getEventId();
    }
}
