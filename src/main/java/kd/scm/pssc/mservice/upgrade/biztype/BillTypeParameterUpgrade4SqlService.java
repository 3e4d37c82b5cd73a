/*
 * Rewrites stored bill type parameters of the pm_requirapplybill form so each gets an entryentity
 * list of business types. doUpdate reads the parameter rows for the forms from
 * getBillFormIDByAppId. For rows whose JSON has no entryentity, it merges the preset business type
 * ids from preinsdata with the single biztype in the JSON. convertBillTypeParamToJson turns those
 * ids into entry maps built from cached bd_biztype objects. All rewritten rows are saved in one
 * batch under a new transaction, and errors are recorded in the passed UpgradeResult.
 */
package kd.scm.pssc.mservice.upgrade.biztype;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 *
 * 更新单据类型参数中业务类型历史数据，设置分录中业务类型数据
 *
 */
public class BillTypeParameterUpgrade4SqlService implements IUpgradeService {

    private static Log log = LogFactory.getLog(BillTypeParameterUpgrade4SqlService.class);

    /**
     * preinsdata maps a bill type id to its preset business type ids, the first treated as
     * default; it may be null or lack a bill type, leaving only the JSON biztype.
     */
    public UpgradeResult doUpdate(UpgradeResult result, Map<Long, Long[]> preinsdata) {
        List<String> formIds = getBillFormIDByAppId();
        DBRoute sysRoute = new DBRoute("sys");
        List<Object[]> sqlParam = new ArrayList<>(16);
        DataSet billTypeDataSet = null;
        try {
            SqlBuilder sqlBuilder = new SqlBuilder();
            // b.fid comes from a left join, so it is null for parameter rows without a matching
            // bill type; the same id keys preinsdata and the update's WHERE clause.
            sqlBuilder.append("select a.fformid,a.fbilltypeid,a.fdata,b.fnumber,b.fid", new Object[0])
                    .append("from t_bas_billtypeparameter a left join T_BAS_BILLTYPE b on a.fbilltypeid = b.fid where ", new Object[0])
                    .appendIn("a.fformid", formIds.toArray());
            billTypeDataSet = DB.queryDataSet(this.getClass().getName(), sysRoute, sqlBuilder);
            if (billTypeDataSet == null) {
                return result;
            }
            for (Row row : billTypeDataSet) {
                if (row != null && row.get("fdata") != null) {
                    Long billTypeId = row.getLong("fid");
                    // 业务类型
                    List<Long> bizTypeEntrys = new ArrayList<>(16);
                    // 预置业务类型数据
                    List<Long> preBizTypes = (preinsdata != null && preinsdata.get(billTypeId) != null) ? Arrays.asList(preinsdata.get(billTypeId)) : new ArrayList<>(16);
                    if (preBizTypes != null && preBizTypes.size() != 0) {
                        bizTypeEntrys.addAll(preBizTypes);
                    }
                    // 默认业务类型id
                    Long defaultBizTypeId = preBizTypes != null && preBizTypes.size() > 0 ? preBizTypes.get(0) : null;
                    String data = row.getString("fdata");
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // Rows that already have a non-empty entryentity are not rewritten.
                    if (jsonObject != null && (jsonObject.getJSONArray("entryentity") == null || jsonObject.getJSONArray("entryentity").size() == 0)) {
                        // 获取单据类型中的业务类型
                        JSONObject bizType = jsonObject.getJSONObject("biztype");
                        if (bizType != null && bizType.get("id") != null) {
                            // Example: presets [7, 8] and a JSON biztype of 9 give entries [7, 8,
                            // 9] with default 9; a JSON biztype of 7 gives [7, 8] with default 7.
                            Long bizTypeId = bizType.getLong("id");
                            if (!bizTypeEntrys.contains(bizTypeId)) {
                                bizTypeEntrys.add(bizTypeId);
                            }
                            defaultBizTypeId = bizTypeId;
                        }
                        String convertBillTypeParamToJson = convertBillTypeParamToJson(jsonObject, bizTypeEntrys, defaultBizTypeId, preBizTypes);
                        // Parameter order is the new fdata then the bill type id, matching the
                        // update statement.
                        Object[] param = {convertBillTypeParamToJson, billTypeId};
                        sqlParam.add(param);
                    }
                }
            }
            // requiresNew gives this update its own transaction, separate from any caller
            // transaction. All rows go in one batch, rolled back as a whole when it fails.
            try (TXHandle handle = TX.requiresNew()) {
                try {
                    // An empty list skips the update, though the transaction still opens and
                    // closes.
                    if (sqlParam != null && sqlParam.size() > 0) {
                        DB.executeBatch(sysRoute, "update t_bas_billtypeparameter set fdata = ? where fbilltypeid = ?", sqlParam);
                    }
                } catch (Exception e) {
                    handle.markRollback();
                    throw e;
                }
            } catch (Exception e) {
                // Only update failures land here; query and JSON processing failures reach the
                // outer catch.
                result.setSuccess(false);//执行结果
                String message = "database execution failed,errorInfo" + e.getMessage(); //错误信息
                result.setErrorInfo(message);
                result.setLog(message);
                log.error(message);
            } finally {
                if (billTypeDataSet != null) {
                    billTypeDataSet.close();
                }
            }
        } catch (Exception e) {
            result.setSuccess(false);//执行结果
            String message = "database execution failed,errorInfo" + e.getMessage(); //错误信息
            result.setErrorInfo(message);
            result.setLog(message);
            log.error(message);
        } finally {
            if (billTypeDataSet != null) {
                billTypeDataSet.close();
            }
        }
        return result;
    }

