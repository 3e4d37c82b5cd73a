// Stand-in for the host platform (kd.bos), not the real thing: the task runs at once, on the
// caller's thread.
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        task.run();
    }
}
