/*
 * The date range of a transaction-detail query.
 */
package kd.tmc.bei.business.opservice.param;

import java.util.Date;

/**
 * Holds the begin and end dates that EBDetailQueryService uses as an inclusive bizdate range when
 * deleting details; the fields are set freely and never checked.
 */
public class DetailQueryParam {

    private Date beginDate;
    private Date endDate;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
