/*
 * Runs operations (audit, unaudit, bizvalid, syncdata, delete, disable) on objects made with the
 * TestData helpers, then checks what the subscribed handlers leave behind. That covers tasks made,
 * removed or updated, values written back to requisition rows, task status after orders and
 * sourcing, and lapsed reminders. Only the orphan case skips operate and calls
 * PssTaskPoolSyncDataEvent.handleEvent directly.
 */
package kd.scm.pssc.mservice.event;

import static kd.scm.pssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;

/** Each handler reached as the host reaches it: an operation, through the event subscription. */
class PsscEventTest {

    /**
     * Every object is operated on as the first one's entity; a call with no objects throws
     * ArrayIndexOutOfBoundsException.
     */
    static void operate(String operation, DynamicObject... objects) {
        OperationServiceHelper.executeOperate(operation, objects[0].getDynamicObjectType().getName(), objects, null);
    }

    /**
     * One audit covers both bills: the POOL_ON_ORG bill's two rows must give two tasks, the first
     * tied to row 0 by srcentryid and PENDING, while the POOL_OFF_ORG bill gets none.
     */
    @Test
    void auditPushesTasksOnlyWhereThePoolIsOn() {
        DynamicObject on = requisition(POOL_ON_ORG, "1", "2");
        DynamicObject off = requisition(POOL_OFF_ORG, "1");

        operate("audit", on, off);

        DynamicObject[] tasks = tasksOf(on);
        assertEquals(2, tasks.length);
        assertEquals(row(on, 0).getLong("id"), tasks[0].getLong("srcentryid"));
        assertEquals(HandleStatusEnums.PENDING.getValue(), tasks[0].getString("handlestatus"));
        assertEquals(0, tasksOf(off).length);
    }

    @Test
    void unauditDeletesTheTasks() {
        DynamicObject bill = requisition(POOL_ON_ORG, "1", "2");
        operate("audit", bill);

        operate("unaudit", bill);

        assertEquals(0, tasksOf(bill).length);
    }

    /**
     * A pm_xpurapplybill change naming the bill by sourcebillid must add a task for the row added
     * after audit, so one task becomes two. A pm_batxpurapplybill row naming bill row 0 by
     * xsbillentryid must carry that row's new qty of 7 into its task.
     */
    @Test
    void changeBillsTakingEffectUpdateTheTasks() {
        DynamicObject bill = requisition(POOL_ON_ORG, "1");
        operate("audit", bill);
        addRow(bill, "billentry").set("qty", new BigDecimal("2"));
        save(bill);
        DynamicObject change = newObject("pm_xpurapplybill");
        change.set("sourcebillid", bill.getPkValue());

        operate("bizvalid", save(change));

        assertEquals(2, tasksOf(bill).length);

        row(bill, 0).set("qty", new BigDecimal("7"));
        save(bill);
        DynamicObject batchChange = newObject("pm_batxpurapplybill");
        addRow(batchChange, "entryentity").set("xsbillentryid", row(bill, 0).getPkValue());

        operate("bizvalid", save(batchChange));

        // compareTo, not equals, so a stored scale such as 7.00 still counts as 7.
        assertEquals(0, new BigDecimal("7").compareTo(tasksOf(bill)[0].getBigDecimal("qty")));
    }

    /**
     * Handler 7, group 8 and method "2" set on the task must reach the bill's row 0 as
     * entryoperator, entryoperatorgroup and purmethod, read after reloading the bill.
     */
    @Test
    void syncDataWritesHandlerGroupAndMethodBackOrFails() {
        DynamicObject bill = requisition(POOL_ON_ORG, "1");
        operate("audit", bill);
        DynamicObject task = tasksOf(bill)[0];
        task.set("handler", 7L);
        task.set("purgroup", 8L);
        task.set("purmethod", "2");

        operate("syncdata", save(task));

        DynamicObject entry = row(reload(bill), 0);
        assertEquals(7L, entry.getLong("entryoperator"));
        assertEquals(8L, entry.getLong("entryoperatorgroup"));
        assertEquals("2", entry.getString("purmethod"));

        // A task saved with source ids "1" and "2", handed over as an event whose only business
        // key is its id, must make the handler throw KDBizException.
        DynamicObject orphan = newObject("pssc_mytask");
        orphan.set("srcbillid", "1");
        orphan.set("srcentryid", "2");
        EntityEvent event = new EntityEvent(1L, "pssc_mytask", "syncdata", List.of(save(orphan).getPkValue().toString()));
        assertThrows(KDBizException.class, () -> new PssTaskPoolSyncDataEvent().handleEvent(event));
    }

