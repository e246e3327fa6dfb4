/*
 * Connects AccountSettingActivity's annotated fields to views in the given root and routes each
 * clickable view to its handler method. The constructor looks up each view by id, casts it to the
 * field type and stores it on the activity. For the clickable views it also keeps its own
 * reference and attaches a click listener. unbind reverses this by clearing the activity's fields,
 * removing the listeners and dropping its own references, and it may run only once.
 */
package com.torvitor.gardaza.component.person.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonEditBarNewLayout;

public class AccountSettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind; a second unbind finds null and throws.
   */
  private AccountSettingActivity target;

  /**
   * Kept apart from the activity's fields so that unbind can still remove the listeners after
   * those fields are cleared.
   */
  private View imageLayout;

  private View username;

  private View telephone;

  private View address_info;

  private View weixin_info;

  private View mRemoveNumber;

  public AccountSettingActivity_ViewBinding(AccountSettingActivity target) {
    // Uses the window's decor view as the root, so lookups cover the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  public AccountSettingActivity_ViewBinding(final AccountSettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup fails when the id is missing from the layout; the quoted text names the
    // field and method in that error.
    target.userFace = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'userFace'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.image_layout, "field 'imageLayout' and method 'clickImage'");
    target.imageLayout = Utils.castView(view, R.id.image_layout, "field 'imageLayout'", LinearLayout.class);
    imageLayout = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap opens the picker menu
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "field 'usernameLayout' and method 'clickUsername'");
    target.usernameLayout = Utils.castView(view, R.id.username, "field 'usernameLayout'", CommonEditBarNewLayout.class);
    username = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUsername();
      }
    });
    view = Utils.findRequiredView(source, R.id.telephone, "field 'telephoneLayout' and method 'clickTelephone'");
    target.telephoneLayout = Utils.castView(view, R.id.telephone, "field 'telephoneLayout'", CommonEditBarNewLayout.class);
    telephone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTelephone();
      }
    });
    // qrcodeInfo is only bound to its view; no click handler is attached to it here.
    target.qrcodeInfo = Utils.findRequiredViewAsType(source, R.id.qrcode_info, "field 'qrcodeInfo'", CommonEditBarNewLayout.class);
    view = Utils.findRequiredView(source, R.id.address_info, "field 'addressInfo' and method 'clickAddressInfo'");
    target.addressInfo = Utils.castView(view, R.id.address_info, "field 'addressInfo'", CommonEditBarNewLayout.class);
    address_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddressInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_info, "field 'weixinInfo' and method 'clickWeixinInfo'");
    target.weixinInfo = Utils.castView(view, R.id.weixin_info, "field 'weixinInfo'", CommonEditBarNewLayout.class);
    weixin_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWeixinInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.mRemoveNumber, "field 'mRemoveNumber' and method 'clickRemove'");
    target.mRemoveNumber = Utils.castView(view, R.id.mRemoveNumber, "field 'mRemoveNumber'", TextView.class);
    mRemoveNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemove();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSettingActivity target = this.target;
    // Guards against a second unbind, because target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFace = null;
    target.imageLayout = null;
    target.usernameLayout = null;
    target.telephoneLayout = null;
    target.qrcodeInfo = null;
    target.addressInfo = null;
    target.weixinInfo = null;
    target.mRemoveNumber = null;

    // Removing the listeners stops their anonymous classes, which hold the activity, from
    // outliving it through the views.
    imageLayout.setOnClickListener(null);
    imageLayout = null;
    username.setOnClickListener(null);
    username = null;
    telephone.setOnClickListener(null);
    telephone = null;
    address_info.setOnClickListener(null);
    address_info = null;
    weixin_info.setOnClickListener(null);
    weixin_info = null;
    mRemoveNumber.setOnClickListener(null);
    mRemoveNumber = null;

    // The base class unbinds its own views after this class has finished.
    super.unbind();
  }
}
