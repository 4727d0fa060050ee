/*
 * Stand-in for the shared treasury library's operation helper, handed on to the ORM stand-in; it
 * runs the save operation, the one this module asks for.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcOperateServiceHelper {

    public static void execOperate(String operateKey, String entity, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operateKey)) {
            throw new UnsupportedOperationException(operateKey);
        }
        SaveServiceHelper.save(objects);
    }
}
