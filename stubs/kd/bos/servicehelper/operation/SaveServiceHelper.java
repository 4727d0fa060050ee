/*
 * Stand-in for the host platform's save helper, over the in-memory ORM store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] objects) {
        MemoryStore.save(objects);
        return objects;
    }
}
