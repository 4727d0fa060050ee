/*
 * One write-off line: the amount of a transaction detail written off against a business bill.
 */
package kd.tmc.bei.common.param;

import java.math.BigDecimal;

/**
 * Holds one write-off line: writeOffBill loads the detail by transDetailId and copies billType,
 * billId and amount onto a bei_writeoffrecord.
 */
public class WriteOffParam {

    private Long transDetailId;
    private String billType;
    private Long billId;
    /**
     * Must be above zero and, added to the detail's writeoffamount, no more than its debit plus
     * credit.
     */
    private BigDecimal amount;

    public Long getTransDetailId() {
        return transDetailId;
    }

    public void setTransDetailId(Long transDetailId) {
        this.transDetailId = transDetailId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
