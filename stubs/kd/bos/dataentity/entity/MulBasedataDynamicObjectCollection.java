// Stand-in for the host platform (kd.bos), not the real thing: the rows of a mul-basedata
// field, each holding its reference in fbasedataid.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }
}
