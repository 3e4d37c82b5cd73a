/*
 * Provides a reusable back-fill for a bill header table whose business type column is 0 but whose
 * bill type column is set. doUpdate reads those rows, looks up each distinct bill type's default
 * business type through BizTypeHelper, and writes it back in batched updates. Subclasses pass the
 * route, entity number, bill type parameter form number, column names and table name.
 * updateBizTypeSql runs each batch in a TX.required transaction and records failures into the
 * caller's UpgradeResult, which doUpdate returns.
 */
package kd.scm.pssc.mservice.upgrade.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.mpscmm.msbd.business.helper.BizTypeHelper;

public class BizTypeUpgradeService implements IUpgradeService {

    protected final static Log logger = LogFactory.getLog(BizTypeUpgradeService.class);
    /**
     * Number of visited map entries after which a batch is flushed; because the check is strictly
     * greater than, a batch can hold up to 1001 rows.
     */
    private final static int batchSizeNum = 1000;

    /**
     * Throws KDBizException when the route or result is null or any of entityNo, billTypeParamNo,
     * billTypeKey or t_bizType is blank; later failures are caught and recorded in result instead
     * of thrown.
     */
    public UpgradeResult doUpdate(DBRoute dbRoute, UpgradeResult result, String entityNo, String billTypeParamNo,
                                  String billTypeKey, String bizTypeKey, String t_bizType) {
        // 参数检查
        if (dbRoute == null || result == null || StringUtils.isBlank(entityNo) ||
                StringUtils.isBlank(billTypeParamNo) || StringUtils.isBlank(billTypeKey) ||
                StringUtils.isBlank(t_bizType)) {
            throw new KDBizException("BizTypeUpgradeService execution failed,Please check param and try again.");
        }
        // Prefixing the entity number makes log lines from different subclasses distinguishable.
        String serviceName = entityNo + this.getClass().getName();
        logger.info(serviceName + " 执行服务入参：DBRoute " + dbRoute + " UpgradeResult " + result + " entityNo " + entityNo
                + " billTypeParamNo " + billTypeParamNo + " billTypeKey " + billTypeKey + " bizTypeKey "
                + bizTypeKey + " t_bizType " + t_bizType);
        // 查询需要处理的单据
        DataSet queryDataSet = null;
        try {
            // 查询fbiztypeid为0的单据数据
            String query_biz_type = "select fid as id," + billTypeKey + "," + bizTypeKey + " from " + t_bizType +
                    " where " + bizTypeKey + "= 0 and " + billTypeKey + "!= 0";
            queryDataSet = DB.queryDataSet("BizTypeUpgradeService", dbRoute, query_biz_type);
            // 所有单据类型
            Set<Long> billTypeSet = new HashSet<>(16);
            // 单据id与单据类型的对应关系
            Map<Long, Long> id_billtype_Map = new HashMap<>();
            if (queryDataSet != null) {
                for (Row row : queryDataSet) {
                    // Rows missing an id or bill type value are skipped; a bill id read twice
                    // keeps the last bill type.
                    if (row != null && row.getLong("id") != null && row.get(billTypeKey) != null) {
                        Long billTypeId = row.getLong(billTypeKey);
                        billTypeSet.add(billTypeId);
                        id_billtype_Map.put(row.getLong("id"), billTypeId);
                    }
                }
            }
            // 单据类型下的默认业务类型
            final Map<Long, Long> billType_bizType_Map = new HashMap<>(16);
            // Defaults are looked up once per distinct bill type, not per bill; bill types without
            // a default stay out of the map, so their bills are not updated.
            for (Long billTypeId : billTypeSet) {
                if (billTypeId != null) {
                    Long defaultBizType = BizTypeHelper.getDefaultBizType(entityNo, billTypeId, billTypeParamNo);
                    if (defaultBizType != null) {
                        billType_bizType_Map.put(billTypeId, defaultBizType);
                    }
                }
            }
            // 批量执行
            List<Object[]> sqlParam = new ArrayList<>(batchSizeNum);
            int count = 0;
            for (Map.Entry<Long, Long> entry : id_billtype_Map.entrySet()) {
                // Each parameter pair is business type then bill id, matching the SET and WHERE
                // placeholders of updateBizTypeSql.
                if (entry != null && entry.getValue() != null && entry.getKey() != null && billType_bizType_Map.get(entry.getValue()) != null) {
                    Long[] param = new Long[2];
                    param[0] = billType_bizType_Map.get(entry.getValue());
                    param[1] = entry.getKey();
                    sqlParam.add(param);
                }
                // count includes skipped entries, so a flush happens once more than 1000 entries
                // have been visited; example: 1001 entries, all with defaults, give one batch of
                // 1001.
                count++;
                if (sqlParam.size() > 0 && count > batchSizeNum) {
                    updateBizTypeSql(dbRoute, result, t_bizType, sqlParam);
                    sqlParam.clear();
                    count = 0;
                }
            }
            // Flushes what remains after the loop; e.g. 2500 eligible entries give batches of
            // 1001, 1001 and 498.
            if (sqlParam.size() > 0 && count > 0) {
                updateBizTypeSql(dbRoute, result, t_bizType, sqlParam);
                sqlParam.clear();
                count = 0;
            }
            billTypeSet.clear();
            id_billtype_Map.clear();
            billType_bizType_Map.clear();
        } catch (Exception e) {
            result.setSuccess(false);//执行结果
            String message = "database execution failed,errorInfo" + e.getMessage(); //错误信息
            result.setErrorInfo(message);
            result.setLog(message);
            logger.error(message);
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        return result;
    }

    /**
     * Runs one batch; the extra FBIZTYPEID = 0 condition leaves alone any bill whose business type
     * was set after the query read it. A failed batch is rolled back and recorded in result rather
     * than thrown, and doUpdate carries on with later batches.
     */
    private UpgradeResult updateBizTypeSql(DBRoute dbRoute, UpgradeResult result, String t_bizType, List<Object[]> sqlParam) {
        StringBuilder sql_update = new StringBuilder(" UPDATE ");
        sql_update.append(t_bizType).append(" SET FBIZTYPEID =? ")
                .append(" WHERE FID =? AND FBIZTYPEID = 0 ");
        // TX.required joins an open transaction if there is one, otherwise starts one that closing
        // the handle completes.
        TXHandle h = TX.required(this.getClass().getName());
        Throwable exception = null;
        try {
            try {
                DB.executeBatch(dbRoute, sql_update.toString(), sqlParam);
            } catch (Throwable throwable) {
                h.markRollback();
                result.setSuccess(false);//执行结果
                String message = "database execution failed,errorInfo" + throwable.getMessage();
                result.setErrorInfo(message);
                result.setLog(message);
                return result;
            }
        } catch (Throwable throwable) {
            exception = throwable;
            throw throwable;
        } finally {
            if (h != null) {
                if (exception != null) {
                    try {
                        h.close();
                    } catch (Throwable throwable) {
                        exception.addSuppressed(throwable);
                    }
                } else {
                    h.close();
                }
            }
        }
        return result;
    }
}
