/*
 * How a transaction detail was posted: matched singly, matched automatically, or confirmed as
 * posted without a bill.
 */
package kd.tmc.bei.common.enums;

public enum ReceredWayEnum {
    SINGLEMATCH("1"), AUTOMATCH("2"), CONFIRM("3");

    private final String value;

    ReceredWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
