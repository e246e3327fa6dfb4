/*
 * Holds a relative API path, a numeric source code and the HTTP success status as constants.
 */
package com.torvitor.brasavel.config;

public interface HttpConstants {
    String REMOTECTRL_SERVER_URL = "/api/PinsTele/APIs";
    int CODE_SOURCE_ANDROID = 3;
    int SUCCESS = 200;
}
