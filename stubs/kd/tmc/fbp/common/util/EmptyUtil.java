/*
 * Stand-in for the shared treasury library's emptiness test: null, blank text, a zero number and
 * an empty collection count as empty.
 */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
