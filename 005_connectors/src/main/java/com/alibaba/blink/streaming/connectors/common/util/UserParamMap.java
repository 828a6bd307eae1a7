/*
 * Holds string parameters in a mutable hash map, with a chainable add, lookups that can fall back
 * to a default, and conversion to TableProperties by passing the entries to putProperties.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import org.apache.flink.table.util.TableProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * User-defined parameter map, convertible to table properties.
 */
@Deprecated
public class UserParamMap implements Serializable {
    Map<String, String> map = new HashMap<>();

    public UserParamMap() {
    }

    public UserParamMap(Map<String, String> map) {
        // Copies the given map, so later changes to the caller's map do not appear here; a null
        // map throws NullPointerException.
        this.map = new HashMap<>(map);
    }

    public UserParamMap add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public String get(String key) {
        return map.get(key);
    }

    public String get(String key, String defaultVal) {
        String val = map.get(key);
        // A key stored with a null value also yields the default.
        return (null == val) ? defaultVal : val;
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    /**
     * Returns the live backing map, so changes made through it or through keySet alter this
     * object.
     */
    public Map<String, String> map() {
        return map;
    }

    public TableProperties toTableProperties() {
        TableProperties properties = new TableProperties();
        properties.putProperties(map);
        return properties;
    }
}
