/*
 * Hooks the requisition bill's bill type parameter upgrade into the pre-SQL upgrade step. It
 * builds a map from two bill type ids to one preset business type id each and hands it, with a
 * shared result, to doUpdate inherited from BillTypeParameterUpgrade4SqlService, run through
 * ThreadPools.executeOnce.
 */
package kd.scm.pssc.mservice.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.scm.pssc.mservice.upgrade.biztype.BillTypeParameterUpgrade4SqlService;

public class PmBillTypeParameterUpgrade4SqlServiceImpl extends BillTypeParameterUpgrade4SqlService {

    private static Log log = LogFactory.getLog(PmBillTypeParameterUpgrade4SqlServiceImpl.class);

    // 需求申请单的单据类型id -> 预置业务类型id
    private Map<Long, Long[]> getPreBillTypeParam() {
        Map<Long, Long[]> preBillTypeParam = new HashMap<Long, Long[]>(2);
        preBillTypeParam.put(673792353605022720L, new Long[] { 422857170485263360L });
        preBillTypeParam.put(673793167367107584L, new Long[] { 422860896797212672L });
        return preBillTypeParam;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        log.info("PmBillTypeParameterUpgrade4SqlServiceImpl: 供应链云：采购管理应用，需求申请单单据类型参数历史数据升级");
        final UpgradeResult result = new UpgradeResult();
        // The result is final because the anonymous task captures it; the task is submitted under
        // a fixed name.
        ThreadPools.executeOnce("PM_UPDATE_BOS_BILLTYPE_PARAM", new Runnable() {

            @Override
            public void run() {
                doUpdate(result, getPreBillTypeParam());
            }
        });
        log.info("PmBillTypeParameterUpgrade4SqlServiceImpl: 供应链云：采购管理应用，需求申请单单据类型参数历史数据升级");
        return result;
    }

}
