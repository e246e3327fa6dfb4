/*
 * Holds a payment status code and a payment type. The type is a plain int, and PayType lists the
 * int constants TYPE_WEIXIN and TYPE_ZHIFUBAO.
 */
package com.torvitor.gardaza.component.pay.data;

public class PayEvent {
    public @interface PayType { int TYPE_WEIXIN = 1; int TYPE_ZHIFUBAO = 2; }
    public int statusCode;
    public int type;
    public PayEvent(int statusCode, int type) {
        this.statusCode = statusCode;
        this.type = type;
    }
}
