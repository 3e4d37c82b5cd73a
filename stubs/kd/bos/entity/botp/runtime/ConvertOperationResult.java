// Stand-in for the host platform (kd.bos), not the real thing: the targets of a push, not saved.
package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public class ConvertOperationResult {
    private final List<DynamicObject> targets;
    private final String message;

    public ConvertOperationResult(List<DynamicObject> targets, String message) {
        this.targets = targets;
        this.message = message;
    }

    public boolean isSuccess() {
        return message == null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Passes the held targets to referenceLoader and returns that same list.
     */
    public List<DynamicObject> loadTargetDataObjects(BiConsumer<Object[], DynamicObjectType> referenceLoader, MainEntityType type) {
        referenceLoader.accept(targets.toArray(), type);
        return targets;
    }
}
