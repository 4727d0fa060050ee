/*
 * Serves as the fallback auto-match handler for bill types that need no row locking. lockOrRelease
 * only logs and succeeds, and cancel does nothing. All the work is in update, and it runs only
 * when the bill type has bankcheckflag or bankcheckflag_tag. update merges the matched bank-check
 * flag into the header and, when present, into bankcheckentity rows enriched from the transaction
 * detail. It then moves acttradedate forward to the match's business date.
 */
package kd.tmc.bei.service.tcc.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import kd.tmc.bei.common.helper.DetailInfoExtFieldsHelper;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.service.tcc.IAutoMatchTccService;
import kd.tmc.bei.service.tcc.TccLockEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 默认处理
 */
public class DefaultTccServiceImpl implements IAutoMatchTccService {

    private static final Log LOGGER = LogFactory.getLog(DefaultTccServiceImpl.class);

    @Override
    public boolean lockOrRelease(TccLockEnum lock, List<AutoMatchInfoParam> tAutoMatchInfoParamList, String version) {
        // No rows are claimed, so callers always proceed, and a release has nothing to undo.
        LOGGER.info("DefaultTccServiceImpl,tAutoMatchInfoParamList:{},version:{}", tAutoMatchInfoParamList, version);
        return true;
    }

    @Override
    public void update(DynamicObject tRecedBill, AutoMatchInfoParam tAutoMatchInfoParam, String receredway, CommonParam tComParam) {
        // 银行对账标志是否存在
        boolean haveBankcheckflag = tRecedBill.getDynamicObjectType().getProperties().stream().anyMatch(o -> "bankcheckflag".equals(o.getName()) || "bankcheckflag_tag".equals(o.getName()));
        if (haveBankcheckflag) {
            // When the tag exists, both the tag and bankcheckflag are derived from the old tag
            // value. Only a bill without a tag merges bankcheckflag from its own current value.
            if (tRecedBill.getDataEntityType().getProperties().stream().anyMatch(o -> "bankcheckflag_tag".equals(o.getName()))) {
                //先拿标签进行处理
                String bankCheckFlag = tRecedBill.getString("bankcheckflag_tag");
                tRecedBill.set("bankcheckflag_tag", AutoMatchServiceHelper.mergeBankCheckFlag(bankCheckFlag, tAutoMatchInfoParam.getBankCheckFlag(), 0));
                tRecedBill.set("bankcheckflag", AutoMatchServiceHelper.mergeBankCheckFlag(bankCheckFlag, tAutoMatchInfoParam.getBankCheckFlag(), 255));
            } else if (tRecedBill.getDataEntityType().getProperties().stream().anyMatch(o -> "bankcheckflag".equals(o.getName()))) {
                String bankCheckFlag = tRecedBill.getString("bankcheckflag");
                tRecedBill.set("bankcheckflag", AutoMatchServiceHelper.mergeBankCheckFlag(bankCheckFlag, tAutoMatchInfoParam.getBankCheckFlag(), 255));
            }

            //如果包含对账单分录的话则需要处理分录的数据
            if (tRecedBill.containsProperty("bankcheckentity")) {
                // 选中银行对账单是否更新银行对账单业务标签标记以及匹配对账单标记
                String matchBankCheckFlag = tAutoMatchInfoParam.getBankCheckFlag();
                DynamicObjectCollection bankCheckEntity = tRecedBill.getDynamicObjectCollection("bankcheckentity");
                if (!EmptyUtil.isEmpty(matchBankCheckFlag)) {

                    // For each comma-separated flag, a missing row is added with that flag, and
                    // existing rows with the flag are refreshed from the detail's fields. With no
                    // flag given, the entity is left as it is.
                    String[] split = matchBankCheckFlag.split(",");
                    Map<String, Pair<String, DataType>> detailInfoFieldsMap = DetailInfoExtFieldsHelper.getDetailInfoFields(tAutoMatchInfoParam.getRecedBillType());
                    // Without configured extra fields, only id, billno and bizdate are read from
                    // the transaction detail.
                    DynamicObject detail = QueryServiceHelper.queryOne("bei_transdetail", detailInfoFieldsMap.isEmpty() ? "id,billno,bizdate" : String.join(",", detailInfoFieldsMap.keySet()),
                            new QFilter[]{new QFilter("id", "=", tAutoMatchInfoParam.getTransDetailId())});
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
            }
            // acttradedate becomes the later of its stored value and the business date. A null
            // stored value takes the business date. For example, a stored date of the 20th and a
            // business date of the 18th keep the 20th.
            Date tradeDate = tAutoMatchInfoParam.getBizDate();
            String fieldName = "acttradedate";
            // The date is written only when the bill type defines acttradedate.
            if (tRecedBill.getDataEntityType().getProperties().stream().anyMatch(o -> fieldName.equals(o.getName()))) {
                Date actTradeDate = tRecedBill.getDate(fieldName);
                if (actTradeDate != null && actTradeDate.compareTo(tradeDate) > 0) {
                    tradeDate = actTradeDate;
                }
                tRecedBill.set(fieldName, tradeDate);
            }
        }
    }

    @Override
    public void cancel(List<AutoMatchInfoParam> tAutoMatchInfoParamList) {
    }
}
