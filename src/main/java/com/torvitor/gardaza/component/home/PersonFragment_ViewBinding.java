package com.torvitor.gardaza.component.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.CommonBarLayout;

/**
 * Binds PersonFragment's views and its click handlers, as the other fragments' bindings do.
 */
public class PersonFragment_ViewBinding implements Unbinder {
  private PersonFragment target;
  private View viewuserlayout;
  private View viewuserpatientinfo;
  private View viewusermedicalhistory;
  private View viewuserprescription;
  private View viewuserproducts;
  private View viewmyStarLl;
  private View viewtaskLl;
  private View viewuserfollowup;
  private View viewuserpicture;
  private View viewaftersalerecord;
  private View viewuserselfscale;
  private View viewsettingLayout;
  private View viewuserdiseasediary;
  private View viewvideosdemo;
  private View viewuserscs;
  private View viewminemedcine;
  private View viewmyPresentLl;
  private View viewmedicalcard;
  private View viewcontrollog;
  private View viewallOrderCl;
  private View viewtopayorder;
  private View viewtobecheckedorder;
  private View viewongoingorder;
  private View viewfinishedorder;
  private View viewuserfeedback;
  private View viewreference;
  private View viewcontactus;
  private View viewuserprivatedoctor;
  private View viewmyinquiry;
  private View viewuserdoctorassistant;
  private View viewusercoupon;

