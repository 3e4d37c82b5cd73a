/*
 * Groups items by a package group scheme and returns them with group numbers.
 */
package kd.scm.pssc.mservice.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 分包分组服务
 */
public interface IPsscPackGroupService {

    Map<Long, JSONObject> dealPackageGroupInfo(Map<Long, JSONObject> unDealInfo, Long schemaId);
}
