/*
 * Runs a line-type upgrade step before the upgrade SQL executes. A fixed list of bill descriptors
 * is built, and for each one a Runnable is handed to ThreadPools.executeOnce. That Runnable calls
 * the inherited doUpdate with the "scm" route key and the descriptor's table and field names.
 */
package kd.scm.pssc.mservice.upgrade.linetype;

import java.util.ArrayList;
import java.util.List;

import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.mpscmm.msbd.business.upgrade.LineTypeUpgradeService;

public class OtherBillLineTypeUpgradeServiceImpl extends LineTypeUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String dbRouteKey = "scm";
        UpgradeResult result = new UpgradeResult();
        List<PmInBillInfo> purBillInfos = getPmBillInfo();
        for (PmInBillInfo bill : purBillInfos) {
            // The main table name is the first argument to executeOnce, and the Runnable reads
            // each getter in the same order the PmInBillInfo constructor takes them.
            ThreadPools.executeOnce(bill.getT_mainTable(), new Runnable() {
                @Override
                public void run() {
                    OtherBillLineTypeUpgradeServiceImpl.this.doUpdate(dbRouteKey, bill.getT_mainTable(),
                            bill.getT_materialFieldKey(), bill.getT_material(),
                            bill.getT_bizTypeKey(), bill.getT_lineTypeTable(), bill.getIsMaterialMasterid());
                }
            });
        }
        // The UpgradeResult is returned exactly as constructed, with nothing set on it here.
        return result;
    }

    private List<PmInBillInfo> getPmBillInfo() {
        List<PmInBillInfo> bills = new ArrayList<>(10);
        /*需求申请单 t_pm_requirapplybill */
        bills.add(new PmInBillInfo("t_pm_requirapplybill", "fmaterialmasterid", "T_BD_Material", "fbiztypeid", "t_pm_requirapplybillentry", "true"));
        return bills;
    }

}
