/*
 * Transaction-detail queries for a date range, such as deleting the stored details that the
 * gateway no longer holds.
 */
package kd.tmc.bei.business.ebservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.bei.business.opservice.param.DetailQueryParam;

/**
 * Deletes the stored transaction details of one account and currency within the date range of the
 * DetailQueryParam given at construction. A row goes only when it has a detail id and neither its
 * detail id nor its unique sequence is in the lists passed in.
 */
public class EBDetailQueryService {

    private final DetailQueryParam param;

    /**
     * The range is read from param on each delete, so later changes to param take effect.
     */
    public EBDetailQueryService(DetailQueryParam param) {
        this.param = param;
    }

    /**
     * The date bounds are inclusive on both ends.
     */
    public void deleteNoExistDetail(DynamicObject bankAcct, DynamicObject curr, List<String> detailIds, List<String> uniqueSeqIds) {
        DeleteServiceHelper.delete("bei_transdetail", new QFilter[]{
                new QFilter("accountbank", "=", bankAcct.getPkValue()),
                new QFilter("currency", "=", curr.getPkValue()),
                new QFilter("bizdate", ">=", param.getBeginDate()),
                new QFilter("bizdate", "<=", param.getEndDate()),
                new QFilter("detailid", "!=", null),
                new QFilter("detailid", "not in", detailIds),
                new QFilter("uniqueseq", "not in", uniqueSeqIds)});
    }
}
