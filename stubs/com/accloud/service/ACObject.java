// Stand-in for the AbleCloud SDK's ACObject (not served): a keyed bag of values exchanged with cloud services.
package com.accloud.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ACObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
