/*
 * Binds InquiryRemoteCancelReasonActivity to its layout: it looks up the four reason TextViews and
 * the note EditText, assigns them to the activity's fields, and routes each reason view's click to
 * the matching reasonClick method. The click views are kept so that unbind can detach their
 * listeners. unbind may run only once, and afterwards every bound field is null.
 */
package com.torvitor.gardaza.component.videoInquiry.order;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class InquiryRemoteCancelReasonActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InquiryRemoteCancelReasonActivity target;

  private View reason1ClickView;

  private View reason2ClickView;

  private View reason3ClickView;

  private View reason4ClickView;

  public InquiryRemoteCancelReasonActivity_ViewBinding(InquiryRemoteCancelReasonActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public InquiryRemoteCancelReasonActivity_ViewBinding(final InquiryRemoteCancelReasonActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the tree, and the description string names the
    // field and method in the message.
    view = Utils.findRequiredView(source, R.id.reason_1, "field 'reason1' and method 'reasonClick1'");
    target.reason1 = Utils.castView(view, R.id.reason_1, "field 'reason1'", TextView.class);
    reason1ClickView = view;
    // DebouncingOnClickListener drops a tap that arrives before the previous one has been handled,
    // so a quick double tap does not toggle a reason on and off.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reasonClick1();
      }
    });
    view = Utils.findRequiredView(source, R.id.reason_2, "field 'reason2' and method 'reasonClick2'");
    target.reason2 = Utils.castView(view, R.id.reason_2, "field 'reason2'", TextView.class);
    reason2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reasonClick2();
      }
    });
    view = Utils.findRequiredView(source, R.id.reason_3, "field 'reason3' and method 'reasonClick3'");
    target.reason3 = Utils.castView(view, R.id.reason_3, "field 'reason3'", TextView.class);
    reason3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reasonClick3();
      }
    });
    view = Utils.findRequiredView(source, R.id.reason_4, "field 'reason4' and method 'reasonClick4'");
    target.reason4 = Utils.castView(view, R.id.reason_4, "field 'reason4'", TextView.class);
    reason4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reasonClick4();
      }
    });
    // The note has no click handler, so only the typed lookup is needed.
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", EditText.class);
  }

  @Override
  public void unbind() {
    InquiryRemoteCancelReasonActivity target = this.target;
    // A second unbind throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reason1 = null;
    target.reason2 = null;
    target.reason3 = null;
    target.reason4 = null;
    target.note = null;

    // Listeners are removed so the views no longer reach the activity through the anonymous
    // listeners.
    reason1ClickView.setOnClickListener(null);
    reason1ClickView = null;
    reason2ClickView.setOnClickListener(null);
    reason2ClickView = null;
    reason3ClickView.setOnClickListener(null);
    reason3ClickView = null;
    reason4ClickView.setOnClickListener(null);
    reason4ClickView = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
