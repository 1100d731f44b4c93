package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform's data record: an entity name and a field map; an absent field reads null. */
public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Accepts any key here, whereas the platform's record throws for fields its type lacks.
     */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }
}
