// Stand-in for the host platform (kd.bos), not the real thing.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required(String name) {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
