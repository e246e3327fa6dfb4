package com.torvitor.base_net.network;

import java.util.HashMap;

/**
 * Request parameters, filled in a chain: new ParamMap().addParam("a", 1).addParam("b", 2).
 */
public class ParamMap extends HashMap<String, Object> {
    public ParamMap addParam(String key, Object value) {
        put(key, value);
        return this;
    }
}
