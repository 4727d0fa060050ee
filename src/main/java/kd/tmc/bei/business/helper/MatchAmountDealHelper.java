/*
 * Adds a matched amount to a bill, or to one of its entries and the bill, and sets their match
 * flags from what is matched against their total.
 */
package kd.tmc.bei.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.bei.common.enums.AutoMatchFlagEnum;

public class MatchAmountDealHelper {

    public static void matchManyToOne(DynamicObject bill, String billType, BigDecimal amount, long entryId, String receredway) {
        if (entryId != 0) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entry")) {
                if (entry.getLong("id") == entryId) {
                    addMatch(entry, "e_amount", "e_matchamount", "entrymatchflag", amount);
                }
            }
        }
        addMatch(bill, "totalamount", "matchamount", "matchflag", amount);
    }

    private static void addMatch(DynamicObject row, String totalField, String matchField, String flagField, BigDecimal amount) {
        BigDecimal matched = row.getBigDecimal(matchField).add(amount);
        row.set(matchField, matched);
        AutoMatchFlagEnum flag = matched.signum() == 0 ? AutoMatchFlagEnum.NONE
                : matched.compareTo(row.getBigDecimal(totalField)) >= 0 ? AutoMatchFlagEnum.ALL : AutoMatchFlagEnum.PART;
        row.set(flagField, flag.getValue());
    }
}
