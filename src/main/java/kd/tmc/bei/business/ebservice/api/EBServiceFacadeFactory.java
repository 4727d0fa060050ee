/*
 * Hands out the service that talks to the bank-enterprise gateway.
 */
package kd.tmc.bei.business.ebservice.api;

public class EBServiceFacadeFactory {

    private static final EBBankService BANK_SERVICE = new EBBankService();

    public static EBBankService getBankService() {
        return BANK_SERVICE;
    }
}
