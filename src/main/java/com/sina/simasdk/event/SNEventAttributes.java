/*
 * Stores an event's custom attributes in a HashMap. The package-private put methods accept only
 * String or Number values and skip any pair whose key or value is null. The map converts to JSON
 * for output.
 */
package com.sina.simasdk.event;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SNEventAttributes {
    final Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * paramName is ignored; the result depends only on whether object is null.
     */
    public boolean isNull(Object object, String paramName) {
        return object == null;
    }

    void put(String key, String value) {
        if (!isNull(key, "key")
                && !isNull(value, "value")) {
            putAttribute(key, value);
        }
    }

    void put(String key, Number value) {
        if (!isNull(key, "key")
                && !isNull(value, "value")) {
            putAttribute(key, value);
        }
    }

    void putAttribute(String key, Object value) {
        // A repeated key overwrites the earlier value.
        attributes.put(key, value);
    }

    @Override
    public String toString() {
        return new JSONObject(attributes).toString();
    }

    public JSONObject toJson() {
        return new JSONObject(attributes);
    }
}
