// Stand-in for the host platform (kd.bos), not the real thing: records each (app, entity,
// permission item) triple to append permissions by, and writes its progress into the given text.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.model.PermResult;

public class PermissionServiceHelper {
    private static final List<List<String>> APPENDED = new ArrayList<>();

    public static synchronized PermResult appendPermByAppEntNumMapUpgrade(List<Object[]> appEntNumMaps, StringBuilder processInfo) {
        for (Object[] map : appEntNumMaps) {
            if (map == null || map.length != 3 || map[0] == null || map[1] == null || map[2] == null) {
                processInfo.append("malformed app/entity/item map: ").append(java.util.Arrays.toString(map)).append('\n');
                return new PermResult(false);
            }
            List<String> triple = List.of(map[0].toString(), map[1].toString(), map[2].toString());
            if (!APPENDED.contains(triple)) {
                APPENDED.add(triple);
            }
            processInfo.append("appended ").append(triple).append('\n');
        }
        return new PermResult(true);
    }

    /** The triples appended so far. */
    public static synchronized List<List<String>> getAppended() {
        return new ArrayList<>(APPENDED);
    }
}
