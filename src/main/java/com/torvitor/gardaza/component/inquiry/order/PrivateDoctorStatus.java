/*
 * Limits annotated ints to eight status codes. Each code equals the OrderStatus constant of the
 * same name, so every valid value here is also a valid OrderStatus value.
 */
package com.torvitor.gardaza.component.inquiry.order;

import androidx.annotation.IntDef;

@IntDef({
  PrivateDoctorStatus.CHECKED_REFUSED,
  PrivateDoctorStatus.TO_COMMENT,
  PrivateDoctorStatus.TO_BE_CHECKED,
  PrivateDoctorStatus.PAY_TIME_OUT,
  PrivateDoctorStatus.TO_BE_PAID,
  PrivateDoctorStatus.CANCELED,
  PrivateDoctorStatus.COMPLETE,
  PrivateDoctorStatus.PROCESSING
})
public @interface PrivateDoctorStatus { // 私人医生状态定义
  int PAY_TIME_OUT = 203;
  int TO_COMMENT = 103;
  int TO_BE_PAID = 201;
  int TO_BE_CHECKED = 211;
  int CHECKED_REFUSED = 213;
  int PROCESSING = 215;
  int CANCELED = 216;
  int COMPLETE = 217;
}
