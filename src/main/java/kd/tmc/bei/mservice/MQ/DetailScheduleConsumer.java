/*
 * Handles one scheduled transaction-detail query per MQ message. It loads the bei_queryrequest
 * record named by the message and drops the message if that request has already left the
 * not-started state or was created on another day. It then pages through downTransDetails until a
 * page fails, is the last, reports zero progress or returns no detail ids. Detail ids gathered
 * across pages are checked for duplicates against the reported total, then passed with the unique
 * sequence numbers to deleteNoExistDetail for the queried date range. Whatever happens, the
 * request is saved as succeeded or failed from the last error message, and the message is
 * acknowledged only after a normal return.
 */
package kd.tmc.bei.mservice.MQ;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.bei.business.ebservice.EBDetailQueryService;
import kd.tmc.bei.business.ebservice.api.EBServiceFacadeFactory;
import kd.tmc.bei.business.opservice.param.DetailQueryParam;
import kd.tmc.bei.business.opservice.result.TransDetailResult;
import kd.tmc.bei.common.enums.QueryRequestStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

/**
 * 执行定时查询交易明细请求的MQ消费者
 */
public class DetailScheduleConsumer implements MessageConsumer{

    private static final Log logger = LogFactory.getLog(DetailScheduleConsumer.class);

