/*
 * Tests of the scheduled transaction-detail query, driven as the host's MQ delivers a message.
 */
package kd.tmc.bei.mservice.MQ;

import static kd.tmc.bei.TestData.reload;
import static kd.tmc.bei.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.bei.TestData;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.webapi.EBGateway;
import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;
import org.junit.jupiter.api.Test;

/**
 * Each test runs on a fresh instance, so acks, currency and request start anew; acks gathers the
 * acker's method names in call order, so one assertion checks both which reply the consumer gave
 * and how many times.
 */
class DetailScheduleConsumerTest {

    private final List<String> acks = new ArrayList<>();
    private final DynamicObject currency = save("bd_currency", "number", "CNY");
    /**
     * Holds the request of the latest run only, so reload(request) after two runs reads the second
     * one.
     */
    private DynamicObject request;

    /**
     * Puts `details` gateway details with ids acctNo+0 to acctNo+(details-1) and unique seqs "U"
     * plus the same; account("A", 5) gives A0 to A4 with UA0 to UA4. It also stores one local
     * detail "gone" that the gateway never lists.
     */
    private DynamicObject account(String acctNo, int details) {
        for (int i = 0; i < details; i++) {
            EBGateway.putDetail(acctNo, "CNY", new Detail(acctNo + i, "U" + acctNo + i, new Date(), BigDecimal.ZERO, BigDecimal.TEN));
        }
        DynamicObject account = save("bd_accountbanks", "bankaccountnumber", acctNo);
        // The "gone" row lets a test see whether a run removed local details the gateway no longer
        // hands out.
        save("bei_transdetail", "accountbank", account.getPkValue(), "currency", currency.getPkValue(), "bizdate", new Date(), "detailid", "gone");
        return account;
    }

    /**
     * Saves a fresh request with the given status and create time, then delivers one message for
     * it.
     */
    private void run(DynamicObject account, String status, Date createTime, String downloadFromBank) {
        request = save("bei_queryrequest", "status", status, "createtime", createTime);
        Map<String, Object> message = new HashMap<>();
        message.put("requestid", request.getPkValue());
        message.put("begindate", DateUtils.getLastDay(new Date(), 1));
        // The window ends one minute ahead, so details stamped with new Date() in account() still
        // fall inside it.
        message.put("enddate", new Date(System.currentTimeMillis() + 60000));
        message.put("downloadFromBank", downloadFromBank);
        message.put("accountbank", account);
        message.put("currency", currency);
        new DetailScheduleConsumer().onMessage(message, "m", false, TestData.acker(acks));
    }

    /**
     * Sorted, so the assertions do not depend on load order.
     */
    private static List<String> detailIds(DynamicObject account) {
        return Stream.of(BusinessDataServiceHelper.load("bei_transdetail", "detailid", new QFilter[]{new QFilter("accountbank", "=", account.getPkValue())}))
                .map(d -> d.getString("detailid")).sorted().collect(Collectors.toList());
    }

    @Test
    void storesEveryPageOnceDeletesWhatTheGatewayDroppedAndSucceeds() {
        DynamicObject account = account("A", 5);
        // "old" shares unique seq UA0 with gateway detail A0, yet the expected list keeps both
        // rows.
        save("bei_transdetail", "accountbank", account.getPkValue(), "currency", currency.getPkValue(), "bizdate", new Date(), "detailid", "old", "uniqueseq", "UA0");
        run(account, "0", new Date(), "false");
        // The second run over the same window must not add rows: A0 to A4 still appear once each,
        // and "gone" is removed.
        run(account, "0", new Date(), "false");
        assertEquals(Arrays.asList("A0", "A1", "A2", "A3", "A4", "old"), detailIds(account));
        assertEquals("1", reload(request).getString("status"));
        assertEquals(Arrays.asList("ack", "ack"), acks);
    }

    @Test
    void discardsARequestAlreadyRunOrCreatedOnAnotherDay() {
        // Both runs must be discarded: one request already has status "1", the other was created
        // on the date getLastDay gives.
        DynamicObject account = account("B", 1);
        run(account, "1", new Date(), "false");
        run(account, "0", DateUtils.getLastDay(new Date(), 1), "false");
        // The second request keeps status "0", and "gone" stays because nothing was synced.
        assertEquals("0", reload(request).getString("status"));
        assertEquals(Arrays.asList("discard", "discard"), acks);
        assertEquals(Arrays.asList("gone"), detailIds(account));
    }

    @Test
    void asksATimedOutPageAgainWithoutTheBank() {
        DynamicObject account = account("C", 3);
        EBGateway.setBankLinkDown(true);
        // With the bank link down and downloadFromBank "true", all three details must still arrive
        // and the request succeed.
        run(account, "0", new Date(), "true");
        EBGateway.setBankLinkDown(false);
        assertEquals(Arrays.asList("C0", "C1", "C2"), detailIds(account));
        assertEquals("1", reload(request).getString("status"));
    }

    @Test
    void failsTheRequestWithTheGatewaysMessageForAnAccountItDoesNotServe() {
        // account("D", 0) never calls putDetail, so the gateway does not know D; the request gets
        // status "2" with the gateway's text in exception_tag, and the message is still acked.
        run(account("D", 0), "0", new Date(), "false");
        DynamicObject failed = reload(request);
        assertEquals("2 account D is not served by the bank-enterprise gateway", failed.getString("status") + " " + failed.getString("exception_tag"));
        assertEquals(Arrays.asList("ack"), acks);
    }

    @Test
    void throwsOnADetailIdHandedOutTwiceAndDeletesNothing() {
        DynamicObject account = account("E", 1);
        // A second detail with id E0 but a different unique seq.
        EBGateway.putDetail("E", "CNY", new Detail("E0", "other", new Date(), BigDecimal.ONE, BigDecimal.ZERO));
        // The exception leaves onMessage, so the acker is never called; the request is at "2", E0
        // is stored once and "gone" is kept.
        assertThrows(KDBizException.class, () -> run(account, "0", new Date(), "false"));
        assertEquals("2", reload(request).getString("status"));
        assertEquals(Arrays.asList("E0", "gone"), detailIds(account));
        assertTrue(acks.isEmpty());
    }
}
