// Stand-in for QuitNow's in-memory cache (com.fewlaps.quitnowcache:QNCache), which no registry
// here serves. Holds values in memory under string keys until they are removed.
package com.fewlaps.quitnowcache;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value cache shared by screens. Safe to use from background tasks and the main
 * thread at once.
 */
public class QNCache {

    private final Map<String, Object> entries = new HashMap<>();

    QNCache() {
    }

    public synchronized void set(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Returns the value stored under the key, or null when there is none.
     */
    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
