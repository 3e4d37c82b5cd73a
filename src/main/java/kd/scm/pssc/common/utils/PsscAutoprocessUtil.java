package kd.scm.pssc.common.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;

/**
 * 任务自动处理
 */
public class PsscAutoprocessUtil {

    /**
     * A task with no handle status gets the pending status. New tasks (isUpdate false) come from
     * a push, which does not save them, so they are saved here; updated tasks are saved by the
     * caller.
     */
    public static void autoProcess(List<DynamicObject> tasks, boolean isUpdate) {
        for (DynamicObject task : tasks) {
            if (StringUtils.isBlank(task.getString("handlestatus"))) {
                task.set("handlestatus", HandleStatusEnums.PENDING.getValue());
            }
        }
        if (!isUpdate) {
            SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        }
    }
}
