/*
 * Picks the auto-match TCC service for a bill type: transaction details, agent pay bills, or the
 * default handling for any other bill type.
 */
package kd.tmc.bei.service.tcc;

import kd.tmc.bei.service.tcc.impl.AgentTccServiceImpl;
import kd.tmc.bei.service.tcc.impl.DefaultTccServiceImpl;
import kd.tmc.bei.service.tcc.impl.TransDetailTccServiceImpl;

public class TccServiceFactory {

    public static IAutoMatchTccService getMatchAutoBiz(String billType) {
        switch (billType) {
            case "bei_transdetail_cas":
                return new TransDetailTccServiceImpl();
            case "cas_agentpaybill":
                return new AgentTccServiceImpl();
            default:
                return new DefaultTccServiceImpl();
        }
    }
}
