/*
 * Tests of matching transaction details to bills: the TCC phases as the host calls them, and the
 * bill-side lock and update services as another app's TCC service calls them.
 */
package kd.tmc.bei.service.tcc;

import static kd.tmc.bei.TestData.reload;
import static kd.tmc.bei.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.service.AutoMatchDetailTCCService;
import org.junit.jupiter.api.Test;

/**
 * DAY2 is two days after the epoch and serves as every match's bizDate, so assertions can find
 * where it lands on a bill.
 */
class AutoMatchTccTest {

    private static final Date DAY2 = new Date(2 * 86400000L);
    private final AutoMatchDetailTCCService tcc = new AutoMatchDetailTCCService();

    /**
     * Builds one match; a null detail gives no detail id, and the amount is always 10.
     */
    private static AutoMatchInfoParam match(String billType, Object billId, Long entryId, DynamicObject detail, String flag) {
        AutoMatchInfoParam match = new AutoMatchInfoParam();
        match.setRecedBillType(billType);
        match.setRecedBillId((Long) billId);
        match.setRecedBillEntryId(entryId);
        match.setTransDetailId(detail == null ? null : (Long) detail.getPkValue());
        match.setAmount(BigDecimal.TEN);
        match.setBizDate(DAY2);
        match.setBankCheckFlag(flag);
        return match;
    }

    /**
     * Every match in the list points at cas_paybill bill 7 with no entry, and the list travels as
     * JSON under autoMatchInfoList.
     */
    private static CommonParam param(String doExecute, String receredway, String version, DynamicObject... details) {
        CommonParam param = new CommonParam();
        param.put("DoExecute", doExecute);
        param.put("receredway", receredway);
        param.put("version", version);
        param.put("autoMatchInfoList", JSON.toJSONString(Stream.of(details).map(d -> match("cas_paybill", 7L, null, d, null)).collect(Collectors.toList())));
        return param;
    }

    private static DynamicObject detail() {
        return save("bei_transdetail", "billno", "T1", "receredtype", "0", "debitamount", BigDecimal.ONE);
    }

    /**
     * Gives "type way version [bill ids]", e.g. "1 2 null [7]" for a matched detail.
     */
    private static String state(DynamicObject detail) {
        DynamicObject now = reload(detail);
        return now.getString("receredtype") + " " + now.getString("receredway") + " " + now.getString("version") + " "
                + now.getDynamicObjectCollection("recedbillentry").stream().map(r -> r.getString("recedbillid")).collect(Collectors.toList());
    }

    @Test
    void matchesLockedDetailsOnConfirmThenUnmatchesThem() throws Exception {
        DynamicObject first = detail();
        DynamicObject second = detail();
        CommonParam match = param("true", "2", "v1", first, second);
        // Try locks both details under v1, so a second Try under v2 on second must throw.
        tcc.Try(match);
        assertThrows(KDBizException.class, () -> tcc.Try(param("true", "2", "v2", second)));
        // Confirm writes the match and clears the version.
        tcc.confirm(match, null);
        assertEquals("1 2 null [7]", state(second));

        CommonParam unmatch = param("false", "2", "v3", first, second);
        tcc.Try(unmatch);
        // Try on an unmatch only writes the version v3; the match data stays until confirm resets
        // it.
        assertEquals("1 2 v3 [7]", state(first));
        tcc.confirm(unmatch, null);
        assertEquals("0 null null []", state(second));
    }

    @Test
    void cancelFreesTheLockAndSingleMatchesOfOtherBillsTakeNone() throws Exception {
        DynamicObject detail = detail();
        tcc.Try(param("true", "2", "v1", detail));
        // Cancel frees the v1 lock, so the next Try under v2 is not refused.
        tcc.cancel(param("true", "2", "v1", detail));
        tcc.Try(param("true", "1", "v2", detail));
        // Under receredway "1" Try takes no lock and writes nothing.
        assertEquals("0 null null []", state(detail));
        // Unmatching a detail that holds no match throws.
        assertThrows(KDBizException.class, () -> tcc.Try(param("false", "2", "v3", detail)));
    }

    @Test
    void locksFreeAgentPayRowsByVersionAtBillAndEntryLevel() {
        IAutoMatchTccService agent = TccServiceFactory.getMatchAutoBiz("cas_agentpaybill");
        // Bills 1, 2 and 3 with match flags "0", "2" and "1", plus entry 11, are inserted straight
        // into the cas tables.
        DB.executeBatch(DBRoute.of("cas"), "INSERT INTO t_cas_agentpaybill_e (fid, fmatchflag) VALUES (?, ?)",
                Arrays.asList(new Object[]{1L, "0"}, new Object[]{2L, "2"}, new Object[]{3L, "1"}));
        DB.executeBatch(DBRoute.of("cas"), "INSERT INTO t_cas_agentpaybillentry_e (fentryid) VALUES (?)", Collections.singletonList(new Object[]{11L}));
        // The same sequence runs for bill rows 1 and 2, then for entry 11; the earlier CONFIRM v1
        // released bill 1 before the entry pass.
        for (List<AutoMatchInfoParam> rows : Arrays.asList(Arrays.asList(match("", 1L, null, null, null), match("", 2L, null, null, null)),
                Collections.singletonList(match("", 1L, 11L, null, null)))) {
            assertTrue(agent.lockOrRelease(TccLockEnum.TRY, rows, "v1"));
            // A row locked under v1 refuses both a TRY and a CONFIRM under another version.
            assertFalse(agent.lockOrRelease(TccLockEnum.TRY, rows, "v2"));
            assertFalse(agent.lockOrRelease(TccLockEnum.CONFIRM, rows, "v2"));
            assertTrue(agent.lockOrRelease(TccLockEnum.CONFIRM, rows, "v1"));
        }
        // Bill 3, with flag "1", cannot be locked.
        assertFalse(agent.lockOrRelease(TccLockEnum.TRY, Collections.singletonList(match("", 3L, null, null, null)), "v1"));
    }

