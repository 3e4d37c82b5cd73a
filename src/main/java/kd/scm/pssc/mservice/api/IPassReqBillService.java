/*
 * Looks up sourcing strategy fields of requisition entries, keyed by entry id.
 */
package kd.scm.pssc.mservice.api;

import java.util.Map;
import java.util.Set;

/**
 * 需求申请单分录寻源策略服务
 */
public interface IPassReqBillService {

    Map<Long, Map<String, String>> queryReqStrategyInfo(Set<Long> billEntryIds);
}
