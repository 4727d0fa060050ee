/*
 * Stand-in for the host platform's entity type, read from metadata/<entity>.properties: "fields"
 * lists the header fields, each "entry.<name>" an entry's, and "table" names the entity whose
 * records this one views.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DynamicObjectType {

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private final String name;
    private final List<Property> properties = new ArrayList<>();
    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    private DynamicObjectType(String name, String fields) {
        this.name = name;
        for (String field : fields.split(",")) {
            properties.add(new Property(field.trim()));
        }
    }

    public static synchronized DynamicObjectType of(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            type = load(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    private static DynamicObjectType load(String entity) {
        Properties meta = new Properties();
        try (InputStream in = DynamicObjectType.class.getResourceAsStream("/metadata/" + entity + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            meta.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (meta.containsKey("table")) {
            return of(meta.getProperty("table"));
        }
        DynamicObjectType type = new DynamicObjectType(entity, meta.getProperty("fields"));
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith("entry.")) {
                String entryName = key.substring("entry.".length());
                type.properties.add(new Property(entryName));
                type.entryTypes.put(entryName, new DynamicObjectType(entryName, meta.getProperty(key)));
            }
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public Map<String, DynamicObjectType> getEntryTypes() {
        return entryTypes;
    }

    public boolean hasProperty(String propertyName) {
        return properties.stream().anyMatch(p -> p.getName().equals(propertyName));
    }

    public static class Property {
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