    /**
     * One order row per task, linked by srcbillid: the PENDING task's row of 4 must make it
     * PARTORDER, the SUSPEND task stays suspended with TOORDER kept in statusbeforeend, and the
     * TERMINATED task stays terminated.
     */
    @Test
    void taskStatusFollowsOrdersAndSourcing() {
        DynamicObject below = task(HandleStatusEnums.PENDING.getValue(), "10");
        DynamicObject suspended = task(HandleStatusEnums.SUSPEND.getValue(), "10");
        DynamicObject terminated = task(HandleStatusEnums.TERMINATED.getValue(), "10");
        DynamicObject order = newObject("pm_purorderbill");
        for (DynamicObject task : new DynamicObject[]{below, suspended, terminated}) {
            DynamicObject entry = addRow(order, "billentry");
            entry.set("srcbillid", task.getPkValue().toString());
            entry.set("qty", new BigDecimal(task == below ? "4" : "10"));
        }

        operate("audit", save(order));

        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(below).getString("handlestatus"));
        assertEquals(HandleStatusEnums.SUSPEND.getValue(), reload(suspended).getString("handlestatus"));
        assertEquals(HandleStatusEnums.TOORDER.getValue(), reload(suspended).getString("statusbeforeend"));
        assertEquals(HandleStatusEnums.TERMINATED.getValue(), reload(terminated).getString("handlestatus"));

        // A second order of 6 makes 4 + 6 = 10, the figure the task was made with, and must bring
        // it to TOORDER; unauditing that order must take it back to PARTORDER.
        DynamicObject rest = newObject("pm_purorderbill");
        addRow(rest, "billentry").set("srcbillid", below.getPkValue().toString());
        row(rest, 0).set("qty", new BigDecimal("6"));
        operate("audit", save(rest));
        assertEquals(HandleStatusEnums.TOORDER.getValue(), reload(below).getString("handlestatus"));
        operate("unaudit", rest);
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(below).getString("handlestatus"));

        // A src_demand row naming the task must make it SOURCING on audit, and deleting the demand
        // must return it to PENDING, not PARTORDER, although the order of 4 is still audited.
        DynamicObject demand = newObject("src_demand");
        addRow(demand, "entryentity").set("srcbillid", below.getPkValue().toString());
        operate("audit", save(demand));
        assertEquals(HandleStatusEnums.SOURCING.getValue(), reload(below).getString("handlestatus"));
        operate("delete", demand);
        assertEquals(HandleStatusEnums.PENDING.getValue(), reload(below).getString("handlestatus"));
    }

    /**
     * Two reminder rows go straight into t_pssc_planreminderentry on the pur route; disabling a
     * bos_user whose only set value is its id must mark that user's row "1" and leave the other at
     * "0".
     */
    @Test
    void disabledUsersRemindersLapse() {
        DBRoute pur = DBRoute.of("pur");
        long disabled = DB.genLongId("bos_user");
        long other = DB.genLongId("bos_user");
        for (long reminder : new long[]{disabled, other}) {
            // genLongId ignores its argument and draws every id from one counter, so "t" needs no
            // table and no entry id equals a user id.
            DB.update(pur, "insert into t_pssc_planreminderentry (fentryid, freminderid) values (?, ?)", new Object[]{DB.genLongId("t"), reminder});
        }
        DynamicObject user = newObject("bos_user");
        user.set("id", disabled);

        operate("disable", user);

        assertEquals("1", lapse(disabled));
        assertEquals("0", lapse(other));
    }

    /**
     * Reads the first row for that reminder; next() throws NoSuchElementException when there is
     * none.
     */
    static String lapse(long reminder) {
        return DB.queryDataSet("test", DBRoute.of("pur"), "select floseefficacy from t_pssc_planreminderentry where freminderid = ?",
                new Object[]{reminder}).iterator().next().getString("floseefficacy");
    }
}
