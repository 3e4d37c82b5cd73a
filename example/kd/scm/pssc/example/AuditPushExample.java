package kd.scm.pssc.example;

import java.math.BigDecimal;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part for one flow: a purchase requisition of an org with the task pool on is
 * saved and audited; the event subscription hands the audit to PsscAutoPushTaskEvent, which
 * pushes one task for each entry. Prints those tasks.
 */
public class AuditPushExample {

    public static void main(String[] args) {
        DynamicObject param = new DynamicObject(EntityMetadataCache.getDataEntityType("pssc_param"));
        param.set("org", 100L);
        param.set("taskpoolenable", true);
        SaveServiceHelper.save(new DynamicObject[]{param});

        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("pm_purapplybill"));
        bill.set("billno", "PA-0001");
        bill.set("org", 100L);
        for (String qty : new String[]{"10", "25"}) {
            DynamicObject entry = new DynamicObject(bill.getDynamicObjectCollection("billentry").getDynamicObjectType());
            entry.set("qty", new BigDecimal(qty));
            bill.getDynamicObjectCollection("billentry").add(entry);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        OperationServiceHelper.executeOperate("audit", "pm_purapplybill", new DynamicObject[]{bill}, OperateOption.create());

        System.out.println("tasks of requisition " + bill.getPkValue() + ":");
        for (DynamicObject task : QueryServiceHelper.query("pssc_mytask", "id, srcbillid, srcentryid, handlestatus",
                new QFilter("srcbillid", "=", bill.getPkValue()).toArray())) {
            System.out.println("id=" + task.get("id") + " srcbillid=" + task.get("srcbillid")
                    + " srcentryid=" + task.get("srcentryid") + " handlestatus=" + task.get("handlestatus"));
        }
    }
}
