// Stand-in for the host platform (kd.bos), not the real thing: a reference holding a
// DynamicObject of another entity.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    public BasedataProp(String name) {
        super(name);
    }
}
