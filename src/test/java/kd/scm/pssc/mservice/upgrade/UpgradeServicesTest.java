/*
 * Calls each upgrade service's SQL hook with fixed arguments, then checks the rows it left in the
 * embedded sys and scm databases. Those rows are biztype entries in the fdata JSON of
 * pm_requirapplybill bill-type parameters, line-type rows for biztypes, and values filled on
 * requirement bills and entries. Permissions appended through PermissionServiceHelper are checked
 * too. emptyTables runs before every test, and helpers insert biztypes and parameter rows and
 * parse fdata back into its entryentity array.
 */
package kd.scm.pssc.mservice.upgrade;

import static kd.scm.pssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.pssc.mservice.upgrade.biztype.PmBillBizTypeUpgradeServiceImpl;
import kd.scm.pssc.mservice.upgrade.linetype.OtherBillLineTypeUpgradeServiceImpl;

/** Each upgrade service as the upgrade runner calls it, on rows of the embedded databases. */
class UpgradeServicesTest {
    static final DBRoute SYS = DBRoute.of("sys");
    static final DBRoute SCM = DBRoute.of("scm");
    static final long REQ_BILLTYPE = 673792353605022720L;
    /**
     * Saved with fispreset "1" in the tests that use it, and expected among the upgraded entries
     * although no fdata names it.
     */
    static final long PRESET_BIZTYPE = 422857170485263360L;

    /**
     * Each route's H2 database outlives a test (DB_CLOSE_DELAY=-1 and a cached connection), so
     * without this the services would also see rows inserted by earlier tests.
     */
    @BeforeEach
    void emptyTables() {
        for (String table : new String[]{"t_bas_billtypeparameter", "T_BAS_BILLTYPE", "t_bd_biztype", "t_bd_linetypeentry"}) {
            DB.update(SYS, "delete from " + table, null);
        }
        for (String table : new String[]{"t_pm_requirapplybill", "t_pm_requirapplybillentry"}) {
            DB.update(SCM, "delete from " + table, null);
        }
    }

    /**
     * With no params the varargs array is empty and nothing is bound.
     */
    static void sql(DBRoute route, String sql, Object... params) {
        DB.update(route, sql, params);
    }

    /**
     * Copies the rows out because iterating a DataSet empties it; a caller's get(0) throws
     * IndexOutOfBoundsException when nothing matched.
     */
    static List<Row> rows(DBRoute route, String sql, Object... params) {
        List<Row> rows = new ArrayList<>();
        DB.queryDataSet("test", route, sql, params).forEach(rows::add);
        return rows;
    }

    /**
     * Writes the biztype twice: as a bd_biztype object numbered "BT" plus the id (5 gives "BT5"),
     * and as a t_bd_biztype row carrying fispreset.
     */
    static void bizType(long id, String ispreset) {
        DynamicObject bizType = newObject("bd_biztype");
        bizType.set("id", id);
        bizType.set("number", "BT" + id);
        save(bizType);
        sql(SYS, "insert into t_bd_biztype (fid, fispreset) values (?, ?)", id, ispreset);
    }

    /**
     * Adds the T_BAS_BILLTYPE row (id 9 gets number "T9") and stores fdata as given, so each test
     * writes the JSON the services start from.
     */
    static void billTypeParameter(long billTypeId, String data) {
        sql(SYS, "insert into T_BAS_BILLTYPE (fid, fnumber) values (?, ?)", billTypeId, "T" + billTypeId);
        sql(SYS, "insert into t_bas_billtypeparameter (fformid, fbilltypeid, fdata) values ('pm_requirapplybill', ?, ?)", billTypeId, data);
    }

    /**
     * Reads fdata of the first parameter row for that bill type; fastjson gives null when
     * entryentity is absent.
     */
    static JSONArray bizTypeEntries(long billTypeId) {
        String data = rows(SYS, "select fdata from t_bas_billtypeparameter where fbilltypeid = ?", billTypeId).get(0).getString("fdata");
        return JSON.parseObject(data).getJSONArray("entryentity");
    }

