/*
 * Task handle statuses, each stored as the one-letter code from getValue, from A for PENDING to F
 * for TERMINATED.
 */
package kd.scm.pssc.common.enums;

/**
 * 任务处理状态
 */
public enum HandleStatusEnums {
    // 待处理：新任务的状态
    PENDING("A"),
    // 寻源中
    SOURCING("B"),
    // 部分下单
    PARTORDER("C"),
    // 已下单
    TOORDER("D"),
    // 已暂停
    SUSPEND("E"),
    // 已终止
    TERMINATED("F");

    private final String value;

    HandleStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
