/*
 * Tests of the pay-status sync, driven as the host's MQ delivers a message, with the cas stand-in
 * registered as the host would.
 */
package kd.tmc.bei.mservice.MQ;

import static kd.tmc.bei.TestData.reload;
import static kd.tmc.bei.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cas.CasEbService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.bei.TestData;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * cache is the "bei" app cache, where a bill's key is entityName#billId and its value counts
 * deliveries that CasEbService could not settle.
 */
class PayQueryScheduleConsumerTest {

    private final List<String> acks = new ArrayList<>();
    private final IAppCache cache = AppCache.get("bei");

    /**
     * Registered once for the class so that the consumer's dispatch to app "cas", service
     * "casEbService" reaches CasEbService.
     */
    @BeforeAll
    static void registerCas() {
        DispatchServiceHelper.register("cas", "casEbService", new CasEbService());
    }

    private void deliver(String entityName, Object billId) {
        SyncStatusInfo syncInfo = new SyncStatusInfo();
        // The cast needs a Long id, so callers pass a saved bill's pk value or a long literal.
        syncInfo.setPayBillId((Long) billId);
        syncInfo.setPayStatus("paid");
        Map<String, Object> message = new HashMap<>();
        message.put("entityName", entityName);
        message.put("syncInfo", syncInfo);
        new PayQueryScheduleConsumer().onMessage(message, "m", false, TestData.acker(acks));
    }

    @Test
    void writesTheStatusOnTheCasBillAndAcks() {
        DynamicObject payBill = save("cas_paybill", "paystatus", "paying");
        DynamicObject agentBill = save("cas_agentpaybill", "paystatus", "paying");
        // Pre-seeds a count of 2; after the successful delivery the key must be gone.
        cache.put("bei_bankpaybill#" + payBill.getPkValue(), 2);
        deliver("bei_bankpaybill", payBill.getPkValue());
        // bei_bankagentpay must reach cas_agentpaybill, as bei_bankpaybill reaches cas_paybill.
        deliver("bei_bankagentpay", agentBill.getPkValue());
        assertEquals("paid", reload(payBill).getString("paystatus"));
        assertEquals("paid", reload(agentBill).getString("paystatus"));
        assertEquals(Arrays.asList("ack", "ack"), acks);
        assertNull(cache.get("bei_bankpaybill#" + payBill.getPkValue(), Integer.class));
    }

    @Test
    void deniesABillCasDoesNotHoldFourTimesThenAcks() {
        for (int times = 1; times <= 4; times++) {
            // Bill 404 was never saved, so CasEbService answers ERROR; the first four deliveries
            // deny and raise the count to 1, 2, 3, 4.
            deliver("bei_bankpaybill", 404L);
            assertEquals(times, cache.get("bei_bankpaybill#404", Integer.class));
        }
        // The fifth acks and clears the count.
        deliver("bei_bankpaybill", 404L);
        assertEquals(Arrays.asList("deny", "deny", "deny", "deny", "ack"), acks);
        assertNull(cache.get("bei_bankpaybill#404", Integer.class));
    }

    @Test
    void discardsAnEntityItDoesNotKnow() {
        deliver("bei_other", 1L);
        assertEquals(Arrays.asList("discard"), acks);
    }
}