    @Override
    public void onMessage(Object message, String msgId, boolean isReSend, MessageAcker acker) {
        Map<String, Object> param = (Map<String, Object>)message;

        // The message map must carry requestid as a boxed Long; the cast unboxes it, so a missing
        // key fails here before any request is loaded.
        long requestId = (long) param.get("requestid");

        logger.info("当前MQ查询请求id:" + requestId);

        DynamicObject queryRequest = TmcDataServiceHelper.loadSingle(requestId, "bei_queryrequest", "id,status,exception,exception_tag,publishtime,createtime,task");
        // 防止重复执行
        if (!QueryRequestStatusEnum.NOSTART.getValue().equals(queryRequest.getString("status"))) {
            logger.info("当前请求已查询过，不再重复查询");
            acker.discard(msgId);
            return;
        }
        //超过当天的请求，不再执行
        Date curDate = DateUtils.getDataFormat(new Date(), true);
        Date date = DateUtils.getDataFormat(queryRequest.getDate("createtime"), true);
        // Both dates pass through the same DateUtils.getDataFormat(..., true) call, so a request
        // created on an earlier day compares unequal and is discarded without any status change.
        if (date.compareTo(curDate) != 0) {
            logger.info("当前请求已过期，不再查询");
            acker.discard(msgId);
            return;
        }

        Date beginDate = (Date) param.get("begindate");
        Date endDate = (Date) param.get("enddate");
        String downloadFromBankStr =(String) param.get("downloadFromBank");
        // Boolean.parseBoolean treats null or any text other than true (ignoring case) as false,
        // so an absent flag means no bank download.
        boolean downloadFromBank = Boolean.parseBoolean(downloadFromBankStr);

        DetailQueryInfo detailQueryInfo = new DetailQueryInfo();
        DynamicObject accountBank = (DynamicObject) param.get("accountbank");
        detailQueryInfo.setBankAcct(accountBank);
        detailQueryInfo.setBeginDate(beginDate);
        detailQueryInfo.setEndDate(endDate);
        detailQueryInfo.setCurr((DynamicObject) param.get("currency"));
        detailQueryInfo.setAsyncTask(false);
        detailQueryInfo.setDownloadFromBank(downloadFromBank);
        detailQueryInfo.setSchedule(true);
        detailQueryInfo.setRequestId(requestId);
        detailQueryInfo.setOrgId(TmcAccountHelper.getCreateOrgByBankAcct(accountBank));
        String errorMsg = "";
        int totalCount = 0;
        int progress = 0;
        try {
            List<String> detailIds = new ArrayList<>(10);
            List<String> uniqueSeqIds = new ArrayList<>(10);
            // Each pass handles one page; the loop relies on downTransDetails updating the success
            // and last-page flags held in detailQueryInfo.
            while (detailQueryInfo.isSuccess() && !detailQueryInfo.isLastPage()) {
                // 调用银企联方法，逐页下载交易明细
                TransDetailResult transDetailResult = EBServiceFacadeFactory.getBankService().downTransDetails(detailQueryInfo, new DynamicObject[]{queryRequest});
                if (detailQueryInfo.isDownloadFromBank() && transDetailResult != null
                        && transDetailResult.isTimeOut()) {
                    // 超时后改为不从银行下载，重新查询当前页
                    detailQueryInfo.setDownloadFromBank(false);
                    // The page number is stepped back by one so the retry asks for the page that
                    // timed out. The bank flag is restored afterwards so later pages again try the
                    // bank first.
                    detailQueryInfo.setPageNum(detailQueryInfo.getPageNum() - 1);
                    transDetailResult = EBServiceFacadeFactory.getBankService().downTransDetails(detailQueryInfo, new DynamicObject[]{queryRequest});
                    detailQueryInfo.setDownloadFromBank(true);
                }
                // Only the last non-null page result survives in errorMsg, totalCount and
                // progress; a null result keeps the previous values.
                if (null != transDetailResult) {
                    errorMsg = transDetailResult.getErrMsg();
                    totalCount = transDetailResult.getTotalCount();
                    progress = transDetailResult.getProgress();
                }
                // Progress 0 ends paging even when that page returned ids, so those ids are not
                // collected.
                if (0 == progress) {
                    logger.debug("当前币种未在下载，直接跳出。");
                    break;
                }
                if (transDetailResult == null || CollectionUtils.isEmpty(transDetailResult.getDetailIds())) {
                    break;
                } else {
                    detailIds.addAll(transDetailResult.getDetailIds());
                    uniqueSeqIds.addAll(transDetailResult.getDetails().stream().filter(e -> EmptyUtil.isNoEmpty(e.getUniqueSeq())).map(Detail::getUniqueSeq).collect(Collectors.toList()));
                }
            }
            logger.debug("循环结束：detailQueryInfo.isSuccess() = {}, detailQueryInfo.isLastPage() = {}", detailQueryInfo.isSuccess(), detailQueryInfo.isLastPage());
            if (!CollectionUtils.isEmpty(detailIds)) {
                logger.info("detailIds is not empty");
                // Example: totalCount 5 with ids a,b,b,c,d gives 4 distinct ids, so the mismatch
                // throws and nothing is deleted. The thrown KDBizException is caught below,
                // recorded as the error and rethrown.
                Set<String> checkRepeat = new HashSet<>(detailIds.size());
                checkRepeat.addAll(detailIds);
                if (totalCount != checkRepeat.size()) {
                    logger.info(" transDetail[detailIds] from ebg is repeated ");
                    throw new KDBizException("transDetail[detailIds] from ebg is repeated");
                }
                DetailQueryParam detailQueryParam = new DetailQueryParam();
                detailQueryParam.setBeginDate(beginDate);
                detailQueryParam.setEndDate(endDate);
                //对应企联删除
                new EBDetailQueryService(detailQueryParam).deleteNoExistDetail(detailQueryInfo.getBankAcct(),
                        detailQueryInfo.getCurr(), detailIds, uniqueSeqIds);
            }

        } catch (Exception e) {
            logger.error("queryTransDetail Exception:", e);
            errorMsg = e.getMessage();
            // A rethrown KDBizException still passes through finally, so the request is saved as
            // failed, but the ack at the end of the method is never reached.
            if (e instanceof KDBizException) {
                throw e;
            }

        }finally {
            if (EmptyUtil.isNoEmpty(errorMsg)) {
                queryRequest.set("status", QueryRequestStatusEnum.FAILED.getValue());
                // Example: a 300-character message is stored here as its first 250 characters plus
                // ..., 253 in all, while exception_tag keeps the full text.
                queryRequest.set("exception", errorMsg.length() > 255 ? errorMsg.substring(0, 250) + "..." : errorMsg); // 超过255字符时截断
                queryRequest.set("exception_tag", errorMsg);
            } else {
                queryRequest.set("status", QueryRequestStatusEnum.SUCCESS.getValue());
            }
            // Saving a FAILED or SUCCESS status makes the not-started check at the top discard any
            // later redelivery of this message.
            TmcOperateServiceHelper.execOperate("save", "bei_queryrequest",
                    new DynamicObject[]{queryRequest}, OperateOption.create());
        }

        acker.ack(msgId);
    }
}
