/*
 * Planner reminder codes; the single constant, for an expired reminder, is stored as "1".
 */
package kd.scm.pssc.common.enums;

/**
 * 计划员提醒
 */
public enum PsscPlanReminderEnums {
    // 提醒已失效
    LOSE_EFFICACY_ON("1");

    private final String code;

    PsscPlanReminderEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
