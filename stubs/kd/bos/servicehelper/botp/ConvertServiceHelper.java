// Stand-in for the host platform (kd.bos), not the real thing: a push makes one target a
// selected row of the rule's source entry (every row of a bill selected whole) by the rule's
// field maps, and does not save the targets.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertRuleElement rule = null;
        for (ConvertRuleElement candidate : new ConvertRuleReader().loadRules(args.getSourceEntityNumber(), args.getTargetEntityNumber())) {
            // When several rules share the id, the last one read wins.
            if (candidate.getId().equals(args.getRuleId())) {
                rule = candidate;
            }
        }
        if (rule == null) {
            return new ConvertOperationResult(null, "no convert rule " + args.getRuleId() + " from "
                    + args.getSourceEntityNumber() + " to " + args.getTargetEntityNumber());
        }
        // bill id -> ids of its selected entry rows; an empty list selects every row
        Map<String, List<String>> selected = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            List<String> entryIds = selected.computeIfAbsent(QFilter.text(row.getPrimaryKeyValue()), k -> new ArrayList<>());
            if (row.getEntryPrimaryKeyValue() != null) {
                entryIds.add(QFilter.text(row.getEntryPrimaryKeyValue()));
            }
        }
        MainEntityType sourceType = EntityMetadataCache.getDataEntityType(args.getSourceEntityNumber());
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        List<DynamicObject> targets = new ArrayList<>();
        for (Map.Entry<String, List<String>> bill : selected.entrySet()) {
            DynamicObject[] sources = BusinessDataServiceHelper.load(new Object[]{bill.getKey()}, sourceType);
            if (sources.length == 0) {
                return new ConvertOperationResult(null, "no " + args.getSourceEntityNumber() + " " + bill.getKey());
            }
            for (DynamicObject row : sources[0].getDynamicObjectCollection(rule.getSourceEntryKey())) {
                if (bill.getValue().isEmpty() || bill.getValue().contains(QFilter.text(row.getPkValue()))) {
                    targets.add(convert(rule, sources[0], row, targetType));
                }
            }
        }
        return new ConvertOperationResult(targets, null);
    }

    private static DynamicObject convert(ConvertRuleElement rule, DynamicObject bill, DynamicObject row, MainEntityType targetType) {
        DynamicObject target = new DynamicObject(targetType);
        for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
            String sourceKey = map.getSourceFieldKey();
            String targetKey = map.getTargetFieldKey();
            // A key that the bill's own type declares is read from the bill head, and any other
            // key from the entry row. A head field and an entry field with the same key would
            // therefore always map from the head.
            DynamicObject source = bill.getDynamicObjectType().getProperties().get(sourceKey) != null ? bill : row;
            IDataEntityProperty targetProp = targetType.getProperties().get(targetKey);
            if (targetProp instanceof MulBasedataProp) {
                DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(((MulBasedataProp) targetProp).getItemType());
                for (DynamicObject sourceRow : source.getDynamicObjectCollection(sourceKey)) {
                    DynamicObject targetRow = new DynamicObject(rows.getDynamicObjectType());
                    targetRow.set("fbasedataid", DataStore.copy(sourceRow.get("fbasedataid")));
                    rows.add(targetRow);
                }
                target.set(targetKey, rows);
                continue;
            }
            target.set(targetKey, DataStore.copy(source.get(sourceKey)));
            if (targetProp instanceof LargeTextProp) {
                target.set(targetKey + "_tag", source.get(sourceKey + "_tag"));
            }
        }
        return target;
    }
}
