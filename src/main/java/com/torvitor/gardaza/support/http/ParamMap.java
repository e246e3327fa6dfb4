package com.torvitor.gardaza.support.http;

import java.util.HashMap;

/**
 * Request body map. addParam puts a value and returns the same map, so calls can be chained.
 */
public class ParamMap extends HashMap<String, Object> {

    public ParamMap addParam(String key, Object value) {
        put(key, value);
        return this;
    }
}
