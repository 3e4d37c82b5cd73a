// Stand-in for the host platform (kd.bos), not the real thing: there is one language, so a
// text is its own translation.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
