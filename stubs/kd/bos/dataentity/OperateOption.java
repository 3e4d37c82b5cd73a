// Stand-in for the host platform (kd.bos), not the real thing.
package kd.bos.dataentity;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
