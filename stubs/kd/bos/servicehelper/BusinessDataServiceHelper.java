/*
 * Stand-in for the host platform's data-loading helper, over the in-memory ORM store. The field
 * list is not applied: loads return whole copies of the records.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(DynamicObjectType.of(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return QueryServiceHelper.queryOne(entity, fields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null, Integer.MAX_VALUE);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.query(entity, filters, top).toArray(new DynamicObject[0]);
    }
}
