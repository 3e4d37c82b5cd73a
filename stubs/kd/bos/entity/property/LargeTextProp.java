// Stand-in for the host platform (kd.bos), not the real thing: a large text, whose full text
// stands in the companion field <key>_tag.
package kd.bos.entity.property;

public class LargeTextProp extends FieldProp {
    public LargeTextProp(String name) {
        super(name);
    }
}
