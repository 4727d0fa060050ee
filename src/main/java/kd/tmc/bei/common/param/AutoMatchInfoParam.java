/*
 * One match between a transaction detail and a received bill (or one entry of it): the amount,
 * the business date and the bank-check flags it carries.
 */
package kd.tmc.bei.common.param;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Carries one match between a transaction detail and a received bill. Lists of it travel as JSON
 * under autoMatchInfoList in the TCC common parameter, and TransDetailTccServiceImpl loads details
 * by transDetailId and adds or removes recedbillentry rows from the bill type, bill id and entry
 * id.
 */
public class AutoMatchInfoParam {

    /**
     * Unboxed when compared with a detail's id in TransDetailTccServiceImpl.
     */
    private Long transDetailId;
    /**
     * HostExample fills this with the bill's entity name, which also chooses the TCC service in
     * TccServiceFactory.
     */
    private String recedBillType;
    private Long recedBillId;
    /**
     * Cancel compares this with Objects.equals, so a null here removes only rows whose stored
     * entry id is null.
     */
    private Long recedBillEntryId;
    private BigDecimal amount;
    private Date bizDate;
    private String bankCheckFlag;

    public Long getTransDetailId() {
        return transDetailId;
    }

    public void setTransDetailId(Long transDetailId) {
        this.transDetailId = transDetailId;
    }

    public String getRecedBillType() {
        return recedBillType;
    }

    public void setRecedBillType(String recedBillType) {
        this.recedBillType = recedBillType;
    }

    public Long getRecedBillId() {
        return recedBillId;
    }

    public void setRecedBillId(Long recedBillId) {
        this.recedBillId = recedBillId;
    }

    public Long getRecedBillEntryId() {
        return recedBillEntryId;
    }

    public void setRecedBillEntryId(Long recedBillEntryId) {
        this.recedBillEntryId = recedBillEntryId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public String getBankCheckFlag() {
        return bankCheckFlag;
    }

    public void setBankCheckFlag(String bankCheckFlag) {
        this.bankCheckFlag = bankCheckFlag;
    }
}