    @Test
    void writesMatchesOntoAWholeAgentPayBillAndOntoOneEntry() {
        DynamicObject detail = detail();
        // Total 20, flag tag "A", one check row already flagged "A"; its entry 21 has flag "2" and
        // amount 10.
        DynamicObject bill = save("cas_agentpaybill", "totalamount", new BigDecimal(20), "bankcheckflag_tag", "A", "acttradedate", new Date(0));
        bill.getDynamicObjectCollection("bankcheckentity").addNew().set("ebankcheckflag", "A");
        DynamicObject entry = bill.getDynamicObjectCollection("entry").addNew();
        entry.set("id", 21L);
        entry.set("entrymatchflag", "2");
        entry.set("e_amount", BigDecimal.TEN);
        IAutoMatchTccService agent = TccServiceFactory.getMatchAutoBiz("cas_agentpaybill");
        // A whole-bill match with flags "A,B" and way "2" must give flag "A,B", match flag 2,
        // result 1, and two check rows carrying T1.
        agent.update(bill, match("cas_agentpaybill", bill.getPkValue(), null, detail, "A,B"), "2", null);
        assertEquals("A,B A,B 2 1", bill.getString("bankcheckflag") + " " + bill.getString("bankcheckflag_tag") + " "
                + bill.getString("matchflag") + " " + bill.getString("matchresult"));
        assertEquals(2, bill.getDynamicObjectCollection("bankcheckentity").stream().filter(r -> "T1".equals(r.getString("detailbillno"))).count());
        // acttradedate moves from the epoch to DAY2, and the entry's pay time gets DAY2 too.
        assertEquals(Arrays.asList(DAY2, DAY2), Arrays.asList(bill.getDate("acttradedate"), entry.getDate("e_paytime")));
        DynamicObject personal = save("cas_agentpaybill", "isagencypersonpay", true);
        personal.getDynamicObjectCollection("entry").addNew().set("entrymatchflag", "2");
        personal.getDynamicObjectCollection("entry").addNew().set("entrymatchflag", "0");
        // On a personal agent pay bill only the entry flagged "2" gets the trade date; the entry
        // flagged "0" stays null.
        agent.update(personal, match("cas_agentpaybill", personal.getPkValue(), null, detail, null), "2", null);
        assertEquals(Arrays.asList(DAY2, null), personal.getDynamicObjectCollection("entry").stream().map(e -> e.getDate("e_acttradedate")).collect(Collectors.toList()));

        agent.update(bill, match("cas_agentpaybill", bill.getPkValue(), 21L, detail, "C"), "1", null);
        // Entry 99 is not on the bill.
        agent.update(bill, match("cas_agentpaybill", bill.getPkValue(), 99L, detail, null), "1", null);
        assertEquals("1 C 20 1", entry.getString("entrymatchflag") + " " + entry.getString("e_bankcheckflag") + " "
                + bill.getBigDecimal("matchamount").intValue() + " " + bill.getString("matchflag"));
    }

    @Test
    void writesMatchesOntoOtherBillTypesWithTheConfiguredDetailFields() {
        // Maps the detail's debitamount onto the bill row field detailamount as BigDecimal for
        // cas_paybill only.
        DynamicObject config = save("bei_detailextfields", "billtype", "cas_paybill");
        DynamicObject field = config.getDynamicObjectCollection("fieldentry").addNew();
        field.set("detailfield", "debitamount");
        field.set("billfield", "detailamount");
        field.set("datatype", "BigDecimalType");
        SaveServiceHelper.save(new DynamicObject[]{config});
        Date later = new Date(3 * 86400000L);
        DynamicObject payBill = save("cas_paybill", "bankcheckflag", "A", "acttradedate", later);
        DynamicObject recBill = save("cas_recbill");
        // bankcheckflag "A" plus "B" becomes "A,B", and the later trade date must not be replaced
        // by DAY2.
        TccServiceFactory.getMatchAutoBiz("cas_paybill").update(payBill, match("cas_paybill", payBill.getPkValue(), null, detail(), "B"), "1", null);
        TccServiceFactory.getMatchAutoBiz("cas_recbill").update(recBill, match("cas_recbill", recBill.getPkValue(), null, detail(), "B"), "1", null);
        DynamicObject row = payBill.getDynamicObjectCollection("bankcheckentity").get(0);
        // The row takes detailamount 1 from the detail's debit but gets no detailbillno, and the
        // receipt bill's trade date stays null.
        assertEquals(Arrays.asList("A,B", BigDecimal.ONE, null, later, null), Arrays.asList(payBill.getString("bankcheckflag"),
                row.get("detailamount"), row.get("detailbillno"), payBill.getDate("acttradedate"), recBill.getDate("acttradedate")));
    }
}
