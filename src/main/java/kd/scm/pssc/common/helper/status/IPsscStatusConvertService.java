/*
 * Contract for updating task statuses after an operation on downstream bills named by business
 * keys.
 */
package kd.scm.pssc.common.helper.status;

import java.util.List;
import java.util.Map;

/**
 * 下游单据操作后，联动更新任务的处理状态
 */
public interface IPsscStatusConvertService {

    void statusConvert(List<String> businessKeys, String operation, Map<String, Object> variables);
}