    /**
     * Returns a clone of the parameter JSON with entryentity replaced by one entry per id that
     * loadFromCache returns; ids not found get no entry, and if none are found the clone is
     * returned unchanged.
     */
    private String convertBillTypeParamToJson(JSONObject jsonObject, List<Long> bizTypeEntrys, Long defaultBizTypeId, List<Long> preBizTypes) {
        JSONObject json = jsonObject != null ? jsonObject.clone() : new JSONObject();
        if (bizTypeEntrys != null && bizTypeEntrys.size() > 0) {
            Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(bizTypeEntrys.toArray(), "bd_biztype");
            if (!loadFromCache.isEmpty()) {
                List<Map<Object, Object>> bizTypeList = new ArrayList<>(16);
                int seq = 1;
                // seq starts at 1 and follows the iteration order of the loaded map, not the order
                // of bizTypeEntrys.
                for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        // The cast relies on the cache keys being the Long ids passed in from
                        // bizTypeEntrys.
                        Long key = (Long) entry.getKey();
                        DynamicObject value = entry.getValue();
                        // Each entry gets id 0, the business type snapshot under biztypenumber and
                        // its id under biztypenumber_id.
                        Map<Object, Object> bizTypeEntryMap = new HashMap<>(16);
                        Map<Object, Object> bizTypeMap = new HashMap<>(16);
                        bizTypeMap.put("id", value.get("id"));
                        bizTypeMap.put("masterid", value.get("masterid"));
                        bizTypeMap.put("number", value.get("number"));
                        bizTypeMap.put("ispreset", value.get("ispreset"));
                        bizTypeMap.put("_Type_", "bd_biztype");
                        // The name is copied only when multi-language text exists, together with
                        // one locale map per text row.
                        DynamicObjectCollection multiLanguageText = value.getDynamicObjectCollection("multilanguagetext");
                        if (multiLanguageText != null && multiLanguageText.size() > 0) {
                            List<Map<Object, Object>> textList = new ArrayList<>(256);
                            for (DynamicObject text : multiLanguageText) {
                                Object pkid = text.get("pkid");
                                Object localeid = text.get("localeid");
                                Object name = text.get("name");
                                Object description = text.get("description");
                                Map<Object, Object> tmp = new HashMap<>(16);
                                tmp.put("_Type_", "locale");
                                tmp.put("pkid", pkid);
                                tmp.put("name", name);
                                tmp.put("description", description);
                                tmp.put("localeid", localeid);
                                textList.add(tmp);
                            }
                            bizTypeMap.put("multilanguagetext", textList);
                            bizTypeMap.put("name", value.get("name"));
                        }
                        bizTypeEntryMap.put("_Type_", "entryentity");
                        bizTypeEntryMap.put("biztypenumber", bizTypeMap);
                        bizTypeEntryMap.put("biztypenumber_id", key);
                        bizTypeEntryMap.put("id", 0);
                        // isdefault and ispreset are added only when true and are never written as
                        // false.
                        if (key.equals(defaultBizTypeId)) {
                            bizTypeEntryMap.put("isdefault", true);
                        }
                        if (preBizTypes.contains(key)) {
                            bizTypeEntryMap.put("ispreset", true);
                        }
                        bizTypeEntryMap.put("seq", seq);
                        bizTypeList.add(bizTypeEntryMap);
                        seq++;
                    }

                    json.put("entryentity", bizTypeList);
                }
            }
        }
        return json.toJSONString();
    }

    /**
     * Returns a new one-element list holding the only form id whose parameters are upgraded.
     */
    private static List<String> getBillFormIDByAppId() {
        List<String> entitys = new ArrayList<>(1);
        entitys.add("pm_requirapplybill");
        return entitys;
    }

}
