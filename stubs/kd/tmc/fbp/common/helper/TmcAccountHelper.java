/*
 * Stand-in for the shared treasury library's bank-account helper.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class TmcAccountHelper {

    public static Long getCreateOrgByBankAcct(DynamicObject bankAcct) {
        return bankAcct.getLong("createorg");
    }
}
