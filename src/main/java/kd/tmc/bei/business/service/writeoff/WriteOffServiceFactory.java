/*
 * Hands out the transaction-detail write-off service.
 */
package kd.tmc.bei.business.service.writeoff;

/**
 * Hands every caller the same TransDetailWriteOffService, created when the class loads; that
 * service has no instance fields.
 */
public class WriteOffServiceFactory {

    private static final TransDetailWriteOffService WRITE_OFF_SERVICE = new TransDetailWriteOffService();

    public static TransDetailWriteOffService getWriteOffService() {
        return WRITE_OFF_SERVICE;
    }
}
