package com.torvitor.pinscomponentremoteprogram.network.data;

/**
 * Pairs a byte array with a JSON string; the constructor keeps both references as given, without
 * copying.
 */
public class TeleResultZipBean {
    /**
     * 参数模型压缩列表
     */
    public byte[] param;
    /**
     * 遥测结果json字符串（与方案对应）
     */
    public String jsonParser;

    public TeleResultZipBean(byte[] param, String jsonParser) {
        this.param = param;
        this.jsonParser = jsonParser;
    }
}
