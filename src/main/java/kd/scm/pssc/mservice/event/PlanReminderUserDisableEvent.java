/*
 * Reacts to an entity event by finding which of the event's business keys appear as freminderid in
 * t_pssc_planreminderentry on the pur route. It then sets floseefficacy on those rows to the
 * LOSE_EFFICACY_ON code. Both statements are built with one placeholder per id. The event id is
 * returned on every path, including when the event is not an EntityEvent or nothing matches.
 */
package kd.scm.pssc.mservice.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.scm.pssc.common.enums.PsscPlanReminderEnums;

public class PlanReminderUserDisableEvent implements IEventServicePlugin {

    @Override
    public Object handleEvent(KDBizEvent event) {
        EntityEvent entityEvent = null;
        if (event instanceof EntityEvent) {
            entityEvent = (EntityEvent) event;
        }
        if (entityEvent == null)
            return event.getEventId();
        List<String> businessPkIds = entityEvent.getBusinesskeys();
        if (businessPkIds.isEmpty())
            return event.getEventId();
        List<String> reminderIds = new ArrayList<>();
        String selectSqlPre = "SELECT freminderid \n" +
                "FROM t_pssc_planreminderentry\n" +
                "WHERE freminderid\n" +
                "IN ";
        String selectSql = appendSqlAddParamList(selectSqlPre, businessPkIds);
        // Business keys are strings but are bound as Long, so a non-numeric key throws
        // NumberFormatException in this loop and aborts the handler.
        List<Object> selectParams = new ArrayList<>(businessPkIds.size());
        for (String pkId : businessPkIds) {
            selectParams.add(Long.valueOf(pkId));
        }
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("pur"), selectSql, selectParams.toArray());) {
            for (Row row : dataSet) {
                // A reminder with several entry rows is added once per row; repeated ids in the IN
                // list do not change what the update touches.
                reminderIds.add(row.getString("freminderid"));
            }
        }
        if (reminderIds.isEmpty())
            return event.getEventId();
        String updateSqlPre = "UPDATE t_pssc_planreminderentry\n" +
                "SET floseefficacy\n" +
                "=?\n" +
                "WHERE freminderid\n" +
                "IN ";
        String updateSql = appendSqlAddParamList(updateSqlPre, reminderIds);
        List<Object> updateParams = new ArrayList<>(reminderIds.size() + 1);
        // The SET value must be the first parameter, ahead of the ids, to line up with the
        // placeholder order in updateSql.
        updateParams.add(PsscPlanReminderEnums.LOSE_EFFICACY_ON.getCode());
        for (String reminderId : reminderIds) {
            updateParams.add(Long.valueOf(reminderId));
        }
        DB.update(DBRoute.of("pur"),updateSql, updateParams.toArray());
        return event.getEventId();
    }

    /**
     * 拼接 IN 条件的参数占位符
     */
    private static String appendSqlAddParamList(String sql, List<String> paramList) {
        // Builds "(?,?,?);" for three items; an empty list would give "();", which both callers
        // avoid by returning early on empty input.
        StringBuilder sb = new StringBuilder(sql);
        sb.append("(");
        for (int i = 0; i < paramList.size(); i++){
            if (i == paramList.size() - 1) {
                sb.append("?");
            } else {
                sb.append("?").append(",");
            }
        }
        sb.append(");");
        return sb.toString();
    }
}
