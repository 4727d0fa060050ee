/*
 * Forwards a payment-status sync for a bank pay bill or a bank agent pay bill to the cas
 * casEbService syncBankBillStatus service. It maps the bei entity to its cas counterpart and
 * passes the sync info as JSON. A rollback or error status denies the message for redelivery, with
 * a per-bill attempt count kept in the bei app cache. Any other status clears that count and
 * acknowledges the message.
 */
package kd.tmc.bei.mservice.MQ;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class PayQueryScheduleConsumer implements MessageConsumer{

    private static final Log logger = LogFactory.getLog(PayQueryScheduleConsumer.class);
    private static final IAppCache APP_CACHE = AppCache.get("bei");

    @Override
    public void onMessage(Object message, String msgId, boolean isReSend, MessageAcker acker) {
        logger.info("PayQueryScheduleConsumer start");
        try {
            Map<String, Object> msgParam = (Map<String, Object>)message;
            String entityName = (String) msgParam.get("entityName");
            SyncStatusInfo syncInfo = (SyncStatusInfo) msgParam.get("syncInfo");
            String syncInfoStr = SerializationUtils.toJsonString(syncInfo);
            String resultJson = "";
            // Any other entityName leaves resultJson empty; the parse and status check that
            // follow then fail inside the try, and the message is logged and discarded.
            switch (entityName){
                case "bei_bankpaybill"://银行付款单
                    resultJson = (String) DispatchServiceHelper.invokeBizService("fi", "cas",
                            "casEbService", "syncBankBillStatus",
                            new Object[]{"cas_paybill", syncInfoStr});
                    break;
                case "bei_bankagentpay"://银行代付单
                    resultJson = (String) DispatchServiceHelper.invokeBizService("fi", "cas",
                            "casEbService", "syncBankBillStatus",
                            new Object[]{"cas_agentpaybill", syncInfoStr});
                    break;
            }
            SyncStatusResult result = JSON.parseObject(resultJson, SyncStatusResult.class);
            // Example key: bei_bankpaybill#1001 for pay bill id 1001, so the attempt count is kept
            // per entity and bill.
            String cacheKey = entityName + "#" + syncInfo.getPayBillId();
            Integer times;
            if(EBResultStatusCode.ROLLBACK.equals(result.getStatusCode()) || EBResultStatusCode.ERROR.equals(result.getStatusCode())){
                if(APP_CACHE.get(cacheKey, Integer.class) == null){
                    times = 0;
                }else {
                    times = APP_CACHE.get(cacheKey, Integer.class);
                }
                // Counts 0 through 3 each deny after a one-second pause and store count+1, so a
                // bill is denied at most four times. Once the stored count reaches 4, the message
                // falls through to be acknowledged and the key removed.
                if(times <= 3){
                    Thread.sleep(1000);
                    APP_CACHE.put(cacheKey, (times+1));
                    acker.deny(msgId);
                    logger.info("PayQueryScheduleConsumer deny times:{}", (cacheKey+":"+(times+1)));
                    return;
                }
            }
            APP_CACHE.remove(cacheKey);
            acker.ack(msgId);
        } catch (Exception e) {
            logger.error("PayQueryScheduleConsumer error：{}", e.getMessage());
            acker.discard(msgId);
        }
        logger.info("PayQueryScheduleConsumer end");
    }
}
