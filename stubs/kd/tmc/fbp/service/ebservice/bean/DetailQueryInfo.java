/*
 * Stand-in for the shared treasury library's detail-query state: what to ask the gateway for and
 * how far the paging has come (page 1 first, success true and not the last page to begin with).
 * What the gateway stand-in does not use (async, schedule, request and org) is not kept.
 */
package kd.tmc.fbp.service.ebservice.bean;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DetailQueryInfo {

    private DynamicObject bankAcct;
    private DynamicObject curr;
    private Date beginDate;
    private Date endDate;
    private boolean downloadFromBank;
    private int pageNum = 1;
    private boolean success = true;
    private boolean lastPage;

    public DynamicObject getBankAcct() {
        return bankAcct;
    }

    public void setBankAcct(DynamicObject bankAcct) {
        this.bankAcct = bankAcct;
    }

    public DynamicObject getCurr() {
        return curr;
    }

    public void setCurr(DynamicObject curr) {
        this.curr = curr;
    }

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

    public void setAsyncTask(boolean asyncTask) {
    }

    public boolean isDownloadFromBank() {
        return downloadFromBank;
    }

    public void setDownloadFromBank(boolean downloadFromBank) {
        this.downloadFromBank = downloadFromBank;
    }

    public void setSchedule(boolean schedule) {
    }

    public void setRequestId(long requestId) {
    }

    public void setOrgId(Long orgId) {
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
