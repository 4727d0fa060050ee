/*
 * Stand-in for the distributed-transaction framework's parameter map that each TCC phase receives.
 */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
