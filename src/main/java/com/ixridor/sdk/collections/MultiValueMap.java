/*
 * Wraps HashMap so that every key maps to an ArrayList of values. put appends instead of
 * replacing, while get, size and containsKey work on keys and their lists.
 */
package com.ixridor.sdk.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys each hold a collection of values: put adds to the key's collection and size
 * counts keys.
 */
public class MultiValueMap extends HashMap {

    public static MultiValueMap decorate(Map map) {
        MultiValueMap multiValueMap = new MultiValueMap();
        multiValueMap.putAll(map);
        return multiValueMap;
    }

    @Override
    public Object put(Object key, Object value) {
        Collection values = getCollection(key);
        if (values == null) {
            values = new ArrayList();
            super.put(key, values);
        }
        values.add(value);
        return value;
    }

    /**
     * Another MultiValueMap gives all its values; a plain map one value per key.
     */
    @Override
    public void putAll(Map map) {
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // For example, decorating a plain {a=1} gives {a=[1]}. putAll of a MultiValueMap
            // {a=[1,2]} appends 1 and 2 to a's list instead of nesting the list.
            if (map instanceof MultiValueMap) {
                for (Object value : (Collection) e.getValue()) put(e.getKey(), value);
            } else {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public Collection getCollection(Object key) {
        return (Collection) get(key);
    }
}
