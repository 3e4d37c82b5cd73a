// Stand-in for the host platform (kd.bos), not the real thing: stores the objects in DataStore.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            DataStore.save(obj);
        }
    }
}
