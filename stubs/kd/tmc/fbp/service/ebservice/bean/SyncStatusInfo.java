/*
 * Stand-in for the shared treasury library's pay-status sync info: the cas bill and its new status.
 */
package kd.tmc.fbp.service.ebservice.bean;

public class SyncStatusInfo {

    private Long payBillId;
    private String payStatus;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
