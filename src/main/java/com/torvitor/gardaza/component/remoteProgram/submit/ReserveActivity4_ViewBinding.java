/*
 * Binds the ReserveActivity4 screen's views to the activity's fields and routes taps on the submit
 * view to clickSubmit, then releases everything in unbind. All lookups go through the root passed
 * to the two-argument constructor, or through the window's decor view when only the activity is
 * given, and the superclass binds its own views first. The submit view never reaches the activity;
 * it is held only in a private field because only its listener needs undoing. unbind clears the
 * activity's fields, detaches that listener, then lets the superclass clean up, and it throws if
 * called a second time.
 */
package com.torvitor.gardaza.component.remoteProgram.submit;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class ReserveActivity4_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, which nulls it to mark the bindings as cleared.
   */
  private ReserveActivity4 target;

  /**
   * The only reference to the submit view, kept so unbind can remove its click listener.
   */
  private View view2131299017;

  public ReserveActivity4_ViewBinding(ReserveActivity4 target) {
    // The decor view is the window's root, so every id in the activity's content can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public ReserveActivity4_ViewBinding(final ReserveActivity4 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the requested class, so a
    // layout edit that removes or retypes one of these ids fails here, while binding, rather than
    // later in the activity.
    target.doctorIcon = Utils.findRequiredViewAsType(source, R.id.doctor_icon, "field 'doctorIcon'", ImageView.class);
    target.remote = Utils.findRequiredViewAsType(source, R.id.remote, "field 'remote'", TextView.class);
    target.remoteTime = Utils.findRequiredViewAsType(source, R.id.remote_time, "field 'remoteTime'", TextView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceText'", TextView.class);
    target.mInquiryPriceTv = Utils.findRequiredViewAsType(source, R.id.mInquiryPriceTv, "field 'mInquiryPriceTv'", TextView.class);
    target.textWord = Utils.findRequiredViewAsType(source, R.id.text_word, "field 'textWord'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", LinearLayout.class);
    // Looked up without a class check, so any kind of view is accepted for this id.
    target.useCard = Utils.findRequiredView(source, R.id.use_card, "field 'useCard'");
    target.mAssistantImg = Utils.findRequiredViewAsType(source, R.id.mAssistantImg, "field 'mAssistantImg'", ImageView.class);
    target.mAssistantNameTv = Utils.findRequiredViewAsType(source, R.id.mAssistantNameTv, "field 'mAssistantNameTv'", TextView.class);
    target.mPatientTelTv = Utils.findRequiredViewAsType(source, R.id.mPatientTelTv, "field 'mPatientTelTv'", EditText.class);
    target.mTimeImg1 = Utils.findRequiredViewAsType(source, R.id.mTimeImg1, "field 'mTimeImg1'", ImageView.class);
    target.mTimeTv1 = Utils.findRequiredViewAsType(source, R.id.mTimeTv1, "field 'mTimeTv1'", TextView.class);
    // The four choices are bound as ConstraintLayout containers, so a layout that used another
    // view class for these ids would fail the type check.
    target.radioButton1 = Utils.findRequiredViewAsType(source, R.id.radioButton1, "field 'radioButton1'", ConstraintLayout.class);
    target.mTimeImg2 = Utils.findRequiredViewAsType(source, R.id.mTimeImg2, "field 'mTimeImg2'", ImageView.class);
    target.mTimeTv2 = Utils.findRequiredViewAsType(source, R.id.mTimeTv2, "field 'mTimeTv2'", TextView.class);
    target.radioButton2 = Utils.findRequiredViewAsType(source, R.id.radioButton2, "field 'radioButton2'", ConstraintLayout.class);
    target.mTimeImg3 = Utils.findRequiredViewAsType(source, R.id.mTimeImg3, "field 'mTimeImg3'", ImageView.class);
    target.mTimeTv3 = Utils.findRequiredViewAsType(source, R.id.mTimeTv3, "field 'mTimeTv3'", TextView.class);
    target.radioButton3 = Utils.findRequiredViewAsType(source, R.id.radioButton3, "field 'radioButton3'", ConstraintLayout.class);
    target.mTimeImg4 = Utils.findRequiredViewAsType(source, R.id.mTimeImg4, "field 'mTimeImg4'", ImageView.class);
    target.mTimeTv4 = Utils.findRequiredViewAsType(source, R.id.mTimeTv4, "field 'mTimeTv4'", TextView.class);
    target.mSeeInquiryTv = Utils.findRequiredViewAsType(source, R.id.mSeeInquiryTv, "field 'mSeeInquiryTv'", TextView.class);
    target.radioButton4 = Utils.findRequiredViewAsType(source, R.id.radioButton4, "field 'radioButton4'", ConstraintLayout.class);
    target.mAssistantSl = Utils.findRequiredViewAsType(source, R.id.mAssistantSl, "field 'mAssistantSl'", ConstraintLayout.class);
    // The message names only the method because no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.submit, "method 'clickSubmit'");
    view2131299017 = view;
    // Further clicks arriving before the debouncing listener re-enables itself are dropped, so a
    // quick double tap calls clickSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    ReserveActivity4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any second unbind hits the exception above instead of nulling the fields
    // again.
    this.target = null;

    target.doctorIcon = null;
    target.remote = null;
    target.remoteTime = null;
    target.doctorName = null;
    target.position = null;
    target.hospitalName = null;
    target.priceText = null;
    target.mInquiryPriceTv = null;
    target.textWord = null;
    target.background = null;
    target.useCard = null;
    target.mAssistantImg = null;
    target.mAssistantNameTv = null;
    target.mPatientTelTv = null;
    target.mTimeImg1 = null;
    target.mTimeTv1 = null;
    target.radioButton1 = null;
    target.mTimeImg2 = null;
    target.mTimeTv2 = null;
    target.radioButton2 = null;
    target.mTimeImg3 = null;
    target.mTimeTv3 = null;
    target.radioButton3 = null;
    target.mTimeImg4 = null;
    target.mTimeTv4 = null;
    target.mSeeInquiryTv = null;
    target.radioButton4 = null;
    target.mAssistantSl = null;

    // The anonymous listener holds the activity through target, so detaching it lets the view stop
    // referencing the activity.
    view2131299017.setOnClickListener(null);
    view2131299017 = null;

    // The superclass is released last, after this class's own fields and listener.
    super.unbind();
  }
}
