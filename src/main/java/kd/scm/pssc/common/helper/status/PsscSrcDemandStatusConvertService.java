/*
 * Binds the task status sync to sourcing demands, counted as sourcing bills, not orders.
 */
package kd.scm.pssc.common.helper.status;

/**
 * 寻源需求操作后的任务状态联动
 */
public class PsscSrcDemandStatusConvertService extends AbstractPsscStatusConvertService {

    public PsscSrcDemandStatusConvertService() {
        super("src_demand", "entryentity", false);
    }
}
