package com.obvato.dto.plistparser.domain;

import java.util.Map;
import java.util.TreeMap;

/**
 * A plist &lt;dict&gt;: each &lt;key&gt; with the value that follows it.
 */
public class PDict extends PListObject {

    /**
     * Sorted map: keys iterate alphabetically, not in document order, and a repeated key keeps its
     * last value.
     */
    private Map<String, PListObject> configMap = new TreeMap<String, PListObject>();

    public void put(String key, PListObject value) {
        configMap.put(key, value);
    }

    /**
     * The live map, so changes to it change this dict.
     */
    public Map<String, PListObject> getConfigMap() {
        return configMap;
    }

    /**
     * The array stored under key, or null when the key is absent or holds no array.
     */
    public PArray getConfigurationArray(String key) {
        PListObject value = configMap.get(key);
        return value instanceof PArray ? (PArray) value : null;
    }
}
