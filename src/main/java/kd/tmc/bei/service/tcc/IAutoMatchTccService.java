/*
 * What the auto-match TCC phases ask of a bill type: lock or release its rows under a version,
 * write a match onto it, and undo matches.
 */
package kd.tmc.bei.service.tcc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.tmc.bei.common.param.AutoMatchInfoParam;

public interface IAutoMatchTccService {

    boolean lockOrRelease(TccLockEnum lock, List<AutoMatchInfoParam> tAutoMatchInfoParamList, String version);

    void update(DynamicObject tRecedBill, AutoMatchInfoParam tAutoMatchInfoParam, String receredway, CommonParam tComParam);

    void cancel(List<AutoMatchInfoParam> tAutoMatchInfoParamList);
}
