/*
 * Runs after the upgrade SQL step and appends permissions for a fixed list of mappings. It passes
 * them, with a buffer for progress text, to
 * PermissionServiceHelper.appendPermByAppEntNumMapUpgrade. The outcome is reported through an
 * UpgradeResult marked at warning level: success follows the helper's PermResult, and a failed
 * result carries the buffered text as error info. Any exception is logged and rethrown as a
 * KDBizException.
 */
package kd.scm.pssc.mservice.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 
 * 【根据应用表单映射关系追加授权-升级程序】：
 *
 */
public class AppendPermByAppEntNumMapAuthorizeUpgradeService extends PermUpgradeService implements IUpgradeService {
    private static Log logger = LogFactory.getLog(AppendPermByAppEntNumMapAuthorizeUpgradeService.class);

    /**
     * Each entry is a three-element array whose middle element is an entity number. All entries
     * share the same first and third values, so a further form is added as another triple with
     * those same outer values.
     */
    private static List<Object[]> appIdEntNumMapObjList = Arrays.asList(
            new Object[]{"/JJVO8XV9MVB", "pm_needsummary", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_needsummaryresult", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_reqpathsettings", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_reqsumapply", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_reqsumresult", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_reqsumscheme", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_requirapplybill", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_purreqbillrpt", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_purreqbillrpt_new", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_purreqbillrpt_repo", "31XT84JCMC=K"},
            new Object[]{"/JJVO8XV9MVB", "pm_sumreqapplybill", "31XT84JCMC=K"}
    );

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Used as the resource project for the three localized log messages, not as a system
        // setting.
        String SYSTEM_TYPE = "bos-mservice-permission";
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning"); // 将升级结果级别标记为警告
        try {
            //进度
            result.setLog(ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级开始", "AppendPermByAppEntNumMapAuthorizeUpgradeService_0", SYSTEM_TYPE, new Object[0]));
            StringBuilder processInfo = new StringBuilder();
            PermResult upgradeResult = PermissionServiceHelper.appendPermByAppEntNumMapUpgrade(appIdEntNumMapObjList, processInfo);
            if (upgradeResult.isOk()) {
                result.setSuccess(Boolean.TRUE);
            } else {
                // 运行失败共有两种情况：1.升级进程中抛出异常 2.升级进程执行失败，无异常
                result.setSuccess(Boolean.FALSE);
                // When the helper reports failure without throwing, the progress buffer it filled
                // is the only error detail.
                result.setErrorInfo(processInfo.toString());
            }
            //进度
            result.setLog(ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级执行完毕", "AppendPermByAppEntNumMapAuthorizeUpgradeService_1", SYSTEM_TYPE, new Object[0]));
            return result;
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(Boolean.FALSE);
            String errorInfo = ResManager.loadKDString("【根据应用表单映射关系追加授权-升级程序】升级执行异常", "AppendPermByAppEntNumMapAuthorizeUpgradeService_2", SYSTEM_TYPE, new Object[0]);
            logger.error(errorInfo, e);
            // The prepared result is not returned on this path. The exception message joins the
            // localized text with the stack trace text built by the inherited helper.
            throw new KDBizException(errorInfo + printMyStatckTrace(e));
        }
    }
}
