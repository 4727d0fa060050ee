/*
 * Plays the host platform for this module: registers the services the host would, puts a little
 * data into the stand-ins, calls each job's entry point once and prints what came back.
 */
package example;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cas.CasEbService;
import com.alibaba.fastjson.JSON;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.mq.MessageAcker;
import kd.bos.service.GenericServiceResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.mservice.MQ.DetailScheduleConsumer;
import kd.tmc.bei.mservice.MQ.PayQueryScheduleConsumer;
import kd.tmc.bei.service.AutoMatchDetailTCCService;
import kd.tmc.bei.service.WriteOffService;
import kd.tmc.bei.service.check.TransDetailCheckTask;
import kd.tmc.bei.service.tcc.IAutoMatchTccService;
import kd.tmc.bei.service.tcc.TccLockEnum;
import kd.tmc.bei.service.tcc.TccServiceFactory;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.webapi.EBGateway;
import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

/**
 * Drives the module's entry points in one fixed order from main: it registers two dispatch
 * services, gives the gateway three details, runs the detail-query consumer, the pay-sync
 * consumer, the auto-match TCC try and confirm, the agent-bill lock and update, the check task and
 * the write-off calls. Later steps reuse earlier results: the details loaded after the query are
 * indexed 0 to 2, so that step must store at least three, and the saved pay bill is matched twice.
 * The save, load, match and call helpers keep each step short, and print also answers every MQ
 * acker call.
 */
public class HostExample {

    /**
     * Every MessageAcker method called on this proxy prints "MQ", the method name and its first
     * argument, and returns null from print.
     */
    private static final MessageAcker ACKER = (MessageAcker) Proxy.newProxyInstance(MessageAcker.class.getClassLoader(),
            new Class<?>[]{MessageAcker.class}, (proxy, method, args) -> print("MQ " + method.getName() + " " + args[0]));

