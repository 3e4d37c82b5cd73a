// Replacement of the master-data app's upgrade base, not the real thing: gives entries with no
// line type the default line type of their bill's biz type.
package kd.mpscmm.msbd.business.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;

public class LineTypeUpgradeService implements IUpgradeService {

    /**
     * Entries of lineTypeTable whose flinetypeid is 0 take the line type marked default
     * (t_bd_linetypeentry, route sys) of mainTable.bizTypeKey; the material names are not needed
     * for that and are not read.
     */
    public void doUpdate(String dbRouteKey, String mainTable, String materialFieldKey, String materialTable,
                         String bizTypeKey, String lineTypeTable, String isMaterialMasterid) {
        DBRoute route = DBRoute.of(dbRouteKey);
        Map<Long, Long> defaultLineTypes = new HashMap<>();
        List<Object[]> params = new ArrayList<>();
        try (DataSet entries = DB.queryDataSet(getClass().getName(), route, "select e.fentryid, p." + bizTypeKey + " biztype from "
                + lineTypeTable + " e join " + mainTable + " p on e.fid = p.fid where e.flinetypeid = 0")) {
            for (Row entry : entries) {
                Long lineType = defaultLineTypes.computeIfAbsent(entry.getLong("biztype"), this::defaultLineType);
                if (lineType != 0) {
                    params.add(new Object[]{lineType, entry.getLong("fentryid")});
                }
            }
        }
        if (!params.isEmpty()) {
            DB.executeBatch(route, "update " + lineTypeTable + " set flinetypeid = ? where fentryid = ? and flinetypeid = 0", params);
        }
    }

    private Long defaultLineType(Long bizTypeId) {
        try (DataSet rows = DB.queryDataSet(getClass().getName(), DBRoute.of("sys"),
                "select flinetypeid from t_bd_linetypeentry where fid = ? and fisdefault = '1'", new Object[]{bizTypeId})) {
            for (Row row : rows) {
                return row.getLong("flinetypeid");
            }
        }
        return 0L;
    }
}
