package com.torvitor.gardaza.support.http;

import com.torvitor.gardaza.utils.UserUtils;

import java.util.Map;

/**
 * Builds the request header map for the header-map API methods.
 */
public class HeaderUtils {

    public static Map<String, String> buildHeader() {
        return UserUtils.getHeader();
    }
}
