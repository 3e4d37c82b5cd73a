/*
 * Looks up the class type and requirement kind for a set of requirement-application bill entries
 * and returns them keyed by entry id.
 */
package kd.scm.pssc.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.mservice.api.IPassReqBillService;

/**
 * @Description 只读取分录上的寻源策略
 **/
public class PassReqBillServiceImpl implements IPassReqBillService {
    @Override
    public Map<Long, Map<String, String>> queryReqStrategyInfo(Set<Long> billEntryIds) {
        Map<Long, Map<String, String>> resultMap = new HashMap<>(16);
        // A null or empty id set skips the query, so an empty map is returned.
        if (billEntryIds != null && billEntryIds.size() > 0) {
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pm_requirapplybill", "billentry.id,billentry.classtype classtype,billentry.reqkind reqkind", new QFilter[]{new QFilter("billentry.id", "in", billEntryIds)}, null);) {
                Map<String, String> result = null;
                for (Row row : dataSet) {
                    result = new HashMap<>(2);
                    result.put("classType", row.getString("classtype"));
                    result.put("reqKind", row.getString("reqkind"));
                    // Each row gets a fresh two-key map. A later row with the same entry id
                    // replaces the earlier one.
                    resultMap.put(row.getLong("billentry.id"), result);
                }
            }
        }
        return resultMap;
    }
}
