/*
 * Stand-in for the shared treasury library's data helper, handed on to the ORM stand-in.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return BusinessDataServiceHelper.loadSingle(pk, entity, fields);
    }
}
