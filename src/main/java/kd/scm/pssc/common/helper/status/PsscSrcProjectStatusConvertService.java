/*
 * Binds the task status sync to sourcing projects, counted as sourcing bills, not orders.
 */
package kd.scm.pssc.common.helper.status;

/**
 * 寻源项目操作后的任务状态联动
 */
public class PsscSrcProjectStatusConvertService extends AbstractPsscStatusConvertService {

    public PsscSrcProjectStatusConvertService() {
        super("src_project", "entryentity", false);
    }
}