  public PersonFragment_ViewBinding(final PersonFragment target, View source) {
    this.target = target;

    View view;
    target.userFace = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'userFace'", ImageView.class);
    target.userNickname = Utils.findRequiredViewAsType(source, R.id.user_nickname, "field 'userNickname'", TextView.class);
    target.weixinInfo = Utils.findRequiredViewAsType(source, R.id.weixin_info, "field 'weixinInfo'", TextView.class);
    target.personfiles = Utils.findRequiredViewAsType(source, R.id.person_files, "field 'personfiles'", TextView.class);
    target.fakeStatusBar = Utils.findRequiredViewAsType(source, R.id.fake_status_bar, "field 'fakeStatusBar'", View.class);
    target.view_user_products = Utils.findRequiredViewAsType(source, R.id.view_user_products, "field 'view_user_products'", View.class);
    view = Utils.findRequiredView(source, R.id.user_products, "field 'userProducts' and method 'clickButton'");
    target.userProducts = Utils.castView(view, R.id.user_products, "field 'userProducts'", CommonBarLayout.class);
    viewuserproducts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    target.viewDemo = Utils.findRequiredViewAsType(source, R.id.video_demo, "field 'viewDemo'", CommonBarLayout.class);
    target.viewDemoGap = Utils.findRequiredViewAsType(source, R.id.video_demo_gap, "field 'viewDemoGap'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_layout, "method 'clickButton'");
    viewuserlayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_patient_info, "method 'clickButton'");
    viewuserpatientinfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_medical_history, "method 'clickButton'");
    viewusermedicalhistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_prescription, "method 'clickButton'");
    viewuserprescription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.myStarLl, "method 'clickButton'");
    viewmyStarLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.taskLl, "method 'clickButton'");
    viewtaskLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_follow_up, "method 'clickButton'");
    viewuserfollowup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_picture, "method 'clickButton'");
    viewuserpicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.after_sale_record, "method 'clickButton'");
    viewaftersalerecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_self_scale, "method 'clickButton'");
    viewuserselfscale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingLayout, "method 'onSettingClick'");
    viewsettingLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_disease_diary, "method 'onSettingUserDiseaseDiary'");
    viewuserdiseasediary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingUserDiseaseDiary();
      }
    });
    view = Utils.findRequiredView(source, R.id.videos_demo, "method 'onVideosDemoClick'");
    viewvideosdemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideosDemoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_scs, "method 'onSCSPackageClick'");
    viewuserscs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSCSPackageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_medcine, "method 'onMedcionClick'");
    viewminemedcine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedcionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.myPresentLl, "method 'presentClick'");
    viewmyPresentLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.presentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.medical_card, "method 'onCardClick'");
    viewmedicalcard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.control_log, "method 'clickRemotectrlHistory'");
    viewcontrollog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemotectrlHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.allOrderCl, "method 'onAllOrderClick'");
    viewallOrderCl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllOrderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_pay_order, "method 'onAllOrderClick'");
    viewtopayorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllOrderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_be_checked_order, "method 'onAllOrderClick'");
    viewtobecheckedorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllOrderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ongoing_order, "method 'onAllOrderClick'");
    viewongoingorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllOrderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.finished_order, "method 'onAllOrderClick'");
    viewfinishedorder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllOrderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_feedback, "method 'clickFeedback'");
    viewuserfeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.reference, "method 'clickGuide'");
    viewreference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "method 'clickContact'");
    viewcontactus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_private_doctor, "method 'clickPrivateDoctor'");
    viewuserprivatedoctor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrivateDoctor();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_inquiry, "method 'clickHadInquiry'");
    viewmyinquiry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHadInquiry();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_doctor_assistant, "method 'clickDoctorAssistant'");
    viewuserdoctorassistant = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDoctorAssistant();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_coupon, "method 'clickCoupon'");
    viewusercoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCoupon();
      }
    });
  }

  @Override
  public void unbind() {
    PersonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFace = null;
    target.userNickname = null;
    target.weixinInfo = null;
    target.personfiles = null;
    target.fakeStatusBar = null;
    target.view_user_products = null;
    target.userProducts = null;
    target.viewDemo = null;
    target.viewDemoGap = null;

    viewuserlayout.setOnClickListener(null);
    viewuserlayout = null;
    viewuserpatientinfo.setOnClickListener(null);
    viewuserpatientinfo = null;
    viewusermedicalhistory.setOnClickListener(null);
    viewusermedicalhistory = null;
    viewuserprescription.setOnClickListener(null);
    viewuserprescription = null;
    viewuserproducts.setOnClickListener(null);
    viewuserproducts = null;
    viewmyStarLl.setOnClickListener(null);
    viewmyStarLl = null;
    viewtaskLl.setOnClickListener(null);
    viewtaskLl = null;
    viewuserfollowup.setOnClickListener(null);
    viewuserfollowup = null;
    viewuserpicture.setOnClickListener(null);
    viewuserpicture = null;
    viewaftersalerecord.setOnClickListener(null);
    viewaftersalerecord = null;
    viewuserselfscale.setOnClickListener(null);
    viewuserselfscale = null;
    viewsettingLayout.setOnClickListener(null);
    viewsettingLayout = null;
    viewuserdiseasediary.setOnClickListener(null);
    viewuserdiseasediary = null;
    viewvideosdemo.setOnClickListener(null);
    viewvideosdemo = null;
    viewuserscs.setOnClickListener(null);
    viewuserscs = null;
    viewminemedcine.setOnClickListener(null);
    viewminemedcine = null;
    viewmyPresentLl.setOnClickListener(null);
    viewmyPresentLl = null;
    viewmedicalcard.setOnClickListener(null);
    viewmedicalcard = null;
    viewcontrollog.setOnClickListener(null);
    viewcontrollog = null;
    viewallOrderCl.setOnClickListener(null);
    viewallOrderCl = null;
    viewtopayorder.setOnClickListener(null);
    viewtopayorder = null;
    viewtobecheckedorder.setOnClickListener(null);
    viewtobecheckedorder = null;
    viewongoingorder.setOnClickListener(null);
    viewongoingorder = null;
    viewfinishedorder.setOnClickListener(null);
    viewfinishedorder = null;
    viewuserfeedback.setOnClickListener(null);
    viewuserfeedback = null;
    viewreference.setOnClickListener(null);
    viewreference = null;
    viewcontactus.setOnClickListener(null);
    viewcontactus = null;
    viewuserprivatedoctor.setOnClickListener(null);
    viewuserprivatedoctor = null;
    viewmyinquiry.setOnClickListener(null);
    viewmyinquiry = null;
    viewuserdoctorassistant.setOnClickListener(null);
    viewuserdoctorassistant = null;
    viewusercoupon.setOnClickListener(null);
    viewusercoupon = null;
  }
}
