/*
 * Locks and updates agency payment bills (cas_agentpaybill) for automatic matching, at entry level
 * or bill level. lockOrRelease claims or frees rows with versioned batch SQL, using statements
 * built by getUpdateSql. update then writes the match onto a loaded bill: it merges bank-check
 * flags and their detail rows, runs MatchAmountDealHelper, and moves trade dates forward through
 * updateAgentPayBill and addActDate. The version string passed to lockOrRelease is the shared
 * token: a release frees only rows still holding that token. cancel does nothing.
 */
package kd.tmc.bei.service.tcc.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bei.business.helper.AutoMatchServiceHelper;
import kd.tmc.bei.business.helper.MatchAmountDealHelper;
import kd.tmc.bei.common.enums.AutoMatchFlagEnum;
import kd.tmc.bei.common.enums.ReceredWayEnum;
import kd.tmc.bei.common.helper.DetailInfoExtFieldsHelper;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.service.tcc.IAutoMatchTccService;
import kd.tmc.bei.service.tcc.TccLockEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class AgentTccServiceImpl implements IAutoMatchTccService {

    private static final Log LOGGER = LogFactory.getLog(AgentTccServiceImpl.class);

    /**
     * 锁定或释放代发单据
     *
     * @param lock   锁的操作类型
     * @param version 版本号
     * @return 操作结果
     */
    @Override
    public boolean lockOrRelease(TccLockEnum lock, List<AutoMatchInfoParam> tAutoMatchInfoParamList, String version) {
        LOGGER.info("AgentTccServiceImpl,isLock:{},tAutoMatchInfoParamList:{},version:{}", lock, tAutoMatchInfoParamList, version);
        // When any item carries an entry id, only those items are locked or released, and the
        // method returns their batch result. Head-level items in the same list are reached only
        // when no item has an entry id.
        List<AutoMatchInfoParam> collectInEntry = tAutoMatchInfoParamList.stream().filter(o -> EmptyUtil.isNoEmpty(o.getRecedBillEntryId())).collect(Collectors.toList());
        if (!collectInEntry.isEmpty()) {
            // Every item in the group has the same entry-or-head kind, so the first item is enough
            // to pick the SQL.
            String tUpdateSql = getUpdateSql(collectInEntry.get(0), lock);

            //去除重复数据，update操作防止重复。
            Set<Long> billIdSet = collectInEntry.stream().map(AutoMatchInfoParam::getRecedBillEntryId).collect(Collectors.toSet());
            // Each parameter array is {version, id}, matching the order of the two placeholders in
            // every statement from getUpdateSql.
            List<Object[]> paramList = billIdSet.stream().map(id -> new Object[]{version, id}).collect(Collectors.toList());
            return AutoMatchServiceHelper.executeBatchSql("cas_agentpaybill", tUpdateSql, paramList);
        }
        List<AutoMatchInfoParam> collectInHead = tAutoMatchInfoParamList.stream().filter(o -> EmptyUtil.isEmpty(o.getRecedBillEntryId())).collect(Collectors.toList());
        if (!collectInHead.isEmpty()) {
            String tUpdateSql = getUpdateSql(collectInHead.get(0), lock);

            //去除重复数据，update操作防止重复。
            Set<Long> billIdSet = collectInHead.stream().map(AutoMatchInfoParam::getRecedBillId).collect(Collectors.toSet());
            List<Object[]> paramList = billIdSet.stream().map(id -> new Object[]{version, id}).collect(Collectors.toList());
            return AutoMatchServiceHelper.executeBatchSql("cas_agentpaybill", tUpdateSql, paramList);
        }
        // An empty list, or one with no usable ids, changes nothing and counts as success.
        return true;
    }

    @Override
    public void update(DynamicObject tRecedBill, AutoMatchInfoParam tAutoMatchInfoParam, String receredway, CommonParam tComParam) {
        // 选中银行对账单是否更新银行对账单业务标签标记以及匹配对账单标记
        String matchBankCheckFlag = tAutoMatchInfoParam.getBankCheckFlag();
        DynamicObjectCollection bankCheckEntity = tRecedBill.getDynamicObjectCollection("bankcheckentity");

        if (!EmptyUtil.isEmpty(matchBankCheckFlag)) {
            String bankCheckFlagTag = tRecedBill.getString("bankcheckflag_tag");
            // Both values are computed from the tag as it was read before either set, so the order
            // of these two writes does not matter.
            tRecedBill.set("bankcheckflag", AutoMatchServiceHelper.mergeBankCheckFlag(bankCheckFlagTag, tAutoMatchInfoParam.getBankCheckFlag(), 255));
            tRecedBill.set("bankcheckflag_tag", AutoMatchServiceHelper.mergeBankCheckFlag(bankCheckFlagTag, tAutoMatchInfoParam.getBankCheckFlag(), 0));

            String[] split = matchBankCheckFlag.split(",");
            Map<String, Pair<String, DataType>> detailInfoFieldsMap = DetailInfoExtFieldsHelper.getDetailInfoFields(tAutoMatchInfoParam.getRecedBillType());
            // When no extra detail fields are configured for this bill type, only id, billno and
            // bizdate are queried from the transaction detail.
            DynamicObject detail = QueryServiceHelper.queryOne("bei_transdetail", detailInfoFieldsMap.isEmpty() ? "id,billno,bizdate" : String.join(",", detailInfoFieldsMap.keySet()),
                    new QFilter[]{new QFilter("id", "=", tAutoMatchInfoParam.getTransDetailId())});
            // Each comma-separated flag gets one bank-check row. For example, with flags "A,B" and
            // an existing row A, a row B is added and row A is refreshed from the detail.
            for (String strFlag : split) {
                if (bankCheckEntity.stream().noneMatch(o -> Objects.equals(o.getString("ebankcheckflag"), strFlag))) {
                    DynamicObject dynamicObject = bankCheckEntity.addNew();
                    dynamicObject.set("ebankcheckflag", strFlag);
                    DetailInfoExtFieldsHelper.setDetailInfoEntry(detail, dynamicObject, detailInfoFieldsMap);
                } else if (bankCheckEntity.stream().anyMatch(o -> Objects.equals(o.getString("ebankcheckflag"), strFlag))) {
                    List<DynamicObject> eBankCheckEntity = bankCheckEntity.stream().filter(o -> strFlag.equals(o.getString("ebankcheckflag"))).collect(Collectors.toList());
                    if (!eBankCheckEntity.isEmpty()) {
                        for (DynamicObject dynamicObject : eBankCheckEntity) {
                            DetailInfoExtFieldsHelper.setDetailInfoEntry(detail, dynamicObject, detailInfoFieldsMap);
                        }
                    }
                }
            }
        }

        // With no entry id, the match applies to the whole bill: the amount is handled with entry
        // id 0, and matchresult is set only when the way is AUTOMATCH.
        if (EmptyUtil.isEmpty(tAutoMatchInfoParam.getRecedBillEntryId())) {
            //匹配金额处理
            MatchAmountDealHelper.matchManyToOne(tRecedBill, tAutoMatchInfoParam.getRecedBillType(), tAutoMatchInfoParam.getAmount(), 0, receredway);
            //更新代发单入账日期
            updateAgentPayBill(tRecedBill, null, tAutoMatchInfoParam.getBizDate());
            if (ReceredWayEnum.AUTOMATCH.getValue().equals(receredway)) {
                tRecedBill.set("matchresult", "1");
            }
        } else {
            DynamicObject tRecedBillEntry = tRecedBill.getDynamicObjectCollection("entry").stream()
                    .filter(item -> item.getLong("id") == tAutoMatchInfoParam.getRecedBillEntryId())
                    .findFirst().orElse(null);
            // The bank-check changes above have already been applied to the bill when this early
            // return skips the amount and date handling.
            if (tRecedBillEntry == null) {
                LOGGER.error("单据编号：" + tRecedBill.getString("billno") + "，不存在ID为“" + tAutoMatchInfoParam.getRecedBillEntryId() + "”的分录，该数据将会被舍弃！");
                return;
            }
            //匹配金额处理
            MatchAmountDealHelper.matchManyToOne(tRecedBill, tAutoMatchInfoParam.getRecedBillType(), tAutoMatchInfoParam.getAmount(), tAutoMatchInfoParam.getRecedBillEntryId(), receredway);

            String bankcheckflag = "e_bankcheckflag";

            // The entry's flag is merged from its own current e_bankcheckflag, not from the header
            // value.
            tRecedBillEntry.set(bankcheckflag, AutoMatchServiceHelper.mergeBankCheckFlag(tRecedBillEntry.getString(bankcheckflag), tAutoMatchInfoParam.getBankCheckFlag(), 255));
            updateAgentPayBill(tRecedBill, tRecedBillEntry, tAutoMatchInfoParam.getBizDate());
            // An entry-level match always marks both the bill and the entry as matched, whatever
            // the posting way.
            tRecedBill.set("matchresult", "1");
            tRecedBillEntry.set("e_matchresult", "1");
        }
    }

    @Override
    public void cancel(List<AutoMatchInfoParam> tAutoMatchInfoParamList) {
    }

    /**
     * A TRY claims a row only if its version is blank (' '), its match flag is 0 or 2 and its
     * pre-flag is 0. It stamps the version and sets the pre-flag to 1. A release resets a row only
     * where the version equals the given one and the pre-flag is 1, so releasing with a different
     * version changes no rows.
     */
    private String getUpdateSql(AutoMatchInfoParam autoMatchInfoParam, TccLockEnum lock) {
        String updateSql;
        if (TccLockEnum.TRY == lock) {
            if (EmptyUtil.isNoEmpty(autoMatchInfoParam.getRecedBillEntryId())) {
                updateSql = "UPDATE t_cas_agentpaybillentry_e set fversion=?,fentryispreflag='1' where fversion=' ' and fentrymatchflag in ('0','2') and fentryispreflag='0' and fentryid=?";
            } else {
                updateSql = "UPDATE t_cas_agentpaybill_e set fversion=?,fispreflag='1' where fversion=' ' and fmatchflag in ('0','2') and fispreflag='0' and fid=?";
            }
        } else {
            if (EmptyUtil.isNoEmpty(autoMatchInfoParam.getRecedBillEntryId())) {
                updateSql = "UPDATE t_cas_agentpaybillentry_e set fversion=' ',fentryispreflag='0' where fversion=? and fentryispreflag='1' and fentryid=?";
            } else {
                updateSql = "UPDATE t_cas_agentpaybill_e set fversion=' ',fispreflag='0' where fversion=? and fispreflag='1' and fid=?";
            }
        }
        return updateSql;
    }

    /**
     * Moves the bill's acttradedate forward to tBizDate when tBizDate is later, or when
     * acttradedate is empty. For example, a stored date of the 10th and a bizDate of the 12th give
     * the 12th, while a stored date of the 15th stays the 15th.
     */
    private static void updateAgentPayBill(DynamicObject tRecedBill, DynamicObject tRecedBillEntry, Date tBizDate) {
        Date tradeDate = tRecedBill.getDate("acttradedate");
        if (tRecedBill.getBoolean("isagencypersonpay")) {
            Date actTradeDate = tRecedBill.getDate("acttradedate");
            if (actTradeDate != null && actTradeDate.compareTo(tradeDate) > 0) {
                tradeDate = actTradeDate;
            }
            // Personal agency pay delegates entry dates to addActDate and leaves e_paytime
            // untouched.
            addActDate(tRecedBill, tRecedBillEntry, tBizDate);
        } else {
            // 非个人代发
            DynamicObjectCollection entry = tRecedBill.getDynamicObjectCollection("entry");
            if (tRecedBillEntry != null) {
                // 指定入账分录
                tRecedBillEntry.set("e_paytime", tBizDate);
                if (tRecedBillEntry.containsProperty("e_acttradedate")) {
                    Date eActTradedDate = tRecedBillEntry.getDate("e_acttradedate");
                    if (eActTradedDate == null || eActTradedDate.compareTo(tBizDate) < 0) {
                        tRecedBillEntry.set("e_acttradedate", tBizDate);
                    }
                }
            } else {
                // With no entry given, only entries whose entrymatchflag is not NONE get the new
                // pay time and the raised trade date.
                for (DynamicObject bill : entry) {
                    if (!AutoMatchFlagEnum.NONE.getValue().equals(bill.getString("entrymatchflag"))) {
                        bill.set("e_paytime", tBizDate);
                        if (bill.containsProperty("e_acttradedate")) {
                            Date eActTradedDate = bill.getDate("e_acttradedate");
                            if (eActTradedDate != null && eActTradedDate.compareTo(tBizDate) >= 0) {
                                continue;
                            }
                            bill.set("e_acttradedate", tBizDate);
                        }
                    }
                }
            }
        }
        // A null tBizDate leaves a non-null header date unchanged. With a null header date, it
        // writes null.
        if (tradeDate == null || (tBizDate != null && tradeDate.compareTo(tBizDate) < 0)) {
            tradeDate = tBizDate;
        }
        tRecedBill.set("acttradedate", tradeDate);
    }

    /**
     * Raises e_acttradedate to tBizDate when it is empty or earlier: on the given entry, or else
     * on every entry whose entrymatchflag is not NONE. A bill without an entry collection is left
     * unchanged.
     */
    private static void addActDate(DynamicObject tRecedBill, DynamicObject tRecedBillEntry, Date tBizDate) {
        if (tRecedBillEntry != null) {
            if (tRecedBillEntry.containsProperty("e_acttradedate")) {
                Date eActTradedDate = tRecedBillEntry.getDate("e_acttradedate");
                if (eActTradedDate == null || eActTradedDate.compareTo(tBizDate) < 0) {
                    tRecedBillEntry.set("e_acttradedate", tBizDate);
                }
            }
        } else {
            DynamicObjectCollection entry = tRecedBill.getDynamicObjectCollection("entry");
            if (entry == null) {
                return;
            }
            for (DynamicObject bill : entry) {
                if (!AutoMatchFlagEnum.NONE.getValue().equals(bill.getString("entrymatchflag"))) {
                    if (bill.containsProperty("e_acttradedate")) {
                        Date eActTradedDate = bill.getDate("e_acttradedate");
                        if (eActTradedDate != null && eActTradedDate.compareTo(tBizDate) >= 0) {
                            continue;
                        }
                        bill.set("e_acttradedate", tBizDate);
                    }
                }
            }
        }
    }
}
