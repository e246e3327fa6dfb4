package com.torvitor.gardaza.component.pay.data;

/**
 * The prepay order the server made for a WeChat payment, signed by the server; PayInfoActivity
 * hands these values to WeChat unchanged.
 */
public class WeiXinPayInfo {
    private String partnerId;
    private String prepay_id;
    private String nonceStr;
    private long timestamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
