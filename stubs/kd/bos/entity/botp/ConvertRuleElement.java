// Stand-in for the host platform (kd.bos), not the real thing: a conversion rule from the rows
// of a source entry to target bills.
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private final String id;
    private final String sourceEntryKey;
    private final FieldMapPolicy fieldMapPolicy;

    public ConvertRuleElement(String id, String sourceEntryKey, FieldMapPolicy fieldMapPolicy) {
        this.id = id;
        this.sourceEntryKey = sourceEntryKey;
        this.fieldMapPolicy = fieldMapPolicy;
    }

    public String getId() {
        return id;
    }

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public FieldMapPolicy getFieldMapPolicy() {
        return fieldMapPolicy;
    }
}
