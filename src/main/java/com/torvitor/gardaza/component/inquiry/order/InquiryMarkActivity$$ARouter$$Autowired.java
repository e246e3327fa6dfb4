/*
 * Fills InquiryMarkActivity.bundle from the parcelable extra that the launching intent stores
 * under the route key, when ARouter injects the activity.
 */
package com.torvitor.gardaza.component.inquiry.order;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InquiryMarkActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InquiryMarkActivity substitute = (InquiryMarkActivity)target;
    // Leaves bundle null when the intent has no such extra, as with intents built by
    // InquiryMarkActivity.startActivity.
    substitute.bundle = substitute.getIntent().getParcelableExtra("/gardaZa/inquiryMarkActivity");
  }
}