    /**
     * getLongValue reads a missing key as 0; null comes back when nothing matches, so a chained
     * getter then throws NullPointerException.
     */
    static JSONObject entryOf(JSONArray entries, long bizTypeId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.getJSONObject(i).getLongValue("biztypenumber_id") == bizTypeId) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Besides the one triple checked by value, the count pins the appended entries at exactly 11.
     */
    @Test
    void appendsPermissionsByAppEntityMap() {
        UpgradeResult result = new AppendPermByAppEntNumMapAuthorizeUpgradeService().afterExecuteSqlWithResult("1", "1", "sys", "x.sql");

        assertTrue(result.isSuccess());
        assertTrue(PermissionServiceHelper.getAppended().contains(List.of("/JJVO8XV9MVB", "pm_reqpathsettings", "31XT84JCMC=K")));
        assertEquals(11, PermissionServiceHelper.getAppended().size());
    }

    /**
     * fdata starts with only a biztype id; afterwards entryentity must hold two entries, that
     * biztype as isdefault and the preset one as ispreset but not isdefault.
     */
    @Test
    void billTypeParametersGetBizTypeEntries() {
        long own = DB.genLongId("bd_biztype");
        bizType(PRESET_BIZTYPE, "1");
        bizType(own, "0");
        billTypeParameter(REQ_BILLTYPE, "{\"biztype\":{\"id\":" + own + "}}");

        assertTrue(new PmBillTypeParameterUpgrade4SqlServiceImpl().beforeExecuteSqlWithResult("1", "1", "sys", "x.sql").isSuccess());

        JSONArray entries = bizTypeEntries(REQ_BILLTYPE);
        assertEquals(2, entries.size());
        assertTrue(entryOf(entries, own).getBooleanValue("isdefault"));
        assertTrue(entryOf(entries, PRESET_BIZTYPE).getBooleanValue("ispreset"));
        assertFalse(entryOf(entries, PRESET_BIZTYPE).getBooleanValue("isdefault"));
    }

    /**
     * One parameter row has no entryentity and must end with a single entry, the preset biztype as
     * default; the other already lists own and is not checked. After the hook and
     * PMSMBillTypeParameterAndBizTypeUpgrade run, each biztype must have four line-type rows, the
     * first by fseq being 1194150915045641216 with fisdefault "1".
     */
    @Test
    void bizTypesGetLineTypesAndEmptyParametersPresetBizTypes() {
        long own = DB.genLongId("bd_biztype");
        bizType(PRESET_BIZTYPE, "1");
        bizType(own, "0");
        long emptyType = DB.genLongId("bos_billtype");
        long filledType = DB.genLongId("bos_billtype");
        billTypeParameter(emptyType, "{\"bizcategory\":\"BZ\"}");
        billTypeParameter(filledType, "{\"entryentity\":[{\"biztypenumber\":{\"id\":" + own + "}}]}");
        PmBillTypeParameterAndBizTypeUpgrade4SqlServiceImpl service = new PmBillTypeParameterAndBizTypeUpgrade4SqlServiceImpl();

        assertTrue(service.beforeExecuteSqlWithResult("1", "1", "sys", "x.sql").isSuccess());
        service.PMSMBillTypeParameterAndBizTypeUpgrade();

        JSONArray entries = bizTypeEntries(emptyType);
        assertEquals(1, entries.size());
        assertTrue(entryOf(entries, PRESET_BIZTYPE).getBooleanValue("isdefault"));
        for (long bizType : new long[]{PRESET_BIZTYPE, own}) {
            List<Row> lineTypes = rows(SYS, "select flinetypeid, fisdefault from t_bd_linetypeentry where fid = ? order by fseq", bizType);
            assertEquals(4, lineTypes.size());
            assertEquals(1194150915045641216L, lineTypes.get(0).getLong("flinetypeid"));
            assertEquals("1", lineTypes.get(0).getString("fisdefault"));
        }
    }

