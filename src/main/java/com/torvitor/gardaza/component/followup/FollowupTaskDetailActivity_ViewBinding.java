/*
 * Connects each view field of FollowupTaskDetailActivity to its layout view by id, and routes taps
 * on the two card buttons to the activity's click methods through debounced listeners. The
 * constructor fills every field once, after the base binding has bound its own views. The unbind
 * method reverses this. It clears each field, detaches both listeners and then hands off to the
 * base class. Calling unbind a second time throws.
 */
package com.torvitor.gardaza.component.followup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FollowupTaskDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the activity from construction until unbind. Its being null is how a repeated unbind
   * call is detected.
   */
  private FollowupTaskDetailActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this button.
   */
  private View cardview2BtnView;

  /**
   * Kept only so that unbind can remove the click listener from this button.
   */
  private View cardview3BtnView;

  @UiThread
  public FollowupTaskDetailActivity_ViewBinding(FollowupTaskDetailActivity target) {
    // With no root given, the window's decor view is used, so lookups search the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowupTaskDetailActivity_ViewBinding(final FollowupTaskDetailActivity target,
      View source) {
    // The base binding runs first, so its fields are set before this class sets the subclass
    // fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the requested class.
    // The quoted text names the field in that error.
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.statusInfo = Utils.findRequiredViewAsType(source, R.id.status_info, "field 'statusInfo'", TextView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
    target.taskType = Utils.findRequiredViewAsType(source, R.id.task_type, "field 'taskType'", TextView.class);
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.userFace = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'userFace'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.doctorPosition = Utils.findRequiredViewAsType(source, R.id.doctor_position, "field 'doctorPosition'", TextView.class);
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.cardview1 = Utils.findRequiredViewAsType(source, R.id.cardview1, "field 'cardview1'", CardView.class);
    View view;
    // The view is looked up once and used twice: it is cast for the field and it gets the
    // listener. The description names both the field and the method so a failure points at either.
    view = Utils.findRequiredView(source, R.id.cardview2_btn, "field 'cardview2Btn' and method 'clickCardview2Btn'");
    target.cardview2Btn = Utils.castView(view, R.id.cardview2_btn, "field 'cardview2Btn'", ImageView.class);
    cardview2BtnView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so clickCardview2Btn
    // does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCardview2Btn();
      }
    });
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    target.taskProjectName = Utils.findRequiredViewAsType(source, R.id.task_project_name, "field 'taskProjectName'", TextView.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.label1, "field 'label1'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTime'", TextView.class);
    target.label2 = Utils.findRequiredViewAsType(source, R.id.label2, "field 'label2'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTime'", TextView.class);
    target.label3 = Utils.findRequiredViewAsType(source, R.id.label3, "field 'label3'", TextView.class);
    target.freqName = Utils.findRequiredViewAsType(source, R.id.freq_name, "field 'freqName'", TextView.class);
    target.cardview2Body = Utils.findRequiredViewAsType(source, R.id.cardview2_body, "field 'cardview2Body'", ConstraintLayout.class);
    target.cardview3Body = Utils.findRequiredViewAsType(source, R.id.cardview3_body, "field 'cardview3Body'", ConstraintLayout.class);
    target.cardview2 = Utils.findRequiredViewAsType(source, R.id.cardview2, "field 'cardview2'", CardView.class);
    // The same pattern as cardview2_btn: one lookup serves both the typed field and the click
    // handler.
    view = Utils.findRequiredView(source, R.id.cardview3_btn, "field 'cardview3Btn' and method 'clickCardview3Btn'");
    target.cardview3Btn = Utils.castView(view, R.id.cardview3_btn, "field 'cardview3Btn'", ImageView.class);
    cardview3BtnView = view;
    // The debounced listener forwards taps to clickCardview3Btn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCardview3Btn();
      }
    });
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
    target.noteText = Utils.findRequiredViewAsType(source, R.id.noteText, "field 'noteText'", TextView.class);
    target.cardview3 = Utils.findRequiredViewAsType(source, R.id.cardview3, "field 'cardview3'", CardView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FollowupTaskDetailActivity target = this.target;
    // Clearing target before the fields are nulled makes any later unbind call fail fast instead
    // of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.status = null;
    target.statusInfo = null;
    target.statusImage = null;
    target.taskType = null;
    target.line1 = null;
    target.userFace = null;
    target.userName = null;
    target.doctorPosition = null;
    target.hospitalName = null;
    target.cardview1 = null;
    target.cardview2Btn = null;
    target.line2 = null;
    target.taskProjectName = null;
    target.label1 = null;
    target.startTime = null;
    target.label2 = null;
    target.endTime = null;
    target.label3 = null;
    target.freqName = null;
    target.cardview2Body = null;
    target.cardview3Body = null;
    target.cardview2 = null;
    target.cardview3Btn = null;
    target.line3 = null;
    target.noteText = null;
    target.cardview3 = null;
    target.recyclerview = null;
    target.refreshLayout = null;

    // Listeners are detached so the views no longer point back to the activity through the
    // anonymous classes.
    cardview2BtnView.setOnClickListener(null);
    cardview2BtnView = null;
    cardview3BtnView.setOnClickListener(null);
    cardview3BtnView = null;

    // The base class is unbound last, after this class has released its own fields.
    super.unbind();
  }
}
