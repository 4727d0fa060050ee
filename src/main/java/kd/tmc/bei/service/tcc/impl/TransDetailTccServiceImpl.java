/*
 * Locks and updates transaction details (bei_transdetail_cas) for automatic matching: claims and
 * frees them by version, marks them posted with a received-bill row per match, and undoes that.
 */
package kd.tmc.bei.service.tcc.impl;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.business.helper.AutoMatchServiceHelper;
import kd.tmc.bei.common.enums.ReceredTypeEnum;
import kd.tmc.bei.common.param.AutoMatchInfoParam;
import kd.tmc.bei.service.tcc.IAutoMatchTccService;
import kd.tmc.bei.service.tcc.TccLockEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Runs three TCC phases over bei_transdetail_cas. lockOrRelease on TRY or REVERSE_TRY stamps the
 * version onto each free detail of the matches; any other lock clears the version only where it
 * equals the given one, so a release needs the version its try used. update reads the whole match
 * list from the common parameter, marks each detail posted with the given way and adds a
 * recedbillentry row per match; cancel removes those rows and reverts a detail to not posted once
 * none are left. Every method loads its details through loadDetails by the matches' detail ids.
 */
public class TransDetailTccServiceImpl implements IAutoMatchTccService {

    private static final String ENTITY = "bei_transdetail_cas";

    /** A try claims all details or none: free ones, not posted for TRY, posted for REVERSE_TRY. */
    @Override
    public boolean lockOrRelease(TccLockEnum lock, List<AutoMatchInfoParam> tAutoMatchInfoParamList, String version) {
        DynamicObject[] details = loadDetails(tAutoMatchInfoParamList);
        if (TccLockEnum.TRY == lock || TccLockEnum.REVERSE_TRY == lock) {
            // TRY needs details not yet posted ("0"), and REVERSE_TRY needs posted ones ("1").
            String receredType = (TccLockEnum.TRY == lock ? ReceredTypeEnum.UNRECERED : ReceredTypeEnum.RECERED).getValue();
            for (DynamicObject detail : details) {
                // Returning here skips the save, so versions stamped earlier in the loop are not
                // stored.
                if (EmptyUtil.isNoEmpty(detail.getString("version")) || !receredType.equals(detail.getString("receredtype"))) {
                    return false;
                }
                detail.set("version", version);
            }
        } else {
            for (DynamicObject detail : details) {
                // A detail holding another version keeps it; all loaded details are saved even
                // when unchanged.
                if (Objects.equals(version, detail.getString("version"))) {
                    detail.set("version", null);
                }
            }
        }
        SaveServiceHelper.save(details);
        return true;
    }

    @Override
    public void update(DynamicObject tRecedBill, AutoMatchInfoParam tAutoMatchInfoParam, String receredway, CommonParam tComParam) {
        // The bill and single match passed in are not read; tComParam must carry
        // autoMatchInfoList.
        List<AutoMatchInfoParam> matches = AutoMatchServiceHelper.getAutoMatchInfoList(tComParam);
        DynamicObject[] details = loadDetails(matches);
        for (DynamicObject detail : details) {
            detail.set("receredtype", ReceredTypeEnum.RECERED.getValue());
            detail.set("receredway", receredway);
            detail.set("lastmodifytime", new Date());
            for (AutoMatchInfoParam match : matches) {
                // Each match naming this detail adds one row, so two matches to one detail add two
                // rows.
                if (match.getTransDetailId() == detail.getLong("id")) {
                    DynamicObject row = detail.getDynamicObjectCollection("recedbillentry").addNew();
                    row.set("recedbilltype", match.getRecedBillType());
                    row.set("recedbillid", match.getRecedBillId());
                    row.set("recedbillentryid", match.getRecedBillEntryId());
                }
            }
        }
        SaveServiceHelper.save(details);
    }

    @Override
    public void cancel(List<AutoMatchInfoParam> tAutoMatchInfoParamList) {
        DynamicObject[] details = loadDetails(tAutoMatchInfoParamList);
        for (DynamicObject detail : details) {
            List<DynamicObject> rows = detail.getDynamicObjectCollection("recedbillentry");
            for (AutoMatchInfoParam match : tAutoMatchInfoParamList) {
                // A row is removed only when the match names this detail and the bill type, bill
                // id and entry id all equal the row's.
                rows.removeIf(row -> match.getTransDetailId() == detail.getLong("id")
                        && Objects.equals(match.getRecedBillType(), row.getString("recedbilltype"))
                        && Objects.equals(match.getRecedBillId(), row.get("recedbillid"))
                        && Objects.equals(match.getRecedBillEntryId(), row.get("recedbillentryid")));
            }
            // A detail matched to two bills with one match cancelled keeps its other row and stays
            // posted.
            if (rows.isEmpty()) {
                detail.set("receredtype", ReceredTypeEnum.UNRECERED.getValue());
                detail.set("receredway", null);
            }
            detail.set("lastmodifytime", new Date());
        }
        SaveServiceHelper.save(details);
    }

    /**
     * The ids are collected into a set, so duplicate matches load a detail once.
     */
    private static DynamicObject[] loadDetails(List<AutoMatchInfoParam> matches) {
        return BusinessDataServiceHelper.load(ENTITY, "id,version,receredtype,receredway,lastmodifytime,recedbillentry", new QFilter[]{
                new QFilter("id", "in", matches.stream().map(AutoMatchInfoParam::getTransDetailId).collect(Collectors.toSet()))});
    }
}
