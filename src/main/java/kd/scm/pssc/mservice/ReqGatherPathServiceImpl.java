/*
 * Accepts a JSON request describing demand lines and parses it into ReqSumPathHelper.InParameter
 * objects. It checks that each one carries an org, a material, a kind and a unique key, then
 * passes them to ReqSumPathHelper.queryReqGatherPath. The helper's OutParameter list is wrapped in
 * InvokeResult.success and returned as a JSON string. A parse error comes back as a serialized
 * InvokeResult.failure, while a failed field check or an oversized batch returns the bare
 * localized message text. The single-object variant wraps its one parameter in a list so that both
 * entry points share the same helper call.
 */
package kd.scm.pssc.mservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pssc.business.helper.ReqSumPathHelper;
import kd.scm.pssc.business.pojo.InvokeResult;
import kd.scm.pssc.mservice.api.ReqGatherPathService;

/**
 * 需求申请汇总路径服务
 */
public class ReqGatherPathServiceImpl implements ReqGatherPathService {

    private static final Log log = LogFactory.getLog(ReqGatherPathServiceImpl.class);

    /**
     * Batch entry point that expects a JSON array; if any one element lacks a required field, the
     * whole call is rejected and no partial result is produced.
     */
    @Override
    public String queryReqGatherPath(String parameter) {
        log.info("【需求申请汇总路径的】服务的请求的参数如下  --> {}", parameter);
        List<ReqSumPathHelper.InParameter> parameterList = null;

        try {
            parameterList = SerializationUtils.fromJsonStringToList(parameter, ReqSumPathHelper.InParameter.class);
            if (checkInParameter(parameterList)) {
                return ResManager.loadKDString("传递的请求参数的JSON数据，不符接口要求，请您仔细阅读接口文档并检查参数类型。", "ReqGatherPathServiceImpl_0", "scmc-pm-mservice");
            }

            // Batches are capped at 100000 elements, so a list of exactly 100000 is still
            // accepted.
            if (parameterList.size() > 100000) {
                return ResManager.loadKDString("接口请求批量最大不能超过10万。", "ReqGatherPathServiceImpl_1", "scmc-pm-mservice");
            }
        } catch (Exception e) {
            String result = SerializationUtils.toJsonString(InvokeResult.failure(ResManager.loadKDString("传递的请求参数的JSON数据，不符接口要求，请您仔细阅读接口文档并检查参数类型。", "ReqGatherPathServiceImpl_0", "scmc-pm-mservice")));
            log.error("传递的参数json中,存在如下问题:" + e.getLocalizedMessage());
            return result;
        }

        // Reached only when the try block returned nothing, so the list is non-null and has passed
        // both the field check and the size cap.
        List<ReqSumPathHelper.OutParameter> outParameterList = ReqSumPathHelper.queryReqGatherPath(parameterList);
        String outResultStr = SerializationUtils.toJsonString(InvokeResult.success(outParameterList));
        log.info("【需求申请汇总路径的】服务的返回的参数如下  --> {}", outResultStr);

        return outResultStr;
    }

    @Override
    public String singleQueryReqGatherPath(String parameter) {
        log.info("【需求申请汇总路径的】服务的请求的参数如下  --> " + parameter);
        ReqSumPathHelper.InParameter inParameter = null;
        try {
            inParameter = SerializationUtils.fromJsonString(parameter, ReqSumPathHelper.InParameter.class);
            if (checkInParameter(inParameter)) {
                return ResManager.loadKDString("传递的请求参数的JSON数据，不符接口要求，请您仔细阅读接口文档并检查参数类型。", "ReqGatherPathServiceImpl_0", "scmc-pm-mservice");
            }
        } catch (Exception e) {
            String result = SerializationUtils.toJsonString(InvokeResult.failure(ResManager.loadKDString("传递的请求参数的JSON数据，不符接口要求，请您仔细阅读接口文档并检查参数类型。", "ReqGatherPathServiceImpl_0", "scmc-pm-mservice")));
            log.error("传递的参数json中,存在如下问题:" + e.getLocalizedMessage());
            return result;
        }
        // The one parameter is wrapped in a list so the batch helper can be reused, and the
        // response is therefore still a list.
        List<ReqSumPathHelper.InParameter> inParameterList = new ArrayList<>(16);
        inParameterList.add(inParameter);
        List<ReqSumPathHelper.OutParameter> outParameterList = ReqSumPathHelper.queryReqGatherPath(inParameterList);
        return SerializationUtils.toJsonString(InvokeResult.success(outParameterList));
    }

    /**
     * 检查入参数的必传字段是否存在
     * 非空条件有 ：组织+物料+类型+唯一标识
     *
     * @param parameterList 入参
     * @return 是否存在缺失的必传字段
     */
    private boolean checkInParameter(List<ReqSumPathHelper.InParameter> parameterList) {
        boolean flag = false;
        // A null list yields false, meaning nothing is reported missing.
        if (parameterList == null) {
            return flag;
        } else {
            for (ReqSumPathHelper.InParameter parameter : parameterList) {
                Long org = parameter.getOrg();
                Long material = parameter.getMaterial();
                String kind = parameter.getKind();
                String uniqueKey = parameter.getUniqueKey();

                // Stops at the first element that lacks an org or a material, or has a blank kind
                // or unique key; for example, an entry with an org set but a uniqueKey of "  "
                // returns true.
                if (org == null || material == null || StringUtils.isBlank(uniqueKey) || StringUtils.isBlank(kind)) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Applies the same required-field rule as the list check to a single object and returns true
     * when anything is missing.
     */
    private boolean checkInParameter(ReqSumPathHelper.InParameter parameter) {
        boolean flag = false;
        Long org = parameter.getOrg();
        Long material = parameter.getMaterial();
        String kind = parameter.getKind();
        String uniqueKey = parameter.getUniqueKey();

        // As in the batch check, blank strings count as missing.
        if (org == null || material == null || StringUtils.isBlank(uniqueKey) || StringUtils.isBlank(kind)) {
            flag = true;
        }

        return flag;
    }
}
