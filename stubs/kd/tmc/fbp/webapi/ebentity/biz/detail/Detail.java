/*
 * Stand-in for the shared treasury library's transaction detail as the gateway hands it out.
 */
package kd.tmc.fbp.webapi.ebentity.biz.detail;

import java.math.BigDecimal;
import java.util.Date;

public class Detail {

    private final String detailId;
    private final String uniqueSeq;
    private final Date bizDate;
    private final BigDecimal debitAmount;
    private final BigDecimal creditAmount;

    public Detail(String detailId, String uniqueSeq, Date bizDate, BigDecimal debitAmount, BigDecimal creditAmount) {
        this.detailId = detailId;
        this.uniqueSeq = uniqueSeq;
        this.bizDate = bizDate;
        this.debitAmount = debitAmount;
        this.creditAmount = creditAmount;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }
}
