/*
 * Stand-in for the shared treasury library's emptiness test: null, blank text and a zero number
 * count as empty.
 */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        return value == null;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
