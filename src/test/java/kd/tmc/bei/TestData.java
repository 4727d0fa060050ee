/*
 * Test helpers: saving and reloading records in the ORM stand-in, and an MQ acker that records
 * which of its calls the consumer made.
 */
package kd.tmc.bei;

import java.lang.reflect.Proxy;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TestData {

    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    public static DynamicObject reload(DynamicObject object) {
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDataEntityType().getName(), "id");
    }

    public static MessageAcker acker(List<String> calls) {
        return (MessageAcker) Proxy.newProxyInstance(MessageAcker.class.getClassLoader(), new Class<?>[]{MessageAcker.class},
                (proxy, method, args) -> calls.add(method.getName()));
    }
}
