/*
 * Keeps task-pool records (pssc_mytask) in step with purchase application bills (pm_purapplybill).
 * For status changes, tasks matched by source entry id are terminated or restored, using
 * statusbeforeend to remember the earlier status. For a changed bill, the bill's current entries
 * are compared with the entries that already have tasks. Tasks for removed entries are deleted,
 * tasks for kept entries get mapped fields copied in, and new tasks are pushed for added entries.
 * Field copies use the mapping of the first convert rule between the two entities, and a real
 * entry-field change cancels the task's open approval entries. Every public result is a map
 * holding "success" and, on failure, "errmsg".
 */
package kd.scm.pssc.mservice;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.utils.PsscAutoprocessUtil;
import kd.scm.pssc.common.utils.PsscParamUtil;
import kd.scm.pssc.mservice.api.IPsscBillService;

/**
 * @Description 采购申请单变更单据服务
 */
public class PsscBillServiceImpl implements IPsscBillService {

	/**
	 * Shared by all instances for status and push error messages.
	 */
	private static Log log = LogFactory.getLog(PsscBillServiceImpl.class);

    /**
     * type "1" terminates tasks and type "2" restores them. Any other value changes nothing but
     * still saves the loaded tasks.
     */
    @Override
    public Map<String, Object> updateContractStatus(Set<Long> reqEntryIds, String type) {
        log.info("更新任务池处理状态，供应链参数：" + JSONObject.toJSONString(reqEntryIds));
        // Returns a failure map before any query, so no task is touched.
        if (reqEntryIds == null || reqEntryIds.isEmpty()) {
            final String expMsg = String.format(ResManager.loadKDString("更新任务池处理状态，供应链参数异常",
                    "PsscBillServiceImpl_0", "scm-pssc-mservice", new Object[0]));
            log.error(expMsg);
            return buildFailureResult(expMsg);
        }
        // Ids are turned into strings for the srcentryid filter.
        List<String> srcentryidList = reqEntryIds.stream().map(String::valueOf).collect(Collectors.toList());
        QFilter filter = new QFilter("srcentryid", "in", srcentryidList);
        DynamicObject[] pssc_mytask = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,statusbeforeend", filter.toArray());
        for(DynamicObject dynamicObject:pssc_mytask){
            String status = dynamicObject.getString("handlestatus");
            switch (type) {
                case "1":
                    // Already terminated or suspended tasks are skipped, so statusbeforeend keeps
                    // the status from the first termination. Example: a PARTORDER task becomes
                    // TERMINATED with statusbeforeend PARTORDER, and a second "1" call leaves it
                    // as is.
                    if (!HandleStatusEnums.TERMINATED.getValue().equals(status) &&
                            !HandleStatusEnums.SUSPEND.getValue().equals(status)) {
                        dynamicObject.set("handlestatus", HandleStatusEnums.TERMINATED.getValue());
                        dynamicObject.set("statusbeforeend", status);
                    }
                    break;
                case "2":
                    String statusBeforeEnd = dynamicObject.getString("statusbeforeend");
                    // Restores only when an earlier status was recorded and the task is not
                    // suspended. statusbeforeend is left as it is after the restore.
                    if (StringUtils.isNotBlank(statusBeforeEnd) &&
                            !HandleStatusEnums.SUSPEND.getValue().equals(status)) {
                        dynamicObject.set("handlestatus", statusBeforeEnd);
                    }
                    break;
                default:
                    break;
            }
        }
        // Saves every loaded task, including ones the switch did not change.
        SaveServiceHelper.save(pssc_mytask);
        return buildSuccessResult();
    }

    /**
     * reqBillIds are application bill ids. Tasks are found by their srcbillid and then split into
     * delete, update and add work.
     */
    @Override
    public Map<String, Object> updateTaskByReqChangeIds(Set<String> reqBillIds) {

        String errMsg = "";
        DynamicObject[] tasks = getTaskBills(reqBillIds, "srcbillid");
        // No related task means nothing to compare against, so the call fails and the message
        // includes the ids.
        if (tasks == null || tasks.length == 0) {
            errMsg = String.format(ResManager.loadKDString("查询变更单关联的申请单失败，申请单单ID：%1s",
                    "PsscBillServiceImpl_2", "scm-pssc-mservice", new Object[0]),
                    reqBillIds);
            return buildFailureResult(errMsg);
        }

        Map<Long, List<Long>> applyIdTaskIdMap = getApplyIdTaskIdMap(tasks);

        // Loads the full bills, entries included, so their current entry ids can be compared with
        // the ones that have tasks.
        DynamicObject[] applybills = BusinessDataServiceHelper.load(reqBillIds.toArray(), MetadataServiceHelper.getDataEntityType("pm_purapplybill"));

        List<Long> deletedList = new ArrayList<>();
        Map<Long, List<Long>> addMap = new HashMap<Long, List<Long>>();
        List<Long> updateList = new ArrayList<>();
        // Fills the three out-parameters: entry ids whose tasks must go, new entry ids per bill,
        // and entry ids present on both sides.
        classifyData(applyIdTaskIdMap, applybills, deletedList, addMap, updateList);
        dealDeleteScene(deletedList);
        dealUpdateScene(updateList);
        dealAddScene(addMap);

        // errMsg is only set on the early-return path, so this point always returns the success
        // map.
        return StringUtils.isEmpty(errMsg) ? buildSuccessResult() : buildFailureResult(errMsg);
    }


