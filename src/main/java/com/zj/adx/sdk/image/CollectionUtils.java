/*
 * Static helpers that run a consumer over a map's entries or a collection's items, either directly
 * or over a snapshot, and that test collections and maps for null or empty. The constructor
 * throws, so the class is only used through its static methods.
 */
package com.zj.adx.sdk.image;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class CollectionUtils {
    public CollectionUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Iterates a LinkedHashMap copy in the source map's order, so the consumer may change the
     * source map while it runs; setValue on an entry changes only the copy. A null consumer does
     * nothing, and a null map fails in putAll.
     */
    public static <K, V> void forEachEntry(Map<K, V> map, Consumer<Map.Entry<K, V>> consumer) {
        if (null != consumer) {
            Map<K, V> tmpMap = new LinkedHashMap<K, V>();
            tmpMap.putAll(map);
            for (Map.Entry<K, V> entry : tmpMap.entrySet()) {
                consumer.accept(entry);
            }
        }
    }

    public static <T> void forEachItem(Collection<T> items, Consumer<T> consumer) {
        if (consumer != null) {
            for (T item : items) {
                consumer.accept(item);
            }
        }
    }

    public static <T> void forEachNonNull(Collection<T> items, Consumer<T> consumer) {
        if (consumer != null) {
            for (T item : items) {
                if (item != null)
                    consumer.accept(item);
            }
        }
    }

    /**
     * Unlike forEachItem, this snapshots the items into an ArrayList first, so the consumer may
     * add to or remove from the source collection.
     */
    public static <T> void forEachCopy(Collection<T> items, Consumer<T> consumer) {
        if (consumer != null) {
            Collection<T> listCopy = new ArrayList<T>();
            listCopy.addAll(items);
            for (T item : listCopy) {
                consumer.accept(item);
            }
        }
    }

    public static boolean isEmptyCollection(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public static boolean isEmptyMap(Map map) {
        return map == null || map.isEmpty();
    }

}
