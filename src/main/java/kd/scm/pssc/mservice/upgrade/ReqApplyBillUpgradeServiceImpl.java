/*
 * Back-fills new fields on requirement apply bill entry rows whose foriginorgid is still 0. Each
 * row gets its header's forgid and fbizorgid, plus fixed fbalancestatus and freqkind codes.
 * beforeExecuteSqlWithResult hands doUpdateMul to ThreadPools.executeOnce. doUpdateMul streams the
 * joined query, gathers update parameters, flushes them in batches of 1000 (each under its own
 * TX.required handle), then writes the remainder. Both methods share one UpgradeResult, in which
 * doUpdateMul records success or the error text.
 */
package kd.scm.pssc.mservice.upgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;

/**
 *
 * 需求申请单分录新增字段初始化数据
 *
 */
public class ReqApplyBillUpgradeServiceImpl implements IUpgradeService {

    public static Log logger = LogFactory.getLog(ReqApplyBillUpgradeServiceImpl.class);

    /**
     * Submits doUpdateMul under the class name as the task key, then marks the result successful
     * once executeOnce returns, independent of what doUpdateMul writes into the same result
     * object.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        ThreadPools.executeOnce(this.getClass().getName(), () -> {
            doUpdateMul(result);
        });

        result.setSuccess(true);
        return result;
    }

    /**
     * Returns early with success false on the first failed batch or on any query error; batches
     * flushed before that ran under their own handles, which were already closed.
     */
    public UpgradeResult doUpdateMul(UpgradeResult result) {
        // Only entries with foriginorgid 0 are selected, so rows this method has already filled
        // are not picked up again; the join supplies the header organization columns.
        String querySQL = "select e.fid,e.fentryid,p.forgid,p.fbizorgid  from  t_pm_requirapplybillentry e join t_pm_requirapplybill p on e.fid=p.fid  where  e.foriginorgid=0";
        String updateSQL = "update   t_pm_requirapplybillentry  set  fbalancestatus='C',freqkind='B',foriginorgid=?,fentrybizorgid=?  where  fentryid=?";
        //查询数据集
        List<Object[]> paramList = new ArrayList<Object[]>();
        DBRoute route = new DBRoute("scm");
        // Example: 2500 matching rows give two in-loop batches of 1000 and a final batch of 500
        // after the loop.
        int batchSize = 1000;
        try {
            try (DataSet ds = DB.queryDataSet(this.getClass().getName(), route, querySQL, null)) {
                Iterator<Row> iterator = ds.iterator();
                while(iterator.hasNext()) {
                    Row row = iterator.next();
                    List<Object> param = new ArrayList<>(16);
                    Long entryId = row.getLong("fentryid");
                    Long orgId = row.getLong("forgid");
                    Long bizorgId = row.getLong("fbizorgid");
                    // Values go in the placeholder order of updateSQL: header forgid, header
                    // fbizorgid, then the entry id.
                    Collections.addAll(param, orgId, bizorgId,entryId);
                    paramList.add(param.toArray());
                    // Flushing at 1000 keeps the parameter list bounded while the data set is
                    // still open; clear() runs only after executeSqlBatch succeeds.
                    if(paramList.size() >= batchSize){
                        TXHandle h = TX.required(this.getClass().getName());
                        Throwable exception = null;
                        try {
                            try {
                                executeSqlBatch(route, updateSQL, paramList);
                                paramList.clear();

                            } catch (Throwable throwable) {
                                // Marks the batch transaction for rollback before the handle
                                // closes in finally, then stops without touching the remaining
                                // rows.
                                h.markRollback();
                                result.setSuccess(false);//执行结果
                                String err = "database execution failed,errorInfo"+throwable.getMessage(); //错误信息
                                result.setErrorInfo(err);
                                result.setLog("database execution failed,errorMsgInfo"+throwable.getMessage());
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
                    }

                }
            }
        } catch (Throwable e) {
            // Catches query and iteration failures, and anything rethrown from a batch, and
            // records them as a failed result.
            result.setSuccess(false);//执行结果
            String err = "query data field failed,errorMsgInfo："+e.getMessage(); //错误信息
            result.setErrorInfo(err);
            result.setLog(err);
            logger.info(err);
            return result;
        }
        logger.info("query update successful.");
        // Empty here means either no matching rows or a row count that is an exact multiple of
        // 1000, all already flushed inside the loop.
        if (paramList.isEmpty()) {
            logger.info("query update data is empty.");
            result.setSuccess(true);//执行结果
            result.setLog("data update successful.");
            logger.info("data update successful.");
            return result;
        }
        // Writes the rows left after the last in-loop flush in one more transaction, with the same
        // rollback handling.
        TXHandle h = TX.required(this.getClass().getName());
        Throwable exception = null;
        try {
            try {
                DB.executeBatch(route,updateSQL, paramList);
            } catch (Throwable throwable) {
                h.markRollback();
                result.setSuccess(false);//执行结果
                String err = "database execution failed,errorInfo"+throwable.getMessage(); //错误信息
                result.setErrorInfo(err);
                result.setLog("database execution failed,errorMsgInfo"+throwable.getMessage());
                logger.info(err);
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
        result.setSuccess(true);//执行结果
        result.setLog("data update successful.");
        logger.info("data update successful.");
        return result;
    }

    /**
     * Thin wrapper over DB.executeBatch used for the in-loop batches.
     */
    private void executeSqlBatch(DBRoute dbRoute, String sql, List<Object[]> sqlParam) {
        DB.executeBatch(dbRoute, sql, sqlParam);
    }
}
