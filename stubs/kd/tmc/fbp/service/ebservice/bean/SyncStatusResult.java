/*
 * Stand-in for the shared treasury library's pay-status sync result.
 */
package kd.tmc.fbp.service.ebservice.bean;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class SyncStatusResult {

    private EBResultStatusCode statusCode;

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }
}
