/*
 * Checks the three query services against saved records. It covers the sourcing strategy of
 * requirement entries, package grouping by a scheme's fields, and summary paths in batch and
 * single-item JSON form. The error replies of the path service are checked too.
 */
package kd.scm.pssc.mservice;

import static kd.scm.pssc.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class PsscQueryServicesTest {

    @Test
    void strategyOfRequirementEntries() {
        DynamicObject first = newObject("pm_requirapplybill");
        DynamicObject a = addRow(first, "billentry");
        a.set("classtype", "1");
        a.set("reqkind", "B");
        DynamicObject second = newObject("pm_requirapplybill");
        DynamicObject b = addRow(second, "billentry");
        b.set("classtype", "2");
        b.set("reqkind", "A");
        save(first);
        save(second);

        // Entry 42 belongs to no bill and must be left out. Each found entry maps to its classType
        // and reqKind.
        Map<Long, Map<String, String>> info = new PassReqBillServiceImpl().queryReqStrategyInfo(Set.of(a.getLong("id"), b.getLong("id"), 42L));

        assertEquals(Map.of(a.getLong("id"), Map.of("classType", "1", "reqKind", "B"),
                b.getLong("id"), Map.of("classType", "2", "reqKind", "A")), info);
    }

    @Test
    void packagesGroupItemsByTheSchemesFields() {
        DynamicObject schema = newObject("pssc_packagegroupschema");
        // Scheme fields are material, then org, so items must match on both to share a group.
        addRow(schema, "entryentity").set("fieldkey", "material");
        addRow(schema, "entryentity").set("fieldkey", "org");
        save(schema);
        Map<Long, JSONObject> items = new HashMap<>();
        // Items are put in out of id order. Grouping goes by ascending id: id 1 (material 2) opens
        // group 1, id 2 (material 1) opens group 2, id 3 joins 1 and id 4 joins 2.
        items.put(4L, JSON.parseObject("{\"material\":1,\"org\":9}"));
        items.put(3L, JSON.parseObject("{\"material\":2,\"org\":9}"));
        items.put(2L, JSON.parseObject("{\"material\":1,\"org\":9}"));
        items.put(1L, JSON.parseObject("{\"material\":2,\"org\":9}"));

        Map<Long, JSONObject> grouped = new PsscPackGroupServiceImpl().dealPackageGroupInfo(items, (Long) schema.getPkValue());

        assertEquals(List.of(1, 2, 1, 2), List.of(grouped.get(1L).get("groupno"), grouped.get(2L).get("groupno"),
                grouped.get(3L).get("groupno"), grouped.get(4L).get("groupno")));
        // An unknown scheme returns the very same map, hence assertSame.
        assertSame(items, new PsscPackGroupServiceImpl().dealPackageGroupInfo(items, 42L));
    }

    static void pathSetting(long org, long material, String kind, long sumOrg) {
        DynamicObject setting = newObject("pm_reqpathsettings");
        setting.set("org", org);
        setting.set("material", material);
        setting.set("kind", kind);
        setting.set("sumorg", sumOrg);
        save(setting);
    }

    @Test
    void gatherPathsOfManyItems() {
        // For org 1 and kind K1: any material goes to 2 and material 50 goes to 3. Settings 2→4
        // and 4→2 form a loop. The K2 setting must not show up in K1 paths.
        pathSetting(1, 0, "K1", 2);
        pathSetting(1, 50, "K1", 3);
        pathSetting(2, 0, "K1", 4);
        pathSetting(4, 0, "K1", 2);
        pathSetting(1, 0, "K2", 5);
        String items = "[{\"org\":1,\"material\":60,\"kind\":\"K1\",\"uniqueKey\":\"a\"},"
                + "{\"org\":1,\"material\":50,\"kind\":\"K1\",\"uniqueKey\":\"b\"},"
                + "{\"org\":9,\"material\":50,\"kind\":\"K1\",\"uniqueKey\":\"c\"}]";

        JSONObject result = JSON.parseObject(new ReqGatherPathServiceImpl().queryReqGatherPath(items));

        assertTrue(result.getBooleanValue("success"));
        JSONArray data = result.getJSONArray("data");
        assertEquals("a", data.getJSONObject(0).getString("uniqueKey"));
        // Item a has material 60 with no exact match, so the path runs 1→2→4, and the step back to
        // 2 stops it.
        assertEquals(List.of(2L, 4L), data.getJSONObject(0).getJSONArray("path").toJavaList(Long.class));
        // Item b's exact material 50 wins and gives 3, which has no setting of its own.
        assertEquals(List.of(3L), data.getJSONObject(1).getJSONArray("path").toJavaList(Long.class));
        // Org 9 has no setting, so item c's path is empty.
        assertEquals(List.of(), data.getJSONObject(2).getJSONArray("path"));

        // Without an org, the reply is a plain text message, not JSON.
        String noOrg = new ReqGatherPathServiceImpl().queryReqGatherPath("[{\"material\":1,\"kind\":\"K1\",\"uniqueKey\":\"a\"}]");
        assertTrue(noOrg.startsWith("传递的请求参数的JSON数据"));
    }

    @Test
    void gatherPathOfOneItem() {
        // Org 11 with kind K3 leads to 12, so the path is [12].
        pathSetting(11, 0, "K3", 12);

        JSONObject result = JSON.parseObject(new ReqGatherPathServiceImpl()
                .singleQueryReqGatherPath("{\"org\":11,\"material\":1,\"kind\":\"K3\",\"uniqueKey\":\"x\"}"));

        assertEquals(List.of(12L), result.getJSONArray("data").getJSONObject(0).getJSONArray("path").toJavaList(Long.class));
        // Unparseable input gets a JSON reply with success false, unlike the plain-text reply for
        // a missing org.
        assertFalse(JSON.parseObject(new ReqGatherPathServiceImpl().singleQueryReqGatherPath("not json")).getBooleanValue("success"));
    }
}
