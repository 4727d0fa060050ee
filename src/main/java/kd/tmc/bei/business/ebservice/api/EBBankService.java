/*
 * Bank service over the bank-enterprise gateway: downloads transaction details page by page and
 * stores those not stored yet as bei_transdetail.
 */
package kd.tmc.bei.business.ebservice.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.business.opservice.result.TransDetailResult;
import kd.tmc.bei.common.enums.ReceredTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.webapi.EBGateway;
import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

/**
 * Fetches one page of transaction details from EBGateway for an account and currency, and saves
 * each detail whose id is not yet stored for that account. DetailQueryInfo carries state across
 * calls: the page number advances on each call, and the success and last-page flags are set from
 * the page, so a caller can loop until the last page. The returned TransDetailResult holds the
 * gateway's counts and every detail of the page, whether newly stored or not.
 */
public class EBBankService {

    @SuppressWarnings("unchecked")
    public TransDetailResult downTransDetails(DetailQueryInfo info, DynamicObject[] requests) {
        DynamicObject bankAcct = info.getBankAcct();
        DynamicObject curr = info.getCurr();
        Map<String, Object> page = EBGateway.queryDetails(bankAcct.getString("bankaccountnumber"), curr.getString("number"),
                info.getBeginDate(), info.getEndDate(), info.getPageNum(), info.isDownloadFromBank());
        // The page number advances before the page is checked, even when it reports an error.
        info.setPageNum(info.getPageNum() + 1);

        String errMsg = (String) page.get("errMsg");
        // A missing progress counts as 0; 100 or more marks the last page, so 60 does not and 100
        // does.
        int progress = (int) page.getOrDefault("progress", 0);
        List<Detail> details = (List<Detail>) page.getOrDefault("details", Collections.emptyList());
        // Success means an empty or missing error message.
        info.setSuccess(EmptyUtil.isEmpty(errMsg));
        info.setLastPage(progress >= 100);

        List<String> detailIds = details.stream().map(Detail::getDetailId).collect(Collectors.toList());
        Set<String> stored = new HashSet<>();
        // Finds which of this page's ids are already stored for this account, in any currency.
        for (DynamicObject old : BusinessDataServiceHelper.load("bei_transdetail", "detailid", new QFilter[]{
                new QFilter("accountbank", "=", bankAcct.getPkValue()), new QFilter("detailid", "in", detailIds)})) {
            stored.add(old.getString("detailid"));
        }
        List<DynamicObject> newDetails = new ArrayList<>();
        for (Detail detail : details) {
            // add returns false for stored ids and for an id seen earlier on this page, so a
            // repeated id is saved once.
            if (stored.add(detail.getDetailId())) {
                DynamicObject transDetail = BusinessDataServiceHelper.newDynamicObject("bei_transdetail");
                transDetail.set("billno", detail.getDetailId());
                transDetail.set("accountbank", bankAcct.getPkValue());
                transDetail.set("currency", curr.getPkValue());
                transDetail.set("bizdate", detail.getBizDate());
                transDetail.set("debitamount", detail.getDebitAmount());
                transDetail.set("creditamount", detail.getCreditAmount());
                transDetail.set("detailid", detail.getDetailId());
                transDetail.set("uniqueseq", detail.getUniqueSeq());
                // New details start as not posted ("0").
                transDetail.set("receredtype", ReceredTypeEnum.UNRECERED.getValue());
                transDetail.set("lastmodifytime", new Date());
                newDetails.add(transDetail);
            }
        }
        SaveServiceHelper.save(newDetails.toArray(new DynamicObject[0]));
        // timeOut is true only when the page holds Boolean TRUE; a missing total count gives 0.
        return new TransDetailResult(errMsg, Boolean.TRUE.equals(page.get("timeOut")), (int) page.getOrDefault("totalCount", 0),
                progress, detailIds, details);
    }
}
