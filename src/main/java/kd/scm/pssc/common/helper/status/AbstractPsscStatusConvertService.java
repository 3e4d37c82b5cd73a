package kd.scm.pssc.common.helper.status;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;

/**
 * The bills made from tasks carry the task id in the entry field srcbillid. After an audit, unaudit
 * or delete, each task these bills name gets its status from all audited (billstatus C) bills of
 * the entity made from it, the bills being deleted left out: none gives PENDING; orders give
 * PARTORDER (their entry qty summed below the task qty) or TOORDER, sourcing bills SOURCING. A
 * terminated task stays; for a suspended task the new status goes into statusbeforeend.
 */
public abstract class AbstractPsscStatusConvertService implements IPsscStatusConvertService {
    private final String entityNumber;
    private final String entryKey;
    private final boolean isOrder;

    protected AbstractPsscStatusConvertService(String entityNumber, String entryKey, boolean isOrder) {
        this.entityNumber = entityNumber;
        this.entryKey = entryKey;
        this.isOrder = isOrder;
    }

    @Override
    public void statusConvert(List<String> businessKeys, String operation, Map<String, Object> variables) {
        boolean delete = "delete".equals(operation);
        if (!"audit".equals(operation) && !"unaudit".equals(operation) && !delete) {
            return;
        }
        String fields = "id, " + entryKey + ".srcbillid srcbillid, " + entryKey + ".qty qty";
        Set<String> taskIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, fields, new QFilter("id", "in", businessKeys).toArray())) {
            if (row.getString("srcbillid") != null) {
                taskIds.add(row.getString("srcbillid"));
            }
        }
        // 任务id -> 已审核下游单据分录数量合计（删除中的单据除外）
        Map<String, BigDecimal> taskQtys = new HashMap<>();
        QFilter audited = new QFilter("billstatus", "=", "C").and(new QFilter(entryKey + ".srcbillid", "in", taskIds));
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, fields, audited.toArray())) {
            if (!delete || !businessKeys.contains(row.getString("id"))) {
                taskQtys.merge(row.getString("srcbillid"), row.getBigDecimal("qty"), BigDecimal::add);
            }
        }
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,statusbeforeend,qty",
                new QFilter("id", "in", taskIds).toArray());
        for (DynamicObject task : tasks) {
            String status = task.getString("handlestatus");
            if (HandleStatusEnums.TERMINATED.getValue().equals(status)) {
                continue;
            }
            BigDecimal ordered = taskQtys.get(task.getString("id"));
            HandleStatusEnums newStatus = HandleStatusEnums.PENDING;
            if (ordered != null && !isOrder) {
                newStatus = HandleStatusEnums.SOURCING;
            } else if (ordered != null) {
                newStatus = ordered.compareTo(task.getBigDecimal("qty")) < 0
                        ? HandleStatusEnums.PARTORDER : HandleStatusEnums.TOORDER;
            }
            task.set(HandleStatusEnums.SUSPEND.getValue().equals(status) ? "statusbeforeend" : "handlestatus", newStatus.getValue());
        }
        SaveServiceHelper.save(tasks);
    }
}
