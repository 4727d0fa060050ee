/*
 * Writes off transaction details against business bills in batches of bei_writeoffrecord, keeping
 * each detail's written-off amount, and cancels such batches.
 */
package kd.tmc.bei.business.service.writeoff;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.GenericServiceResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.common.param.WriteOffParam;

/**
 * writeOffBill checks each line against its detail, adds the amount to the detail's writeoffamount
 * and makes one record per line under a fresh batch id. cancelWriteOffBill loads the records of
 * the given batches, takes their amounts back off the details and deletes the records. The claim
 * methods fix the biz type to "claim" with confirm type "verify" or "transcampon", and
 * claimCancelVerify cancels one claim batch. A batch is found for cancelling only under the biz
 * type it was written with.
 */
public class TransDetailWriteOffService {

    private static final String RECORD = "bei_writeoffrecord";
    private static final String CLAIM = "claim";

    /** Saves nothing unless every line's detail exists and 0 < amount <= what is left of it. */
    public GenericServiceResult<Map<String, Object>> writeOffBill(String bizType, String confirmType, List<WriteOffParam> params) {
        // Lines on the same detail share one cached object, so their amounts add up: with credit
        // 100, lines of 60 and 50 give 60 then 110, and the second line fails.
        Map<Long, DynamicObject> details = new LinkedHashMap<>();
        List<DynamicObject> records = new ArrayList<>();
        // One batch id covers every line of this call and is what cancelling needs.
        String batchId = UUID.randomUUID().toString();
        for (WriteOffParam param : params) {
            DynamicObject detail = details.computeIfAbsent(param.getTransDetailId(),
                    id -> BusinessDataServiceHelper.loadSingle(id, "bei_transdetail", "id,debitamount,creditamount,writeoffamount"));
            // Any failure returns before the saves below, so nothing of the call is stored.
            if (detail == null) {
                return GenericServiceResult.fail(String.format(ResManager.loadKDString("交易明细“%1$s”不存在。", "WriteOffService_0", "tmc-bei-mservice"), param.getTransDetailId()));
            }
            BigDecimal written = detail.getBigDecimal("writeoffamount").add(param.getAmount());
            // The limit is debit plus credit: a detail with credit 300 and 0 written off accepts
            // 40, giving 40.
            if (param.getAmount().signum() <= 0 || written.compareTo(detail.getBigDecimal("debitamount").add(detail.getBigDecimal("creditamount"))) > 0) {
                return GenericServiceResult.fail(String.format(ResManager.loadKDString("交易明细“%1$s”的核销金额%2$s无效或超过可核销金额。", "WriteOffService_1", "tmc-bei-mservice"), param.getTransDetailId(), param.getAmount()));
            }
            detail.set("writeoffamount", written);
            detail.set("lastmodifytime", new Date());
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD);
            record.set("batchid", batchId);
            record.set("biztype", bizType);
            record.set("confirmtype", confirmType);
            record.set("transdetailid", param.getTransDetailId());
            record.set("billtype", param.getBillType());
            record.set("billid", param.getBillId());
            record.set("amount", param.getAmount());
            records.add(record);
        }
        // Details are saved before the records of the batch.
        SaveServiceHelper.save(details.values().toArray(new DynamicObject[0]));
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        return GenericServiceResult.success(Collections.singletonMap("batchId", batchId));
    }

    public GenericServiceResult<Map<String, Object>> cancelWriteOffBill(String bizType, List<String> batchIds) {
        // The same filters serve the load and the delete, so the records whose amounts are
        // reversed are the ones removed.
        QFilter[] filters = {new QFilter("biztype", "=", bizType), new QFilter("batchid", "in", batchIds)};
        DynamicObject[] records = BusinessDataServiceHelper.load(RECORD, "transdetailid,amount", filters);
        // With no records, nothing is changed.
        if (records.length == 0) {
            return GenericServiceResult.fail(String.format(ResManager.loadKDString("核销批次“%1$s”没有核销记录。", "WriteOffService_2", "tmc-bei-mservice"), batchIds));
        }
        // Records of one detail share one cached object, so each record's amount is subtracted in
        // turn.
        Map<Long, DynamicObject> details = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            DynamicObject detail = details.computeIfAbsent(record.getLong("transdetailid"),
                    id -> BusinessDataServiceHelper.loadSingle(id, "bei_transdetail", "id,writeoffamount"));
            detail.set("writeoffamount", detail.getBigDecimal("writeoffamount").subtract(record.getBigDecimal("amount")));
            detail.set("lastmodifytime", new Date());
        }
        SaveServiceHelper.save(details.values().toArray(new DynamicObject[0]));
        DeleteServiceHelper.delete(RECORD, filters);
        return GenericServiceResult.success(null);
    }

    /**
     * Writes off under biz type "claim" with confirm type "verify".
     */
    public GenericServiceResult<Map<String, Object>> claimVerify(List<WriteOffParam> params) {
        return writeOffBill(CLAIM, "verify", params);
    }

    /**
     * Writes off under biz type "claim" with confirm type "transcampon".
     */
    public GenericServiceResult<Map<String, Object>> claimTransCampOn(List<WriteOffParam> params) {
        return writeOffBill(CLAIM, "transcampon", params);
    }

    /**
     * Cancels only a batch written under "claim".
     */
    public GenericServiceResult<Map<String, Object>> claimCancelVerify(String batchId) {
        return cancelWriteOffBill(CLAIM, Collections.singletonList(batchId));
    }
}
