/*
 * Routes post-operation entity events to a status conversion service chosen by the entity number,
 * for sourcing demands, purchase orders, mall orders and sourcing projects. Each event gets a
 * fresh service instance that receives the business keys, the operation and the event variables
 * unchanged. There is no exception handling here, so anything a service throws propagates to the
 * caller instead of the event id being returned.
 */
package kd.scm.pssc.mservice.event;

import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pssc.common.helper.status.IPsscStatusConvertService;
import kd.scm.pssc.common.helper.status.PsscMalOrderStatusConvertService;
import kd.scm.pssc.common.helper.status.PsscPurOrderStatusConvertService;
import kd.scm.pssc.common.helper.status.PsscSrcDemandStatusConvertService;
import kd.scm.pssc.common.helper.status.PsscSrcProjectStatusConvertService;

/**
 * @description 处理寻源需求、采购订单、商城订单、寻源项目操作后的状态联动更新.
 */
public class PsscStatusConvertEvent implements IEventServicePlugin {

    private final static Log logger = LogFactory.getLog(PsscStatusConvertEvent.class);

    @Override
    public Object handleEvent(KDBizEvent e) {
        if(e instanceof EntityEvent){
            EntityEvent event = (EntityEvent)e;
            String entityNumber = event.getEntityNumber();
            String operation = event.getOperation();
            List<String> businesskeys = event.getBusinesskeys();
            // An event missing its entity number, its operation or its business keys is logged and
            // skipped without calling any service.
            if (StringUtils.isBlank(entityNumber) ||  StringUtils.isBlank(operation) || businesskeys == null || businesskeys.size()==0){
                logger.info("事件订阅的参数为空");
                return e.getEventId();
            }

            // An entity number outside these four matches no branch, and the event is ignored
            // without a log entry.
            if ("src_demand".equals(entityNumber)){
                //按源单选择状态更新接口实现
                IPsscStatusConvertService statusConvertService = new PsscSrcDemandStatusConvertService();
                statusConvertService.statusConvert(businesskeys,operation,e.getVariables());
            } else if ("pm_purorderbill".equals(entityNumber)){
                //按源单选择状态更新接口实现
                IPsscStatusConvertService purService = new PsscPurOrderStatusConvertService();
                purService.statusConvert(businesskeys,operation,e.getVariables());
            } else if ("mal_order".equals(entityNumber)){
                //按源单选择状态更新接口实现
                IPsscStatusConvertService malService = new PsscMalOrderStatusConvertService();
                malService.statusConvert(businesskeys,operation,e.getVariables());
            } else if ("src_project".equals(entityNumber)){
                //按源单选择状态更新接口实现
                IPsscStatusConvertService srcStatusConvert = new PsscSrcProjectStatusConvertService();
                srcStatusConvert.statusConvert(businesskeys,operation,e.getVariables());
            }


        }else{
            // Non-entity events are only logged; the event id is still returned below.
            logger.info("事件订阅绑定的事件定义不是操作事件");
        }

        return e.getEventId();
    }

}
