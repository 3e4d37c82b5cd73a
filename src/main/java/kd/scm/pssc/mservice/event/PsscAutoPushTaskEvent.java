/*
 * Reacts to the audit operation on purchase application bills by turning them into task records.
 * It parses the audited bill ids, drops bills whose organization has not enabled the task pool,
 * pushes the rest through a fixed conversion rule into pssc_mytask, and hands the created tasks to
 * PsscAutoprocessUtil for automatic processing. The id set is shared mutable state:
 * filterPoolOpenData shrinks it in place before doPush reads it, so the filter must run first. Any
 * exception along the way, including push failures raised by doPush, is logged and swallowed, and
 * the event id is returned either way.
 */
package kd.scm.pssc.mservice.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.pssc.common.utils.PsscAutoprocessUtil;
import kd.scm.pssc.common.utils.PsscParamUtil;

/**
 * @description 采购申请单审核时执行下推我的任务
 */
public class PsscAutoPushTaskEvent implements IEventServicePlugin {
    private final static Log logger = LogFactory.getLog(PsscAutoPushTaskEvent.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        try {
            // Other event kinds, and any other entity and operation pair, fall through untouched
            // and just return the event id.
            if(evt instanceof EntityEvent){
                EntityEvent event = (EntityEvent)evt;
                String entityNumber = event.getEntityNumber();
                String operation = event.getOperation();
                if("pm_purapplybill".equals(entityNumber) && "audit".equals(operation)) {
                    List<String> businesskeys = event.getBusinesskeys();
                    Set<Long> applyBillIds = new HashSet<>(businesskeys.size());
                    businesskeys.forEach(row -> {
                        // A key that is not a numeric string throws NumberFormatException here,
                        // which the outer catch logs, so no bill of that event is pushed.
                        applyBillIds.add(Long.parseLong(row));
                    });
                    //过滤掉下推组织未启用零星计划任务池功能的申请单
                    filterPoolOpenData(applyBillIds,entityNumber);
                    // Stops before the push when every bill was filtered out, so the conversion is
                    // never called with an empty selection.
                    if(applyBillIds.size() == 0){
                        return evt.getEventId();
                    }

                    //下推生成任务
                    List<DynamicObject> targetObjects = doPush(applyBillIds,entityNumber);
                    //自动处理
                    PsscAutoprocessUtil.autoProcess(targetObjects,false);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, not rethrown, so the method still returns the event id after
            // a failed push.
            logger.error("PsscAutoPushTaskEvent." + e.getMessage(), e);
        }
        return evt.getEventId();
    }

    /**
     * 过滤掉下推组织未启用零星计划任务池功能的申请单
     * @param applyBillIds
     */
    private void filterPoolOpenData(Set<Long> applyBillIds,String entityNumber){
        // Removes every bill whose organization's task pool flag is not the string true from the
        // caller's set, in place; the set is both input and output.
        QFilter idFilter = new QFilter("id","in",applyBillIds);
        //查询申请单所属组织
        DynamicObjectCollection billObjs = QueryServiceHelper.query(entityNumber,
                "id, org", idFilter.toArray());

        //按组织识别申请单
        Map<String,Set<Long>> orgMapApplyIds = new HashMap<>(16);
        // Groups bill ids by the org value read as a string: bills 1 and 2 in org 100 and bill 3
        // in org 200 give {100=[1,2], 200=[3]}, so the flag lookup runs once per organization.
        for(DynamicObject billObj : billObjs){
            Set<Long> billIds = orgMapApplyIds.get(billObj.getString("org"));
            if(billIds == null){
                billIds = new HashSet<>(10);
                orgMapApplyIds.put(billObj.getString("org"),billIds);
            }
            billIds.add(billObj.getLong("id"));
        }
        //按组织查找下推任务池功能是否启用
        Map<String, String> taskPoolEnable = PsscParamUtil.ifTaskPoolEnable(orgMapApplyIds.keySet());

        //过滤掉下推组织未启用零星计划任务池功能的申请单
        Iterator<Map.Entry<String, Set<Long>>> iterator = orgMapApplyIds.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Set<Long>> next = iterator.next();
            Set<Long> value = next.getValue();
            String orgEnablePool = taskPoolEnable.get(next.getKey());
            // Boolean.parseBoolean treats null and anything but a case-insensitive "true" as
            // false, so an organization absent from the returned map loses all its bills. With
            // {100=true} and the map above, only bill 3 is dropped.
            if(!Boolean.parseBoolean(orgEnablePool)){
                applyBillIds.removeAll(value);
            }
        }


    }

    private List<DynamicObject> doPush(Set<Long> reqIds,String srcEntity){
        // Pushes the given bill ids from srcEntity to pssc_mytask with one selected row per id,
        // and returns the created targets loaded with the pssc_mytask metadata. Both a thrown push
        // error and an unsuccessful result become a KDException.
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntity);
        pushArgs.setTargetEntityNumber("pssc_mytask");

        //零星计划申报生成任务池数据的下推规则id
        pushArgs.setRuleId("1873108404718108672");
        List<ListSelectedRow> selectedRowList = new ArrayList<>(reqIds.size());
        for(Object pk : reqIds){
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(pk);
            selectedRowList.add(row);
        }
        pushArgs.setHasRight(true);
        pushArgs.setSelectedRows(selectedRowList);
        ConvertOperationResult result;
        try {
            result = ConvertServiceHelper.push(pushArgs);
        }catch (Exception e){
            String logMsg = String.format(ResManager.loadKDString("%1s push %2s  fail reason: %3s", "PsscAutoPushTaskEvent_0", "scm-pssc-mservice", new Object[0]), srcEntity, "pssc_mytask", e.getMessage());
            logger.info(logMsg);
            // The caught message travels as the error argument while the user-facing text stays
            // generic.
            throw new KDException(new ErrorCode("push error", ResManager.loadKDString("下推生成任务发生了错误，请联系管理员", "PsscAutoPushTaskEvent_1", "scm-pssc-mservice", new Object[0])), new Object[]{e.getMessage()});
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType("pssc_mytask");
        // Targets are loaded only after a successful result; a failed one carries its message into
        // the exception instead.
        if(result.isSuccess()){
            return result.loadTargetDataObjects(
                    BusinessDataServiceHelper::loadRefence, mainType);
        }else{
            String logMsg = "push exception, reason:" + result.getMessage();
            logger.info(logMsg);
            throw new KDException(new ErrorCode("push error",logMsg));
        }
    }

    /**
     * 根据申请单的申请组织、物料或物料分类、采购类型拼接行唯一标识
     * @param row
     * @return
     */
    private String getRowKey(DynamicObject row){
        StringBuilder rowKeySb = new StringBuilder();
        Long baseDataId = 0L;
        String baseDataType = "";

        //申请组织id
        Long reqOrgId = row.getLong("reqorg.id");

        //物料，如果物料不为空，则用物料代替物料分类
        Long matId =  row.getLong("material.id");
        if(matId > 0){
            baseDataType = "2";
            baseDataId = matId;
        }else {
            //物料分类
            Long categoryId =  row.getLong("category.id");
            baseDataType = "1";
            baseDataId = categoryId;
        }


        //拼接事业单元-物料-采购类型
        rowKeySb.append(reqOrgId).append('-').append(baseDataId)
                .append('-').append('3').append('-').append(baseDataType);
        return rowKeySb.toString();
    }

}
