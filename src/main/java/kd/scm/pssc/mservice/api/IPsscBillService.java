/*
 * Task-pool operations on purchase requisitions, called with requisition bill or entry ids. It
 * also offers a per-org lookup of the task-pool switch.
 */
package kd.scm.pssc.mservice.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务池对采购申请单的服务
 */
public interface IPsscBillService {

    Map<String, Object> updateContractStatus(Set<Long> reqEntryIds, String type);

    Map<String, Object> updateTaskByReqChangeIds(Set<String> reqBillIds);

    Map<String, Object> updateTaskByReqBatchChangeIds(List<Long> reqBillEntryIds);

    Map<String, String> getTaskPoolOpen(Set<String> orgIds);
}
