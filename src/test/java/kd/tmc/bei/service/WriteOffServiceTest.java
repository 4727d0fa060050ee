/*
 * Tests of the write-off service as other apps call it.
 */
package kd.tmc.bei.service;

import static kd.tmc.bei.TestData.reload;
import static kd.tmc.bei.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;

/**
 * Each test gets two fresh details: first with credit 100, second with debit 50.
 */
class WriteOffServiceTest {

    private final WriteOffService service = new WriteOffService();
    private final DynamicObject first = save("bei_transdetail", "creditamount", new BigDecimal(100));
    private final DynamicObject second = save("bei_transdetail", "debitamount", new BigDecimal(50));

    /**
     * One write-off line as other apps send it: a detail id and an int amount.
     */
    private static Map<String, Object> line(Object detailId, int amount) {
        Map<String, Object> line = new HashMap<>();
        line.put("transDetailId", detailId);
        line.put("amount", amount);
        return line;
    }

    /**
     * One "biztype confirmtype" string per record saved under the batch.
     */
    private static List<String> records(Object batchId) {
        return Stream.of(BusinessDataServiceHelper.load("bei_writeoffrecord", "id", new QFilter[]{new QFilter("batchid", "=", batchId)}))
                .map(r -> r.getString("biztype") + " " + r.getString("confirmtype")).collect(Collectors.toList());
    }

    /**
     * Reloads so the assertion sees the saved amount, not the object held here.
     */
    private int writtenOff(DynamicObject detail) {
        return reload(detail).getBigDecimal("writeoffamount").intValue();
    }

    @Test
    void writesOffLinesUnderOneBatchAndCancelsIt() {
        // Both lines share one batch id: 60 + 50 = 110 written off in total.
        Object batchId = service.doWriteOff("writeoff", "confirm", Arrays.asList(line(first.getPkValue(), 60), line(second.getPkValue(), 50))).getData().get("batchId");
        assertEquals(Arrays.asList("writeoff confirm", "writeoff confirm"), records(batchId));
        assertEquals(110, writtenOff(first) + writtenOff(second));
        assertTrue(service.cancelWriteOff("writeoff", Collections.singletonList((String) batchId)).isSuccess());
        assertTrue(records(batchId).isEmpty());
        assertEquals(0, writtenOff(first) + writtenOff(second));
        // Cancelling the same batch again fails, as its records are already gone.
        assertFalse(service.cancelWriteOff("writeoff", Collections.singletonList((String) batchId)).isSuccess());
    }

    @Test
    void refusesALineOverWhatIsLeftOrForAMissingDetailAndSavesNothing() {
        service.doWriteOff("writeoff", "confirm", Collections.singletonList(line(first.getPkValue(), 60)));
        // After 60 of 100, 40 is left on first, so 41 fails; the 10 on second is not saved either,
        // as the final asserts show.
        assertFalse(service.doWriteOff("writeoff", "confirm", Arrays.asList(line(second.getPkValue(), 10), line(first.getPkValue(), 41))).isSuccess());
        // 1L is meant as an id with no detail, which fails the whole call.
        assertFalse(service.doWriteOff("writeoff", "confirm", Arrays.asList(line(second.getPkValue(), 10), line(1L, 1))).isSuccess());
        // A zero amount is refused as well.
        assertFalse(service.doWriteOff("writeoff", "confirm", Collections.singletonList(line(second.getPkValue(), 0))).isSuccess());
        assertEquals(60, writtenOff(first));
        assertEquals(0, writtenOff(second));
    }

    @Test
    void writesOffClaimsUnderTheClaimTypeAndCancelsThem() {
        // Claims write off under biztype "claim", with confirmtype verify or transcampon.
        Object verify = service.claimVerify(Collections.singletonList(line(first.getPkValue(), 10))).getData().get("batchId");
        Object campOn = service.claimTransCampOn(Collections.singletonList(line(first.getPkValue(), 20))).getData().get("batchId");
        assertEquals(Arrays.asList("claim verify", "claim transcampon"), Arrays.asList(records(verify).get(0), records(campOn).get(0)));
        // A claim batch cannot be cancelled through the "writeoff" type.
        assertFalse(service.cancelWriteOff("writeoff", Collections.singletonList((String) campOn)).isSuccess());
        assertTrue(service.claimCancelVerify((String) verify).isSuccess());
        // 10 + 20 = 30 claimed, less the 10 verify just cancelled, leaves 20.
        assertEquals(20, writtenOff(first));
    }
}
