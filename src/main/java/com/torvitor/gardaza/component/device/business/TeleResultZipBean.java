/*
 * Pairs a byte array with a string. The constructor stores both references as given.
 */
package com.torvitor.gardaza.component.device.business;

public class TeleResultZipBean {

    public byte[] param;

    public String jsonParser;

    public TeleResultZipBean(byte[] param, String jsonParser) {
        super();
        this.param = param;
        this.jsonParser = jsonParser;
    }
}
