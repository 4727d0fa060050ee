/*
 * Stand-in for the cas app's casEbService: syncBankBillStatus loads the named cas bill, writes the
 * synced pay status on it and answers a SUCCESS result as JSON, or ERROR when the bill is not there.
 */
package cas;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class CasEbService {

    public String syncBankBillStatus(String casEntity, String syncInfoJson) {
        SyncStatusInfo syncInfo = JSON.parseObject(syncInfoJson, SyncStatusInfo.class);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(syncInfo.getPayBillId(), casEntity, "id,paystatus");
        SyncStatusResult result = new SyncStatusResult();
        result.setStatusCode(bill == null ? EBResultStatusCode.ERROR : EBResultStatusCode.SUCCESS);
        if (bill != null) {
            bill.set("paystatus", syncInfo.getPayStatus());
            SaveServiceHelper.save(new DynamicObject[]{bill});
        }
        return JSON.toJSONString(result);
    }
}
