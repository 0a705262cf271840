/*
 * Stand-in for OkGo's HttpHeaders (not served): an ordered, thread-safe map of header names to values.
 */
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpHeaders {

    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public synchronized void put(HttpHeaders other) {
        if (other != null) {
            headers.putAll(other.headers);
        }
    }

    public synchronized String get(String key) {
        return headers.get(key);
    }

    public synchronized String remove(String key) {
        return headers.remove(key);
    }

    public synchronized List<Map.Entry<String, String>> entries() {
        return new ArrayList<>(headers.entrySet());
    }
}
