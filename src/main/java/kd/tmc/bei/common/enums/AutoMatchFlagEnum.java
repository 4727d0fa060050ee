/*
 * How much of a bill (or bill entry) is matched to transaction details: none, all or part.
 */
package kd.tmc.bei.common.enums;

public enum AutoMatchFlagEnum {
    NONE("0"), ALL("1"), PART("2");

    private final String value;

    AutoMatchFlagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