    /**
     * Sends the given entry ids straight to the update path. No tasks are deleted or pushed here.
     */
    @Override
    public Map<String, Object> updateTaskByReqBatchChangeIds(List<Long> reqBillEntryIds) {
        dealUpdateScene(reqBillEntryIds);
        return buildSuccessResult();
    }

    @Override
    public Map<String, String> getTaskPoolOpen(Set<String> orgIds) {
        return PsscParamUtil.ifTaskPoolEnable(orgIds);
    }

    private Map<String, Object> buildFailureResult(String errMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", false);
        map.put("errmsg", errMsg);
        return map;
    }

    private HashMap<String, Object> buildSuccessResult() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        return map;
    }

    /**
     * Example: a bill has tasks for entries {1,2,3} and now holds {2,3,4}. Then 1 goes to
     * deletedList, bill→[4] goes to addMap, and 2 and 3 go to updateList. A bill with no tasks at
     * all is skipped, so its entries are never pushed.
     */
    private void classifyData(Map<Long, List<Long>> applyIdTaskIdMap, DynamicObject[] applybills, List<Long> deletedList, Map<Long, List<Long>> addMap, List<Long> updateList) {
        for (DynamicObject applybill : applybills) {
            DynamicObjectCollection billentry = applybill.getDynamicObjectCollection("billentry");
            ArrayList<Long> entryidList = new ArrayList<>();
            for (DynamicObject entry : billentry) {
                entryidList.add(entry.getLong("id"));
            }
            List<Long> oldentryidList = applyIdTaskIdMap.get(applybill.getLong("id"));
            if (oldentryidList == null || oldentryidList.size() == 0) {
                continue;
            }
            // The copies are taken first because removeAll below changes oldentryidList, which is
            // the list stored in applyIdTaskIdMap.
            List<Long> copyoldentryidListForAdd = new ArrayList<>(oldentryidList);
            List<Long> copyoldentryidListForUpdate = new ArrayList<>(oldentryidList);
            List<Long> copyentryidList = new ArrayList<>(entryidList);
            oldentryidList.removeAll(entryidList);
            if (oldentryidList.size() > 0) {
                deletedList.addAll(oldentryidList);
            }
            entryidList.removeAll(copyoldentryidListForAdd);
            if (entryidList.size() > 0) {
                addMap.put(applybill.getLong("id"), entryidList);
            }
            copyentryidList.retainAll(copyoldentryidListForUpdate);
            if (copyentryidList.size() > 0) {
                updateList.addAll(copyentryidList);
            }

        }
    }


    /**
     * Groups task source entry ids under their source bill id. Long.parseLong throws if either
     * field is not a numeric string. A repeated entry id is kept twice.
     */
    private HashMap<Long, List<Long>> getApplyIdTaskIdMap(DynamicObject[] tasks) {
        HashMap<Long, List<Long>> applyIdTaskIdMap = new HashMap<>();
        for (DynamicObject task : tasks) {
            String srcbillid = task.getString("srcbillid");
            String srcentryid = task.getString("srcentryid");
            List<Long> taskIdList = applyIdTaskIdMap.get(Long.parseLong(srcbillid));
            if (taskIdList == null) {
                taskIdList = new ArrayList<>(16);
                taskIdList.add(Long.parseLong(srcentryid));
            } else {
                taskIdList.add(Long.parseLong(srcentryid));
            }
            applyIdTaskIdMap.put(Long.parseLong(srcbillid), taskIdList);
        }
        return applyIdTaskIdMap;
    }

    /**
     * Loads only the ids of tasks whose srcentryid is in the list and runs the "delete" operation
     * on them.
     */
    private void dealDeleteScene(List<Long> deletedList) {

        List<String> srcEntryids = deletedList.stream().map(Object::toString).collect(Collectors.toList());
        QFilter filter = new QFilter("srcentryid", "in", srcEntryids);
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "id", filter.toArray());
        OperationServiceHelper.executeOperate("delete", "pssc_mytask", tasks, OperateOption.create());

    }

    /**
     * Copies every field named in the convert-rule mapping from the bill into the matching task.
     * Entry fields come from the entry whose id equals the task's srcentryid, and header fields
     * come from the bill header. It then cancels approvals for really changed tasks, runs
     * auto-processing, saves and syncs.
     */
    private void dealUpdateScene(List<Long> updateList) {
        Map<String, String> fieldMap = buildApplyToTaskFieldMap();
        Set<Map.Entry<String, String>> entries = fieldMap.entrySet();

        String selectFields = DynamicObjectUtil.getSelectfields("pm_purapplybill", false);
        selectFields = DynamicObjectUtil.getEntrySelectfields(selectFields, "pm_purapplybill", "billentry", false);

        QFilter filter = new QFilter("billentry.id", "in", updateList);
        DynamicObject[] applybills = BusinessDataServiceHelper.load("pm_purapplybill", selectFields, filter.toArray());

        // No bill matched the entry ids, so no task is loaded or changed.
        if (applybills == null || applybills.length == 0) {
            return;
        }

        DynamicObject[] tasks = getTaskBills(updateList.stream().map(Object::toString).collect(Collectors.toSet()), "srcentryid");

        // Header properties are read from the first bill only. All loaded bills are
        // pm_purapplybill, so they share one type.
        DataEntityPropertyCollection headprops = applybills[0].getDynamicObjectType().getProperties();

        HashMap<String, DynamicObject> idTaskMap = new HashMap<>(16);
        for (DynamicObject task : tasks) {
            idTaskMap.put(task.getString("srcentryid"), task);
        }
        Set<Long> realChangedTaskSet = new HashSet<>(16);
        for (DynamicObject applybill : applybills) {
            DynamicObjectCollection billentry = applybill.getDynamicObjectCollection("billentry");
            DataEntityPropertyCollection entryProps = billentry.getDynamicObjectType().getProperties();
            for (DynamicObject entry : billentry) {
                String entryid = entry.getString("id");
                DynamicObject taskbill = idTaskMap.get(entryid);
                // Loaded entries without a task are left alone, even when they belong to a matched
                // bill.
                if (taskbill == null) {
                    continue;
                }
                for (Map.Entry<String, String> mapEntry : entries) {
                    IDataEntityProperty prop = headprops.get(mapEntry.getKey());
                    String targetPropKey = fieldMap.get(mapEntry.getKey());
                    // A key that is not a header property is treated as an entry field.
                    if (prop == null) {
                        Object newObject = entry.get(mapEntry.getKey());
                        Object oldObject = taskbill.get(targetPropKey);
                        // 申请单分录字段与任务池实际数据不同时，记录该任务以重置审批
                        if (isRealChanged(oldObject, newObject)) {
                            realChangedTaskSet.add(taskbill.getLong("id"));
                        }
                        // prop is swapped to the entry property so the LargeText and MulBasedata
                        // checks below test the entry field's type.
                        prop = entryProps.get(mapEntry.getKey());
                        taskbill.set(targetPropKey, entry.get(mapEntry.getKey()));
                        // Applies only when joinqty is non-zero, and compares the decimal values.
                        // For a suspended or terminated task, the new status goes into
                        // statusbeforeend so that it takes effect when the task is resumed.
                        if ("qty".equals(mapEntry.getKey()) && entry.getBigDecimal("joinqty").signum() != 0) {
                            String status = taskbill.getString("handlestatus");
                            String statusKey = HandleStatusEnums.SUSPEND.getValue().equals(status) || HandleStatusEnums.TERMINATED.getValue().equals(status) ? "statusbeforeend" : "handlestatus";
                            if (entry.getBigDecimal("qty").compareTo(entry.getBigDecimal("joinqty")) > 0) {
                                taskbill.set(statusKey, HandleStatusEnums.PARTORDER.getValue());
                            } else {
                                taskbill.set(statusKey, HandleStatusEnums.TOORDER.getValue());
                            }
                        }
                        // Large text fields also carry a companion "_tag" field, which is copied
                        // alongside.
                        if (prop instanceof LargeTextProp) {
                            taskbill.set(targetPropKey + "_tag", entry.get(mapEntry.getKey() + "_tag"));
                        }
                        // Replaces the value set just above with new rows built from the entry's
                        // collection.
                        if (prop instanceof MulBasedataProp) {
                            DynamicObjectCollection xRows = (DynamicObjectCollection) entry.get(mapEntry.getKey());
                            DynamicObjectCollection rows = copyNewMulBaseData(xRows);
                            taskbill.set(targetPropKey, rows);
                        }

                        // Skips the header-field branch below, since this key was handled as an
                        // entry field.
                        continue;
                    }
                    // Header fields are copied without change detection, so a header-only change
                    // never cancels approvals.
                    taskbill.set(targetPropKey, applybill.get(mapEntry.getKey()));
                    if (prop instanceof LargeTextProp) {
                        taskbill.set(targetPropKey + "_tag", applybill.get(mapEntry.getKey() + "_tag"));
                    }
                    if (prop instanceof MulBasedataProp) {
                        DynamicObjectCollection xRows = (DynamicObjectCollection) applybill.get(mapEntry.getKey());
                        DynamicObjectCollection rows = copyNewMulBaseData(xRows);
                        taskbill.set(targetPropKey, rows);
                    }
                }
            }
        }
        // Approvals are cancelled before auto-processing and the save.
        dealApproveBill(realChangedTaskSet);
        PsscAutoprocessUtil.autoProcess(Arrays.asList(tasks), true);
        SaveServiceHelper.save(tasks);
        // 修改数据后再同步一次数据
        OperationServiceHelper.executeOperate("syncdata", "pssc_mytask", tasks, null);
    }

    /**
     * Returns true when exactly one side is null. BigDecimals are compared with compareTo, so 1.0
     * and 1.00 count as equal. A String new value is parsed as a BigDecimal, which throws if it is
     * not numeric. DynamicObjects are compared by primary key and OrmLocaleValues by their locale
     * value, where null on either side counts as a change. Other values use equals, and values of
     * unrelated classes count as unchanged.
     */
    private boolean isRealChanged(Object oldObject, Object newObject) {
        if (oldObject == null && newObject == null) {
            return false;
        }
        if (oldObject == null) {
            return true;
        }
        if (newObject == null) {
            return true;
        }

        if (oldObject instanceof BigDecimal) {
            if (newObject instanceof BigDecimal && ((BigDecimal) oldObject).compareTo((BigDecimal) newObject) != 0) {
                return true;
            } else if (newObject instanceof String && ((BigDecimal) oldObject).compareTo(new BigDecimal(newObject.toString())) != 0) {
                return true;
            }
        } else {
            if (oldObject.getClass().isAssignableFrom(newObject.getClass())) {
                if (newObject instanceof DynamicObject) {
                    if (!((DynamicObject) newObject).getPkValue().equals(((DynamicObject) oldObject).getPkValue())) {
                        return true;
                    }
                } else {
                    if (newObject instanceof OrmLocaleValue && oldObject instanceof OrmLocaleValue) {
                        if (((OrmLocaleValue) newObject).getLocaleValue() == null) {
                            return true;
                        }
                        if (((OrmLocaleValue) oldObject).getLocaleValue() == null) {
                            return true;
                        }
                        if (!((OrmLocaleValue) oldObject).getLocaleValue().equals(((OrmLocaleValue) newObject).getLocaleValue())) {
                            return true;
                        }
                    } else {
                        return !oldObject.equals(newObject);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a new collection of the same row type with fresh rows holding the same fbasedataid
     * values, so the task gets its own row objects. Null, empty or non-multi-basedata input gives
     * an empty collection.
     */
    private DynamicObjectCollection copyNewMulBaseData(DynamicObjectCollection oldRows) {
        DynamicObjectCollection xRows = new DynamicObjectCollection();
        if (oldRows == null || oldRows.isEmpty() || !(oldRows instanceof MulBasedataDynamicObjectCollection)) {
            return xRows;
        }
        DynamicObjectType type = oldRows.getDynamicObjectType();
        for (Iterator<DynamicObject> iterator = oldRows.iterator(); iterator.hasNext(); ) {
            DynamicObject row = iterator.next();
            DynamicObject value = row.getDynamicObject("fbasedataid");
            DynamicObject xRow = new DynamicObject(type);
            xRow.set("fbasedataid", value);
            xRows.add(xRow);
        }
        return xRows;
    }

    /**
     * type is the task field to filter on, such as srcbillid or srcentryid. All task fields are
     * loaded so they can be changed and saved.
     */
    private DynamicObject[] getTaskBills(Set<String> reqBillIds, String type) {

        String taskfields = DynamicObjectUtil.getSelectfields("pssc_mytask", false);
        QFilter taskfilter = new QFilter(type, "in", reqBillIds);
        return BusinessDataServiceHelper.load("pssc_mytask", taskfields, taskfilter.toArray());
    }

    /**
     * Maps source field keys to task field keys using only the first convert rule from
     * pm_purapplybill to pssc_mytask. get(0) throws if no rule exists. Blank source keys are
     * dropped, and a repeated source key keeps its last target.
     */
    private Map<String, String> buildApplyToTaskFieldMap() {

        ConvertRuleReader reader = new ConvertRuleReader();
        List<ConvertRuleElement> convertRuleElements = reader.loadRules("pm_purapplybill", "pssc_mytask");
        List<FieldMapItem> fieldMapItems = convertRuleElements.get(0).getFieldMapPolicy().getFieldMaps();
        Map<String, String> botpMapping = new HashMap<>(fieldMapItems.size());
        String sourceFieldKey; // 源字段名
        String targetFieldKey; // 目标字段名
        for (FieldMapItem fieldMapItem : fieldMapItems) {
            sourceFieldKey = fieldMapItem.getSourceFieldKey();
            targetFieldKey = fieldMapItem.getTargetFieldKey();
            if (StringUtils.isBlank(sourceFieldKey)) {
                continue;
            }
            botpMapping.put(sourceFieldKey, targetFieldKey);
        }
        return botpMapping;
    }

    /**
     * 将实际发生变更的任务所关联的未审核审批单分录置为取消状态
     */
    private void dealApproveBill(Set<Long> realChangedTaskSet) {
        // Task ids are matched against the approval entries' srcbillid, and bills with status "C"
        // are excluded. Each loaded entry gets cancelstatus "1" and entryresult "0".
        if (!realChangedTaskSet.isEmpty()) {
            List<String> srcbillids = realChangedTaskSet.stream().map(Object::toString).collect(Collectors.toList());
            QFilter taskIdFilter = new QFilter("billstatus", "!=", "C");
            taskIdFilter.and(new QFilter("entryentity.srcbillid", "in", srcbillids));
            DynamicObject[] approveBills = BusinessDataServiceHelper.load("pssc_task_approve", "billno, entryentity.tasknumber, entryentity.cancelstatus,entryentity.entryresult", taskIdFilter.toArray());
            for (DynamicObject approveBill : approveBills) {
                DynamicObjectCollection entryentity = approveBill.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entryentity) {
                    entry.set("cancelstatus", "1");
                    entry.set("entryresult", "0");
                }
            }
            SaveServiceHelper.save(approveBills);
        }
    }

    /**
     * Pushes new tasks for the added entries, then auto-processes them with false, where the
     * update path passes true.
     */
    private void dealAddScene(Map<Long, List<Long>> addMap) {
        if (addMap == null || addMap.size() == 0) {
            return;
        }
        List<DynamicObject> tasks = doPush(addMap);
        PsscAutoprocessUtil.autoProcess(tasks, false);
    }

    /**
     * Pushes with a fixed convert rule id and builds one selected row per added entry, with the
     * bill id as the primary key and the entry id on billentry. Both a thrown error and an
     * unsuccessful result end in a KDException.
     */
    private List<DynamicObject> doPush(Map<Long, List<Long>> addMap) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("pm_purapplybill");
        pushArgs.setTargetEntityNumber("pssc_mytask");
        pushArgs.setRuleId("1873108404718108672");

        List<ListSelectedRow> selectedRowList = new ArrayList<>(16);
        Set<Map.Entry<Long, List<Long>>> entries = addMap.entrySet();
        for (Map.Entry<Long, List<Long>> entry : entries) {
            List<Long> applyBillEntryIds = entry.getValue();
            for (Long applyBillEntryId : applyBillEntryIds) {
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(entry.getKey());
                row.setEntryEntityKey("billentry");
                row.setEntryPrimaryKeyValue(applyBillEntryId);
                selectedRowList.add(row);
            }
        }
        pushArgs.setHasRight(true);
        pushArgs.setSelectedRows(selectedRowList);

        ConvertOperationResult result;
        try {
            result = ConvertServiceHelper.push(pushArgs);
        } catch (Exception e) {
            //异常返回提示
            String logmessage = ResManager.loadKDString("下推生成任务发生了错误，请联系管理员", "PsscApplyBillChangeEvent_1", "scm-pssc-mservice", new Object[0]);
            log.error(e.getMessage());
            throw new KDException(new ErrorCode("push error", logmessage), e.getMessage());
        }
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("pssc_mytask");
        if (result.isSuccess()) {
            // Loads the created task objects as the pssc_mytask main type so auto-processing can
            // work on them.
            return result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence, mainType);
        } else {
            String logMsg = "push exception, reason:" + result.getMessage();
            log.info(logMsg);
            throw new KDException(new ErrorCode("push error", logMsg));
        }
    }

}
