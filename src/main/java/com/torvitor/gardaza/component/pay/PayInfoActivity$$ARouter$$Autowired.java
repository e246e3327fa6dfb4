/*
 * Fills PayInfoActivity's bundle field from the parcelable intent extra keyed by the page's route
 * path, after fetching a SerializationService through ARouter; an absent extra leaves bundle null.
 */
package com.torvitor.gardaza.component.pay;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if inject is handed any object that is not a
    // PayInfoActivity.
    PayInfoActivity substitute = (PayInfoActivity)target;

    // Field

    //bundle
    substitute.bundle = (Bundle) substitute.getIntent().getParcelableExtra("/gardaZa/payInfoActivity");
  }
}