    /**
     * Each step depends on the ones before it, so the order of the blocks matters.
     */
    public static void main(String[] args) throws Exception {
        // Both services are registered before any consumer or call() dispatches; call() reaches
        // "WriteOffService" through the dispatcher.
        DispatchServiceHelper.register("cas", "casEbService", new CasEbService());
        DispatchServiceHelper.register("bei", "WriteOffService", new WriteOffService());

        // Gives details D1, D2 and D3 with zero debit and credits of 100, 200 and 300 on account
        // 6222001 in CNY.
        for (int i = 1; i <= 3; i++) {
            EBGateway.putDetail("6222001", "CNY", new Detail("D" + i, "U" + i, new Date(), BigDecimal.ZERO, new BigDecimal(100 * i)));
        }
        // The same map is reused for the pay-sync message below, so it carries the detail-query
        // keys too.
        Map<String, Object> message = new HashMap<>();
        // Status "0" is the NOSTART value of QueryRequestStatusEnum.
        message.put("requestid", save("bei_queryrequest", "status", "0", "createtime", new Date()).getPkValue());
        // The range runs from the epoch to one minute ahead, so details dated now fall inside it.
        message.put("begindate", new Date(0));
        message.put("enddate", new Date(System.currentTimeMillis() + 60000));
        // The account number matches the one the details were given under above.
        message.put("accountbank", save("bd_accountbanks", "bankaccountnumber", "6222001"));
        message.put("currency", save("bd_currency", "number", "CNY"));
        new DetailScheduleConsumer().onMessage(message, "detail query", false, ACKER);
        // Loaded without a filter, selecting only id.
        DynamicObject[] details = load("bei_transdetail");
        print("request status " + load("bei_queryrequest")[0].getString("status") + ", details stored " + details.length);

        DynamicObject payBill = save("cas_paybill", "paystatus", "paying");
        SyncStatusInfo syncInfo = new SyncStatusInfo();
        syncInfo.setPayBillId((Long) payBill.getPkValue());
        syncInfo.setPayStatus("paid");
        // The entity name and sync info are added next to the keys already in the map.
        message.put("entityName", "bei_bankpaybill");
        message.put("syncInfo", syncInfo);
        new PayQueryScheduleConsumer().onMessage(message, "pay sync", false, ACKER);
        print("cas_paybill status " + load("cas_paybill")[0].getString("paystatus"));

        // The match list is stored as JSON under autoMatchInfoList, where
        // AutoMatchServiceHelper.getAutoMatchInfoList reads it back; the two matches carry credits
        // 100 and 200 against the pay bill with no flag.
        CommonParam tcc = new CommonParam();
        tcc.put("DoExecute", "true");
        tcc.put("receredway", "2");
        tcc.put("version", "v1");
        tcc.put("autoMatchInfoList", JSON.toJSONString(Arrays.asList(match(details[0], payBill, null), match(details[1], payBill, null))));
        // Try and confirm run on separate instances and share only the tcc parameter.
        new AutoMatchDetailTCCService().Try(tcc);
        new AutoMatchDetailTCCService().confirm(tcc, null);
        print("detail posted " + load("bei_transdetail")[0].getString("receredtype"));

        DynamicObject agentBill = save("cas_agentpaybill", "totalamount", new BigDecimal(300));
        // Adds a t_cas_agentpaybill_e row keyed by the agent bill's id.
        DB.executeBatch(DBRoute.of("cas"), "INSERT INTO t_cas_agentpaybill_e (fid) VALUES (?)", Collections.singletonList(new Object[]{agentBill.getPkValue()}));
        // details[2] has credit 300, the same as the agent bill's total of 300.
        List<AutoMatchInfoParam> agentMatch = Collections.singletonList(match(details[2], agentBill, "A1"));
        IAutoMatchTccService agentService = TccServiceFactory.getMatchAutoBiz("cas_agentpaybill");
        // Locks under version "v2".
        print("agent bill lock " + agentService.lockOrRelease(TccLockEnum.TRY, agentMatch, "v2"));
        // Way "2" is the AUTOMATCH value; no common parameter is passed.
        agentService.update(agentBill, agentMatch.get(0), "2", null);
        print("agent bill matched " + agentBill.getBigDecimal("matchamount") + ", flag " + agentBill.getString("matchflag") + ", bankcheckflag " + agentBill.getString("bankcheckflag"));
        // "cas_paybill" is neither type the factory names, so this takes the default service; way
        // "1" is the SINGLEMATCH value and the flag is B1.
        TccServiceFactory.getMatchAutoBiz("cas_paybill").update(payBill, match(details[0], payBill, "B1"), "1", null);
        print("pay bill bankcheckflag " + payBill.getString("bankcheckflag") + ", acttradedate " + payBill.getDate("acttradedate"));

        print("check passed " + new TransDetailCheckTask().execute());

        // One line writing off 40 from details[0]; the amount is an Integer here.
        Map<String, Object> line = new HashMap<>();
        line.put("transDetailId", details[0].getPkValue());
        line.put("amount", 40);
        List<Map<String, Object>> lines = Collections.singletonList(line);
        // The inner doWriteOff runs first, and its batchId is then cancelled.
        call("cancelWriteOff", "writeoff", Collections.singletonList(call("doWriteOff", "writeoff", "confirm", lines).getData().get("batchId")));
        // This result is never cancelled, unlike the doWriteOff and claimVerify batches.
        call("claimTransCampOn", lines);
        call("claimCancelVerify", call("claimVerify", lines).getData().get("batchId"));
        print("written off " + load("bei_transdetail")[0].getBigDecimal("writeoffamount"));
    }

    /**
     * Returns null so that it can serve as the proxy's handler result as well.
     */
    private static Object print(String text) {
        System.out.println(text);
        return null;
    }

    /**
     * fieldValues alternates field name and value, so it needs an even length; only the first
     * saved object is returned.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    /**
     * Loads every row of the entity, selecting only id.
     */
    private static DynamicObject[] load(String entity) {
        return BusinessDataServiceHelper.load(entity, "id", null);
    }

    /**
     * The amount is the detail's creditamount, the bill type is the bill's entity name, the date
     * is now, and flag may be null.
     */
    private static AutoMatchInfoParam match(DynamicObject detail, DynamicObject bill, String flag) {
        AutoMatchInfoParam match = new AutoMatchInfoParam();
        match.setTransDetailId((Long) detail.getPkValue());
        match.setRecedBillType(bill.getDataEntityType().getName());
        match.setRecedBillId((Long) bill.getPkValue());
        match.setAmount(detail.getBigDecimal("creditamount"));
        match.setBizDate(new Date());
        match.setBankCheckFlag(flag);
        return match;
    }

    /**
     * The cast holds only if the dispatched method returns a GenericServiceResult with map data.
     */
    @SuppressWarnings("unchecked")
    private static GenericServiceResult<Map<String, Object>> call(String method, Object... params) {
        GenericServiceResult<Map<String, Object>> result = (GenericServiceResult<Map<String, Object>>)
                DispatchServiceHelper.invokeBizService("tmc", "bei", "WriteOffService", method, params);
        print(method + ": success " + result.isSuccess() + ", data " + result.getData() + ", error " + result.getErrorMessage());
        return result;
    }
}
