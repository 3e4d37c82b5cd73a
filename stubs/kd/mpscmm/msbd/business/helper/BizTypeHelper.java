// Replacement of the master-data app's helper, not the real thing: reads the default biz type
// out of a bill type's parameter (t_bas_billtypeparameter.fdata, route sys).
package kd.mpscmm.msbd.business.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BizTypeHelper {

    /** The biz type of the entry marked isdefault in the parameter of that bill type and entity, else null. */
    public static Long getDefaultBizType(String entityNumber, Long billTypeId, String billTypeParamNumber) {
        try (DataSet rows = DB.queryDataSet(BizTypeHelper.class.getName(), DBRoute.of("sys"),
                "select fdata from t_bas_billtypeparameter where fformid = ? and fbilltypeid = ?", new Object[]{entityNumber, billTypeId})) {
            for (Row row : rows) {
                JSONObject data = JSON.parseObject(row.getString("fdata"));
                JSONArray entries = data == null ? null : data.getJSONArray("entryentity");
                for (int i = 0; entries != null && i < entries.size(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.getBooleanValue("isdefault")) {
                        return entry.getLong("biztypenumber_id");
                    }
                }
            }
        }
        return null;
    }
}
