/*
 * Limits annotated int values to the twelve order status codes listed in the IntDef, so Android
 * lint flags other literals. The codes are distinct but not contiguous. Eleven of them are in the
 * 2xx range, and TO_COMMENT is 103.
 */
package com.torvitor.gardaza.component.inquiry.order;

import androidx.annotation.IntDef;

@IntDef({
  OrderStatus.CHECKED_CANCLE,
  OrderStatus.CHECKED_REFUSED,
  OrderStatus.TO_COMMENT,
  OrderStatus.TO_BE_CHECKED,
  OrderStatus.PAY_TIME_OUT,
  OrderStatus.PAID_CANCLE,
  OrderStatus.TO_BE_SERVICED,
  OrderStatus.TO_BE_PAID,
  OrderStatus.PROCESSING,
  OrderStatus.CANCELED,
  OrderStatus.COMPLETE,
  OrderStatus.NOT_SERVICE
})
public @interface OrderStatus { // 问诊状态
  int NOT_SERVICE = 218;
  int PAID_CANCLE = 202;
  int PAY_TIME_OUT = 203;
  int TO_COMMENT = 103;
  int TO_BE_CHECKED = 211;
  int TO_BE_SERVICED = 214;
  int TO_BE_PAID = 201;
  int CHECKED_CANCLE = 212;
  int CHECKED_REFUSED = 213;
  int CANCELED = 216;
  int COMPLETE = 217;
  int PROCESSING = 215;
}
