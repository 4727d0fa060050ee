/*
 * Stand-in for the host platform's ORM storage: the records of every entity, kept in memory by
 * id. A query hands out copies; only a save writes, and it gives new records and entry rows their
 * ids.
 */
package kd.bos.orm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> RECORDS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    private static Map<Object, DynamicObject> records(String entity) {
        return RECORDS.computeIfAbsent(DynamicObjectType.of(entity).getName(), k -> new LinkedHashMap<>());
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, int top) {
        return records(entity).values().stream()
                .filter(o -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(o)))
                .limit(top).map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            giveId(object);
            for (String entry : object.getDynamicObjectType().getEntryTypes().keySet()) {
                for (DynamicObject row : (DynamicObjectCollection) object.get(entry)) {
                    giveId(row);
                }
            }
            records(object.getDynamicObjectType().getName()).put(object.getPkValue(), object.copy());
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> gone = query(entity, filters, Integer.MAX_VALUE);
        gone.forEach(o -> records(entity).remove(o.getPkValue()));
        return gone.size();
    }

    private static void giveId(DynamicObject object) {
        Object id = object.getPkValue();
        if (id == null || ((Number) id).longValue() == 0) {
            object.set("id", IDS.incrementAndGet());
        }
    }
}
