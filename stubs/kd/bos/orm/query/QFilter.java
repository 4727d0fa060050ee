/*
 * Stand-in for the host platform's query filter: one property compared with a value by one of the
 * operators this module uses (=, !=, >=, <=, in, not in).
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject object) {
        Object actual = object.get(property);
        switch (cp.toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            // Only a Collection value works for in and not in here; an array fails this cast,
            // though the platform's QFilter takes either.
            case "in":
                return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
            case "not in":
                return ((Collection<?>) value).stream().noneMatch(v -> same(actual, v));
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }
}
