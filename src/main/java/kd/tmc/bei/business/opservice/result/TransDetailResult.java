/*
 * What one page of a transaction-detail download gave: the gateway's error message and time-out,
 * its total count and progress, and the page's details with their ids.
 */
package kd.tmc.bei.business.opservice.result;

import java.util.List;

import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

public class TransDetailResult {

    private final String errMsg;
    private final boolean timeOut;
    private final int totalCount;
    private final int progress;
    private final List<String> detailIds;
    private final List<Detail> details;

    public TransDetailResult(String errMsg, boolean timeOut, int totalCount, int progress, List<String> detailIds, List<Detail> details) {
        this.errMsg = errMsg;
        this.timeOut = timeOut;
        this.totalCount = totalCount;
        this.progress = progress;
        this.detailIds = detailIds;
        this.details = details;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getDetailIds() {
        return detailIds;
    }

    public List<Detail> getDetails() {
        return details;
    }
}
