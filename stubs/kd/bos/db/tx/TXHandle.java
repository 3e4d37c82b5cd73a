// Stand-in for the host platform (kd.bos), not the real thing: the embedded databases commit
// each statement, so a handle has nothing to roll back or close.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
