/*
 * Binds the task status sync to mall orders with entry entryentity, counted as orders.
 */
package kd.scm.pssc.common.helper.status;

/**
 * 商城订单操作后的任务状态联动
 */
public class PsscMalOrderStatusConvertService extends AbstractPsscStatusConvertService {

    public PsscMalOrderStatusConvertService() {
        super("mal_order", "entryentity", true);
    }
}
