package kd.scm.pssc.common.helper.status;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;

/**
 * The bills made from tasks carry the task id in the entry field srcbillid. On audit an order
 * turns its tasks into PARTORDER (entry qty below the task qty) or TOORDER, a sourcing bill into
 * SOURCING; unaudit and delete bring them back to PENDING. A terminated task stays; for a
 * suspended task the new status goes into statusbeforeend.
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
        boolean audit = "audit".equals(operation);
        if (!audit && !"unaudit".equals(operation) && !"delete".equals(operation)) {
            return;
        }
        // 任务id -> 下游单据分录数量合计
        Map<String, BigDecimal> taskQtys = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, entryKey + ".srcbillid srcbillid, " + entryKey + ".qty qty",
                new QFilter("id", "in", businessKeys).toArray())) {
            if (row.getString("srcbillid") != null) {
                taskQtys.merge(row.getString("srcbillid"), row.getBigDecimal("qty"), BigDecimal::add);
            }
        }
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,statusbeforeend,qty",
                new QFilter("id", "in", taskQtys.keySet()).toArray());
        for (DynamicObject task : tasks) {
            String status = task.getString("handlestatus");
            if (HandleStatusEnums.TERMINATED.getValue().equals(status)) {
                continue;
            }
            HandleStatusEnums newStatus = HandleStatusEnums.PENDING;
            if (audit && !isOrder) {
                newStatus = HandleStatusEnums.SOURCING;
            } else if (audit) {
                newStatus = taskQtys.get(task.getString("id")).compareTo(task.getBigDecimal("qty")) < 0
                        ? HandleStatusEnums.PARTORDER : HandleStatusEnums.TOORDER;
            }
            task.set(HandleStatusEnums.SUSPEND.getValue().equals(status) ? "statusbeforeend" : "handlestatus", newStatus.getValue());
        }
        SaveServiceHelper.save(tasks);
    }
}
