/*
 * Hands the unprocessed package-group info and schema id to PsscPackageGroupHelper.packageGroup
 * and returns its result.
 */
package kd.scm.pssc.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.scm.pssc.business.helper.PsscPackageGroupHelper;
import kd.scm.pssc.mservice.api.IPsscPackGroupService;

public class PsscPackGroupServiceImpl implements IPsscPackGroupService {

    @Override
    public Map<Long, JSONObject> dealPackageGroupInfo(Map<Long, JSONObject> unDealInfo, Long schemaId) {
        return PsscPackageGroupHelper.packageGroup(unDealInfo, schemaId);
    }
}
