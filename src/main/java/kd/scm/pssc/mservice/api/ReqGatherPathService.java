/*
 * Summary path lookups that take and return JSON text, batch or single.
 */
package kd.scm.pssc.mservice.api;

/**
 * 需求申请汇总路径服务，入参与出参均为 JSON
 */
public interface ReqGatherPathService {

    String queryReqGatherPath(String parameter);

    String singleQueryReqGatherPath(String parameter);
}
