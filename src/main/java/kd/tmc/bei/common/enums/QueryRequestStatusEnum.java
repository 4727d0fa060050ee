/*
 * Status of a transaction-detail query request: not started, succeeded or failed.
 */
package kd.tmc.bei.common.enums;

public enum QueryRequestStatusEnum {
    NOSTART("0"), SUCCESS("1"), FAILED("2");

    private final String value;

    QueryRequestStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
