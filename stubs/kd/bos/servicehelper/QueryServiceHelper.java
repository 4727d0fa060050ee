/*
 * Stand-in for the host platform's query helper, over the in-memory ORM store.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = MemoryStore.query(entity, filters, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