    /**
     * Entry 101 has no origin org and must take the bill's forgid 11 and fbizorgid 12, with
     * fbalancestatus "C" and freqkind "B"; entry 102 already has origin org 5 and its freqkind
     * must stay null.
     */
    @Test
    void requirementEntriesGetTheirFirstValues() {
        sql(SCM, "insert into t_pm_requirapplybill (fid, forgid, fbizorgid) values (1, 11, 12)");
        sql(SCM, "insert into t_pm_requirapplybillentry (fentryid, fid) values (101, 1)");
        sql(SCM, "insert into t_pm_requirapplybillentry (fentryid, fid, foriginorgid) values (102, 1, 5)");

        assertTrue(new ReqApplyBillUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "scm", "x.sql").isSuccess());

        Row done = rows(SCM, "select * from t_pm_requirapplybillentry where fentryid = 101").get(0);
        assertEquals(List.of(11L, 12L, "C", "B"), List.of(done.getLong("foriginorgid"), done.getLong("fentrybizorgid"),
                done.getString("fbalancestatus"), done.getString("freqkind")));
        assertNull(rows(SCM, "select * from t_pm_requirapplybillentry where fentryid = 102").get(0).get("freqkind"));
    }

    /**
     * Bill 1's type lists biztypes 7 and 8 with 8 as isdefault, so it must get 8; bill 2's type
     * has no isdefault entry and its fbiztypeid must read 0.
     */
    @Test
    void requirementBillsGetTheirBillTypesDefaultBizType() {
        long withDefault = DB.genLongId("bos_billtype");
        long withoutDefault = DB.genLongId("bos_billtype");
        billTypeParameter(withDefault, "{\"entryentity\":[{\"biztypenumber_id\":7,\"isdefault\":false},{\"biztypenumber_id\":8,\"isdefault\":true}]}");
        billTypeParameter(withoutDefault, "{\"entryentity\":[{\"biztypenumber_id\":7}]}");
        sql(SCM, "insert into t_pm_requirapplybill (fid, fbilltypeid) values (1, ?)", withDefault);
        sql(SCM, "insert into t_pm_requirapplybill (fid, fbilltypeid) values (2, ?)", withoutDefault);

        assertTrue(new PmBillBizTypeUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "scm", "x.sql").isSuccess());

        assertEquals(8L, rows(SCM, "select fbiztypeid from t_pm_requirapplybill where fid = 1").get(0).getLong("fbiztypeid"));
        assertEquals(0L, rows(SCM, "select fbiztypeid from t_pm_requirapplybill where fid = 2").get(0).getLong("fbiztypeid"));
    }

    /**
     * Biztype 8 has line types 30 and 31, with 31 flagged default; entry 101, lacking one, must
     * get 31, and entry 102 keeps its 30. Only the rows are checked, not the hook's result.
     */
    @Test
    void requirementEntriesGetALineType() {
        sql(SYS, "insert into t_bd_linetypeentry (fid, fentryid, fseq, flinetypeid, fisdefault) values (8, 1, 1, 30, '0')");
        sql(SYS, "insert into t_bd_linetypeentry (fid, fentryid, fseq, flinetypeid, fisdefault) values (8, 2, 2, 31, '1')");
        sql(SCM, "insert into t_pm_requirapplybill (fid, fbiztypeid) values (1, 8)");
        sql(SCM, "insert into t_pm_requirapplybillentry (fentryid, fid) values (101, 1)");
        sql(SCM, "insert into t_pm_requirapplybillentry (fentryid, fid, flinetypeid) values (102, 1, 30)");

        new OtherBillLineTypeUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "scm", "x.sql");

        assertEquals(31L, rows(SCM, "select flinetypeid from t_pm_requirapplybillentry where fentryid = 101").get(0).getLong("flinetypeid"));
        assertEquals(30L, rows(SCM, "select flinetypeid from t_pm_requirapplybillentry where fentryid = 102").get(0).getLong("flinetypeid"));
    }
}
