/*
 * Runs the shared business type back-fill for pm_requirapplybill headers in t_pm_requirapplybill
 * on the scm route, using the fbilltypeid and fbiztypeid columns and defaults from
 * pm_billtypeparameter.
 */
package kd.scm.pssc.mservice.upgrade.biztype;

import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.scm.pssc.mservice.upgrade.base.BizTypeUpgradeService;

/**
 *
 * 采购单据业务类型升级
 *
 */
public class PmBillBizTypeUpgradeServiceImpl extends BizTypeUpgradeService {

    private static Log log = LogFactory.getLog(PmBillBizTypeUpgradeServiceImpl.class);

    /**
     * Hands doUpdate to ThreadPools.executeOnce under a fixed task key and returns the result
     * without setting success itself; whatever doUpdate records lands on that same object.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
                                                    String dbKey,
                                                    String sqlFileName) {

        log.info("PmBillBizTypeUpgradeServiceImpl: 采购单据业务类型历史数据升级");
        final DBRoute dbRoute = new DBRoute("scm");
        final UpgradeResult result = new UpgradeResult();
        final String billTypeKey = "fbilltypeid";
        final String bizTypeKey = "fbiztypeid";
        final String billTypeParamNo = "pm_billtypeparameter";
        final String entityNo = "pm_requirapplybill";
        final String t_table_bizType = "t_pm_requirapplybill";

        // 需求申请单 REQUIRAPPLYBILL_UPDATE_BIZTYPE
        ThreadPools.executeOnce("REQUIRAPPLYBILL_UPDATE_BIZTYPE", new Runnable() {
            @Override
            public void run() {
                doUpdate(dbRoute, result, entityNo, billTypeParamNo, billTypeKey, bizTypeKey, t_table_bizType);
            }
        });

        return result;
    }
}
