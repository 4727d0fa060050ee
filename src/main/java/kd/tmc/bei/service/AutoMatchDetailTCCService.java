/*
 * Implements the try, confirm and cancel phases of a distributed transaction that either matches
 * transaction details to business bills or removes such matches. The work is delegated to the
 * IAutoMatchTccService registered for bei_transdetail_cas. In every phase, the DoExecute flag in
 * the CommonParam picks the direction. Try takes a lock of the forward or reverse kind, confirm
 * performs the update or cancellation and then calls lockOrRelease with the matching confirm kind,
 * and cancel releases with the matching cancel kind. Every lockOrRelease call passes the match
 * list together with the version string from the same parameters.
 */
package kd.tmc.bei.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.TCCAdapterService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.bei.business.helper.AutoMatchServiceHelper;
import kd.tmc.bei.common.enums.ReceredWayEnum;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.service.tcc.IAutoMatchTccService;
import kd.tmc.bei.service.tcc.TccLockEnum;
import kd.tmc.bei.service.tcc.TccServiceFactory;

/*
* 交易明细自动匹配单据组件TCC服务实现
*/
public class AutoMatchDetailTCCService extends TCCAdapterService {

    private static final Log LOGGER = LogFactory.getLog(AutoMatchDetailTCCService.class);

    /**
     * Resolved once per instance; all three phases go through this same service.
     */
    private IAutoMatchTccService autoMatchTccService = TccServiceFactory.getMatchAutoBiz("bei_transdetail_cas");

    /**
     *  1. 单个匹配时，若匹配的单据中不含交易明细则直接返回
     *  2. 根据DoExecute参数判断是匹配还是取消匹配
     *  3. 对交易明细加锁，加锁失败则抛出异常
     */
    @Override
    public void Try(Object param) throws Exception {
        CommonParam commonParam = AutoMatchServiceHelper.getCommonParam(param);
        List<AutoMatchInfoParam> autoMatchInfoList = AutoMatchServiceHelper.getAutoMatchInfoList(commonParam);
        String receivedWay = commonParam.getString("receredway");
        Set<String> recedBillType = autoMatchInfoList.stream().map(v -> v.getRecedBillType()).collect(Collectors.toSet());
        // Only single matches can skip: when none of the matched bills has type bei_transdetail,
        // Try returns without taking any lock.
        if(ReceredWayEnum.SINGLEMATCH.getValue().equals(receivedWay) && !recedBillType.contains("bei_transdetail")) {
            return;
        }
        // Boolean.parseBoolean yields false for a missing or non-true value, so such a call takes
        // the unmatch branch in every phase.
        boolean doExecute = Boolean.parseBoolean(commonParam.getString("DoExecute"));
        if (doExecute) {
            // A false return means the lock could not be taken; the exception fails the try phase
            // and so the whole transaction.
            if(!autoMatchTccService.lockOrRelease(TccLockEnum.TRY, autoMatchInfoList, commonParam.getString("version"))) {
                throw new KDBizException(ResManager.loadKDString("该批次交易明细已经在匹配业务单据中，请稍后重试。", "AutoMatchService_0", "tmc-bei-mservice"));
            }
        } else {
            if(!autoMatchTccService.lockOrRelease(TccLockEnum.REVERSE_TRY, autoMatchInfoList, commonParam.getString("version"))) {
                throw new KDBizException(ResManager.loadKDString("该批次交易明细已经在取消匹配业务单据中，请稍后重试。", "AutoMatchService_2", "tmc-bei-mservice"));
            }
        }
    }

    /**
     * 确认分布式事务成功后，自动匹配才会真正执行匹配操作
     */
    @Override
    public DtxResponse confirm(Object param,Object lastReturn) throws Exception {
        CommonParam commonParam = AutoMatchServiceHelper.getCommonParam(param);
        boolean doExecute = Boolean.parseBoolean(commonParam.getString("DoExecute"));
        List<AutoMatchInfoParam> autoMatchInfoList = AutoMatchServiceHelper.getAutoMatchInfoList(commonParam);
        if (doExecute) {
            String receredway = commonParam.getString("receredway");
            //做分布式提交，其他业务单据都提交成功后，交易明细才提交
            autoMatchTccService.update(null, null, receredway, commonParam);
            autoMatchTccService.lockOrRelease(TccLockEnum.CONFIRM, autoMatchInfoList, commonParam.getString("version"));
        } else {
            //解除匹配关系的时候，做分布式提交，其他业务单据都解除关系成功后，交易明细才解除关系。
            autoMatchTccService.cancel(autoMatchInfoList);
            autoMatchTccService.lockOrRelease(TccLockEnum.REVERSE_CONFIRM, autoMatchInfoList, commonParam.getString("version"));
        }
        return null;
    }

    /**
     * 当分布式事务失败时，释放交易明细的锁
     */
    @Override
    public void cancel(Object param) throws Exception {
        // The release kind must mirror the one Try took, so the same DoExecute flag selects CANCEL
        // or REVERSE_CANCEL here.
        CommonParam commonParam = AutoMatchServiceHelper.getCommonParam(param);
        boolean doExecute = Boolean.parseBoolean(commonParam.getString("DoExecute"));
        List<AutoMatchInfoParam> autoMatchInfoList = AutoMatchServiceHelper.getAutoMatchInfoList(commonParam);
        if (doExecute) {
            autoMatchTccService.lockOrRelease(TccLockEnum.CANCEL, autoMatchInfoList, commonParam.getString("version"));
        } else {
            autoMatchTccService.lockOrRelease(TccLockEnum.REVERSE_CANCEL, autoMatchInfoList, commonParam.getString("version"));
        }
    }
}
