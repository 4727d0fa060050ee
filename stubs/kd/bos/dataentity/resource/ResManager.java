/*
 * Stand-in for the host platform's multi-language resources: it returns the given text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
