/*
 * Exercises the requisition-side task-pool service on saved data. The tests cover contract
 * terminate and restore by entry ids, task resync after a requisition change, order statuses from
 * entry join quantities, and the per-org pool switch. Requisitions get their tasks by being
 * audited. Each check reloads records so it sees what the service saved.
 */
package kd.scm.pssc.mservice;

import static kd.scm.pssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;

class PsscBillServiceImplTest {
    private final PsscBillServiceImpl service = new PsscBillServiceImpl();

    /** An audited requisition of an org with the pool on: its tasks, pushed by the audit event. */
    static DynamicObject auditedRequisition(String... qtys) {
        // The audit runs on the saved bill and its event pushes the tasks, so tasksOf finds one
        // task per entry afterwards.
        DynamicObject bill = requisition(POOL_ON_ORG, qtys);
        OperationServiceHelper.executeOperate("audit", "pm_purapplybill", new DynamicObject[]{bill}, OperateOption.create());
        return bill;
    }

    @Test
    void terminatesThenRestoresTasksButNeverASuspendedOne() {
        // With type "1", the open task becomes TERMINATED and keeps PARTORDER in statusbeforeend.
        // The suspended task must stay as it is.
        DynamicObject open = task(HandleStatusEnums.PARTORDER.getValue(), "1");
        DynamicObject suspended = task(HandleStatusEnums.SUSPEND.getValue(), "1");
        Set<Long> entryIds = Set.of(open.getLong("srcentryid"), suspended.getLong("srcentryid"));

        assertEquals(true, service.updateContractStatus(entryIds, "1").get("success"));
        assertEquals(HandleStatusEnums.TERMINATED.getValue(), reload(open).getString("handlestatus"));
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(open).getString("statusbeforeend"));
        // A second terminate must not overwrite statusbeforeend with TERMINATED, so the earlier
        // status survives a repeat.
        service.updateContractStatus(entryIds, "1");
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(open).getString("statusbeforeend"));

        // Type "2" restores handlestatus from statusbeforeend. The suspended task is left SUSPEND,
        // with nothing stored behind it.
        service.updateContractStatus(entryIds, "2");
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(open).getString("handlestatus"));
        assertEquals(HandleStatusEnums.SUSPEND.getValue(), reload(suspended).getString("handlestatus"));
        assertNull(reload(suspended).getString("statusbeforeend"));

        // An empty id set is reported as failure, not as a successful no-op.
        assertEquals(false, service.updateContractStatus(Collections.emptySet(), "1").get("success"));
    }

    @Test
    void changedRequisitionDeletesResyncsAndPushesTasks() {
        DynamicObject bill = auditedRequisition("1", "2", "3");
        DynamicObject[] tasks = tasksOf(bill);
        assertEquals(3, tasks.length);
        // Approvals for the tasks of entries 2 and 3. Only entry 2 is edited below, so only its
        // approval is expected to get cancelstatus "1".
        DynamicObject approveOfChanged = approval(tasks[1]);
        DynamicObject approveOfUnchanged = approval(tasks[2]);

        // the change: entry 1 is gone, entry 2 has a new qty, entry 4 is new
        bill = reload(bill);
        // Removing row 0 drops entry 1. Row 0 is then the old entry 2, which gets qty 20, a
        // comment and a supplier row.
        bill.getDynamicObjectCollection("billentry").remove(0);
        row(bill, 0).set("qty", new BigDecimal("20"));
        row(bill, 0).set("entrycomment", "urgent");
        row(bill, 0).set("entrycomment_tag", "urgent, deliver by Friday");
        DynamicObject supplier = save(newObject("bd_supplier"));
        addRow(row(bill, 0), "suppliers").set("fbasedataid", supplier);
        // The new entry 4 has no task yet, so the resync must push one, in PENDING.
        addRow(bill, "billentry").set("qty", new BigDecimal("4"));
        save(bill);

        Map<String, Object> result = service.updateTaskByReqChangeIds(Set.of(bill.getPkValue().toString()));

        assertEquals(true, result.get("success"));
        // Tasks are keyed by source entry id. The keys must equal the bill's current entry ids, so
        // the removed entry's task is gone and each remaining or new entry has one.
        Map<Long, DynamicObject> now = Arrays.stream(tasksOf(bill)).collect(Collectors.toMap(t -> t.getLong("srcentryid"), t -> t));
        List<Long> entryIds = bill.getDynamicObjectCollection("billentry").stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        assertEquals(Set.copyOf(entryIds), now.keySet());
        // compareTo ignores scale, so a stored 20.00 still counts as 20.
        assertEquals(0, new BigDecimal("20").compareTo(now.get(entryIds.get(0)).getBigDecimal("qty")));
        assertEquals(HandleStatusEnums.PENDING.getValue(), now.get(entryIds.get(2)).getString("handlestatus"));
        // Reloaded to check that the entry's tag text and nested supplier rows were copied onto
        // the task.
        DynamicObject resynced = reload(now.get(entryIds.get(0)));
        assertEquals("urgent, deliver by Friday", resynced.getString("entrycomment_tag"));
        assertEquals(supplier.getPkValue(), resynced.getDynamicObjectCollection("suppliers").get(0).getDynamicObject("fbasedataid").getPkValue());
        assertEquals("1", reload(approveOfChanged).getDynamicObjectCollection("entryentity").get(0).getString("cancelstatus"));
        assertNull(reload(approveOfUnchanged).getDynamicObjectCollection("entryentity").get(0).getString("cancelstatus"));

        // An id that matches no requisition is a failure.
        assertEquals(false, service.updateTaskByReqChangeIds(Set.of("42")).get("success"));
    }

    static DynamicObject approval(DynamicObject task) {
        DynamicObject approve = newObject("pssc_task_approve");
        // The approval starts in billstatus A and points to the task through its id as text in
        // srcbillid.
        approve.set("billstatus", "A");
        addRow(approve, "entryentity").set("srcbillid", task.getPkValue().toString());
        return save(approve);
    }

    @Test
    void batchChangeSetsOrderStatusFromJoinQtyAndKeepsSuspension() {
        // Quantities 10, 5, 2.5 and 3 are set against joinqty 4, 5, 2 and 1 below. Less than qty
        // gives PARTORDER, equal gives TOORDER.
        DynamicObject bill = auditedRequisition("10", "5", "2.5", "3");
        DynamicObject[] tasks = tasksOf(bill);
        // The second task is suspended first, so its new status must land in statusbeforeend.
        tasks[1].set("handlestatus", HandleStatusEnums.SUSPEND.getValue());
        save(tasks[1]);
        bill = reload(bill);
        row(bill, 0).set("joinqty", new BigDecimal("4"));
        row(bill, 1).set("joinqty", new BigDecimal("5"));
        row(bill, 2).set("joinqty", new BigDecimal("2"));
        row(bill, 3).set("joinqty", new BigDecimal("1"));
        save(bill);
        // The fourth task is terminated before the batch. The batch must keep it TERMINATED and
        // store the joinqty result, 1 of 3 giving PARTORDER, in statusbeforeend.
        service.updateContractStatus(Set.of(row(bill, 3).getLong("id")), "1");

        // The batch is run with all four entry ids, so each task is recomputed from its entry's
        // joinqty.
        service.updateTaskByReqBatchChangeIds(bill.getDynamicObjectCollection("billentry").stream().map(e -> e.getLong("id")).collect(Collectors.toList()));

        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(tasks[0]).getString("handlestatus"));
        assertEquals(HandleStatusEnums.SUSPEND.getValue(), reload(tasks[1]).getString("handlestatus"));
        // 5 of 5 gives TOORDER, stored behind the suspension.
        assertEquals(HandleStatusEnums.TOORDER.getValue(), reload(tasks[1]).getString("statusbeforeend"));
        // fractional quantities count, and a terminated task stays terminated
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(tasks[2]).getString("handlestatus"));
        assertEquals(HandleStatusEnums.TERMINATED.getValue(), reload(tasks[3]).getString("handlestatus"));
        assertEquals(HandleStatusEnums.PARTORDER.getValue(), reload(tasks[3]).getString("statusbeforeend"));

        // Unlike a requisition change, a batch change must leave this approval's cancelstatus
        // empty.
        DynamicObject approve = approval(tasks[0]);
        service.updateTaskByReqBatchChangeIds(Arrays.asList(row(bill, 0).getLong("id")));
        assertNull(reload(approve).getDynamicObjectCollection("entryentity").get(0).getString("cancelstatus"));
    }

    @Test
    void taskPoolSwitchPerOrg() {
        // Org 300 has no setting and must be absent from the map, not reported as "false".
        Map<String, String> open = service.getTaskPoolOpen(Set.of(String.valueOf(POOL_ON_ORG), String.valueOf(POOL_OFF_ORG), "300"));

        assertEquals(Map.of(String.valueOf(POOL_ON_ORG), "true", String.valueOf(POOL_OFF_ORG), "false"), open);
    }
}
