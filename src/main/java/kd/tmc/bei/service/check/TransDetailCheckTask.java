/*
 * Checks recently modified bank transaction details for a posting state that does not agree with
 * their posting way and receiving-bill entries, and reports any that don't. execute first honours
 * the framework stop flag and then calls check. check returns one newline-ended message per broken
 * rule per record. Any non-empty result is saved as a failed bei_transdetail_check result and
 * makes execute return false.
 */
package kd.tmc.bei.service.check;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.bei.common.enums.ReceredTypeEnum;
import kd.tmc.bei.common.enums.ReceredWayEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 交易明细检查项：检查交易明细数据是否异常（入账标志、接收单据分录）
 */
public class TransDetailCheckTask implements FIDataCheckTask {

    @Override
    public boolean execute() {
        // A stop request ends the task before anything is loaded, and the task reports as not
        // passed.
        if (FIDataCheckUtil.isStop()) {
            return false;
        }

        String checkMsg = check();
        // A result is saved only on failure. When every record is clean, nothing is saved and the
        // task returns true.
        if (EmptyUtil.isNoEmpty(checkMsg)) {
            FIDataCheckUtil.saveResult("bei_transdetail_check", "bei", false,
                    String.format(ResManager.loadKDString("交易明细信息异常，请检查：“%1$s”。","TransDetailCheckTask_0", "tmc-bei-mservice"), checkMsg),
                    "kd.tmc.bei.service.check.TransDetailCheckTask");
            return false;
        }

        return true;
    }

    /**
     * 交易明细检查业务逻辑：
     * 1.已入账交易明细，入账方式不能为空；
     * 2.已入账交易明细，入账方式不为“确认已入账”时候，接收单据信息不能为空；
     * 3.未入账交易明细，入账方式为空；
     * 4.未入账交易明细，接收单据信息分录为空。
     */
    private String check() {
        Date nowDate = new Date();
        StringBuilder errMsg = new StringBuilder();
        // Loads only the fields the rules read, for records whose lastmodifytime lies between
        // DateUtils.getLastDay(now, 1) and now, both ends included. The trailing 20000 caps how
        // many records one run checks.
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "billno,receredtype,receredway,recedbillentry.id",
                new QFilter[]{new QFilter("lastmodifytime", ">=", DateUtils.getLastDay(nowDate, 1)),
                        new QFilter("lastmodifytime", "<=", nowDate)}, null,20000);
        for (DynamicObject info : details) {
            String billNo = info.getString("billno");

            // 已入账交易明细
            if (ReceredTypeEnum.RECERED.getValue().equals(info.get("receredtype"))) {
                String receredway = info.getString("receredway");
                DynamicObjectCollection entry = info.getDynamicObjectCollection("recedbillentry");

                if (EmptyUtil.isEmpty(receredway)) {
                    errMsg.append(String.format(ResManager.loadKDString("交易明细“%1$s”已入账，入账方式为空。","TransDetailCheckTask_1", "tmc-bei-mservice"), billNo)).append("\n");
                }

                if (!ReceredWayEnum.CONFIRM.getValue().equals(receredway) && entry.isEmpty()) {
                    errMsg.append(String.format(ResManager.loadKDString("交易明细“%1$s”已入账，入账方式非确认已入账，接收单据信息分录为空。","TransDetailCheckTask_2", "tmc-bei-mservice"), billNo)).append("\n");
                }
            }

            // 未入账交易明细
            if (ReceredTypeEnum.UNRECERED.getValue().equals(info.get("receredtype"))) {
                String receredway = info.getString("receredway");
                DynamicObjectCollection entry = info.getDynamicObjectCollection("recedbillentry");

                if (EmptyUtil.isNoEmpty(receredway)) {
                    errMsg.append(String.format(ResManager.loadKDString("交易明细“%1$s”待入账，入账方式不为空。","TransDetailCheckTask_3", "tmc-bei-mservice"), billNo)).append("\n");
                }

                if (!entry.isEmpty()) {
                    errMsg.append(String.format(ResManager.loadKDString("交易明细“%1$s”待入账，接收单据信息分录不为空。","TransDetailCheckTask_4", "tmc-bei-mservice"), billNo)).append("\n");
                }
            }
        }

        // An empty string here means every loaded record passed.
        return errMsg.toString();
    }
}
