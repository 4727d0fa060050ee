/*
 * Posting state of a transaction detail: posted (matched to a received bill) or not posted.
 */
package kd.tmc.bei.common.enums;

public enum ReceredTypeEnum {
    UNRECERED("0"), RECERED("1");

    private final String value;

    ReceredTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
