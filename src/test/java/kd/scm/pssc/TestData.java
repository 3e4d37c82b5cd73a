/*
 * Builds, saves and reads back test records. Two orgs, one with the task pool on and one with it
 * off, are created once when the class loads, each with its pssc_param setting. Helpers then make
 * requisitions, tasks and entry rows and save them. Tests call save after changing rows and call
 * reload to see what a service stored, not the in-memory object.
 */
package kd.scm.pssc;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Data saved through the host stand-in, as the host's own forms would save it. */
public final class TestData {
    /**
     * Both constants are set during class loading, each saving a pssc_param row. So
     * getTaskPoolOpen reports "true" for the first org and "false" for the second.
     */
    public static final long POOL_ON_ORG = org(true);
    public static final long POOL_OFF_ORG = org(false);

    /** A new org, with its task-pool setting. */
    private static long org(boolean taskPoolEnable) {
        // A freshly generated id keeps these orgs apart from settings saved by any other test.
        long org = kd.bos.db.DB.genLongId("bos_org");
        DynamicObject param = newObject("pssc_param");
        param.set("org", org);
        param.set("taskpoolenable", taskPoolEnable);
        save(param);
        return org;
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject addRow(DynamicObject obj, String entryKey) {
        DynamicObjectCollection rows = obj.getDynamicObjectCollection(entryKey);
        // The row takes the collection's own item type, so any entry, including a nested one such
        // as suppliers, can be built this way.
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row);
        return row;
    }

    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** A purchase requisition with one entry a quantity. */
    public static DynamicObject requisition(long org, String... qtys) {
        DynamicObject bill = newObject("pm_purapplybill");
        bill.set("org", org);
        for (String qty : qtys) {
            addRow(bill, "billentry").set("qty", new BigDecimal(qty));
        }
        return save(bill);
    }

    /**
     * Gives the task a fresh srcentryid, so services that look tasks up by entry id find it
     * without any requisition behind it.
     */
    public static DynamicObject task(String handleStatus, String qty) {
        DynamicObject task = newObject("pssc_mytask");
        task.set("handlestatus", handleStatus);
        task.set("qty", new BigDecimal(qty));
        task.set("srcentryid", String.valueOf(kd.bos.db.DB.genLongId("pssc_mytask")));
        return save(task);
    }

    public static DynamicObject reload(DynamicObject obj) {
        // Loads a new copy by primary key; the object passed in keeps its old values.
        return BusinessDataServiceHelper.load(new Object[]{obj.getPkValue()}, obj.getDynamicObjectType())[0];
    }

    /** The tasks of a requisition, in the order they were stored. */
    public static DynamicObject[] tasksOf(DynamicObject bill) {
        // Tasks are matched on srcbillid, the requisition's primary key. Only the listed fields
        // are loaded, so a test that saves one of these tasks writes just those fields.
        return BusinessDataServiceHelper.load("pssc_mytask", "srcentryid,qty,handlestatus,statusbeforeend,handler",
                new QFilter("srcbillid", "=", bill.getPkValue()).toArray());
    }

    public static DynamicObject row(DynamicObject bill, int index) {
        // index counts the current billentry rows, so after a removal, index 0 is the row that
        // used to be second.
        return bill.getDynamicObjectCollection("billentry").get(index);
    }
}
