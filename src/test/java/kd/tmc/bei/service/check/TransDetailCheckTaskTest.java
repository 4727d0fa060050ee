/*
 * Tests of the transaction-detail data check, run as the data-check host runs it.
 */
package kd.tmc.bei.service.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.tmc.bei.TestData;
import kd.tmc.fbp.common.util.DateUtils;
import org.junit.jupiter.api.Test;

class TransDetailCheckTaskTest {

    /**
     * Saves a detail whose lastmodifytime is daysAgo days back; with withRow it adds an empty
     * recedbillentry row and saves again.
     */
    private static void detail(String billno, String receredType, String receredway, boolean withRow, int daysAgo) {
        DynamicObject detail = TestData.save("bei_transdetail", "billno", billno, "receredtype", receredType,
                "receredway", receredway, "lastmodifytime", DateUtils.getLastDay(new Date(), daysAgo));
        if (withRow) {
            detail.getDynamicObjectCollection("recedbillentry").addNew();
            kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{detail});
        }
    }

    @Test
    void passesCleanDetailsAndLeavesOldOnesUnchecked() {
        detail("CLEAN1", "1", "2", true, 0);
        detail("CLEAN2", "1", "3", false, 0);
        detail("CLEAN3", "0", null, false, 0);
        // OLD would be flagged for its missing way, but at three days old it must not be checked.
        detail("OLD", "1", null, false, 3);
        assertTrue(new TransDetailCheckTask().execute());
        assertTrue(FIDataCheckUtil.getResults().isEmpty());

        detail("R1", "1", null, true, 0);
        detail("R2", "1", "2", false, 0);
        detail("U1", "0", "2", true, 0);
        // With the stop flag set, execute returns false and records nothing.
        FIDataCheckUtil.setStop(true);
        assertFalse(new TransDetailCheckTask().execute());
        assertTrue(FIDataCheckUtil.getResults().isEmpty());

        FIDataCheckUtil.setStop(false);
        // Set against the clean ones, R2 differs from CLEAN1 only by having no row; U1 must report
        // two faults.
        assertFalse(new TransDetailCheckTask().execute());
        String message = (String) FIDataCheckUtil.getResults().get(0)[3];
        // Five pieces, one per fault line plus the leading part: four faults over three details.
        assertEquals(4, message.split("\n").length - 1);
        assertTrue(message.contains("“R1”已入账，入账方式为空") && message.contains("“R2”已入账，入账方式非确认已入账")
                && message.contains("“U1”待入账，入账方式不为空") && message.contains("“U1”待入账，接收单据信息分录不为空"));
        assertFalse(message.contains("CLEAN") || message.contains("OLD"));
    }
}
