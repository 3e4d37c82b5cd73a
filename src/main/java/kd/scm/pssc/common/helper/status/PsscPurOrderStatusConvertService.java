/*
 * Binds the task status sync to purchase orders with entry billentry, counted as orders.
 */
package kd.scm.pssc.common.helper.status;

/**
 * 采购订单操作后的任务状态联动
 */
public class PsscPurOrderStatusConvertService extends AbstractPsscStatusConvertService {

    public PsscPurOrderStatusConvertService() {
        super("pm_purorderbill", "billentry", true);
    }
}
