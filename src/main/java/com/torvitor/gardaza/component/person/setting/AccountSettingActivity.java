/*
 * Shows and edits the signed-in user's profile: name, avatar, masked login phone, the bound state
 * from unionid, and the postal address. The profile is read from the UserUtils cache in build and
 * can also arrive later as a PatientDetail event handled by showUserInfo. Picking an avatar runs
 * in this order: a permission check, then the menu, then the camera or gallery, then
 * onActivityResult, then startPhotoZoom, then the crop result, then setPicToView. setPicToView
 * uploads the file and saves the new URL on the server. Name and address changes update the server
 * first and then write back into the UserUtils cache.
 */
package com.torvitor.gardaza.component.person.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.nim.uikit.common.media.picker.activity.CropImageActivity;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.imageselector.utils.ImageSelector;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.person.address.AddressListActivity;
import com.torvitor.gardaza.component.person.business.AddressBean;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FileUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.SysUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonEditBarNewLayout;
import com.torvitor.gardaza.view.MenuWindow;
import com.torvitor.gardaza.view.dialog.InputDialog;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountSettingActivity extends BaseActivity {
    MenuWindow menuWindow;
    @BindView(R.id.user_face)
    ImageView userFace;
    @BindView(R.id.image_layout)
    LinearLayout imageLayout;
    @BindView(R.id.username)
    CommonEditBarNewLayout usernameLayout;
    @BindView(R.id.telephone)
    CommonEditBarNewLayout telephoneLayout;
    @BindView(R.id.qrcode_info)
    CommonEditBarNewLayout qrcodeInfo;
    @BindView(R.id.address_info)
    CommonEditBarNewLayout addressInfo;
    @BindView(R.id.weixin_info)
    CommonEditBarNewLayout weixinInfo;
    @BindView(R.id.mRemoveNumber)
    TextView mRemoveNumber;

    /**
     * Read from the intent in build; true shows the removal entry and the longer title, and a
     * missing extra counts as false.
     */
    Boolean fromSetting;
    /**
     * The request codes that onActivityResult switches on to continue the avatar or address flow
     * after the started screen returns.
     */
    public static final int CODE_CAMERA = 1;
    public static final int CODE_CHOOSE_FILE = 2;
    public static final int CODE_CORP_PIC = 3;
    public static final int CODE_CHOOSE_ADDRESS = 4;
    InputDialog dialog;
    /**
     * Re-read from UserUtils before each save, so a single field is changed on the latest cached
     * profile rather than on a stale copy.
     */
    PatientDetail patientDetail;
    /**
     * Written on the worker thread by the upload, then read by the setDetail request and its
     * consumer that follow it.
     */
    String faceUrl;

    @Override
    protected void build() {
        fromSetting = getIntent().getBooleanExtra("fromSetting",false);
        if (fromSetting) {
            setTitle("账号与个人资料");
            mRemoveNumber.setVisibility(View.VISIBLE);
        } else {
            setTitle("个人资料");
            mRemoveNumber.setVisibility(View.GONE);
        }
        // Registering here means any PatientDetail posted on the default bus refreshes the rows
        // through showUserInfo.
        EventBus.getDefault().register(this);
        patientDetail = UserUtils.getUserDetail();
        showUserInfo(patientDetail);
        qrcodeInfo.setRightArrow(R.mipmap.ic_user_qrcode);
        menuWindow = new MenuWindow(context);

        menuWindow.addButton("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fixed temp.png in the cache folder; deleting it first
                // means that the exists() check in onActivityResult only finds a fresh capture.
                File file = new File(new File(FileUtils.getSdcardPath("/PINS/PinsLife2/cache/")), "temp.png");
                file.delete();
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUtils.getFileUri(context, file));
                startActivityForResult(openCameraIntent, CODE_CAMERA);
            }

        });
        menuWindow.addButton("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                // Single image, no camera tile; the chosen paths come back in onActivityResult
                // under "select_result" with CODE_CHOOSE_FILE.
                ImageSelector.builder().
                        useCamera(false).
                        setMediaType(1).
                        setSingle(true).
                        start(context, CODE_CHOOSE_FILE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_account_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than in build, so a login name changed in the telephone
        // screens shows once the user returns.
        telephoneLayout.getMChooseTv().setText(FormatUtils.setStar(SpTools.getString("KEY_LOGIN_NAME"), 3, 3));
    }

    @Subscribe
    public void showUserInfo(PatientDetail detail) {
        if (StringUtils.isNotBlank(detail.user_name)) {
            usernameLayout.getMChooseTv().setText(detail.user_name);
        }
        if (StringUtils.isNotBlank(detail.user_face_url)) {
            ImageUtils.displayRound(userFace, detail.user_face_url, R.mipmap.icon_default_patient);
        }

        if (StringUtils.isEmpty(detail.unionid)) {
            weixinInfo.getMChooseTv().setText("");
        } else {
            weixinInfo.getMChooseTv().setText("已绑定");
        }

        if (detail.post_address_id==0||detail.post_address ==null) {
            addressInfo.getMChooseTv().setText("未填写");
        } else {
            addressInfo.getMChooseTv().setText("");
        }
    }

    @OnClick(R.id.image_layout)
    protected void clickImage() {
        PermissionUtils permissionUtils = new PermissionUtils();
        // The menu opens only when the permissions are granted; returning null just satisfies the
        // listener's return type.
        permissionUtils.setListener(granted -> {
            if (granted) menuWindow.show(contentParentView);
            return null;
        });
        permissionUtils.checkPermission(this, permissionUtils.CAMERA_STORAGE);

    }

    @OnClick(R.id.username)
    protected void clickUsername() {
        // Returning false keeps the dialog open on blank input. Returning true after sending the
        // request still leaves the dialog open, because only a successful response dismisses it.
        dialog = InputDialog.showDialog(context, "用户名", new InputDialog.OnOkListener() {
            @Override
            public boolean callback(String data) {
                if (StringUtils.isBlank(data)) {
                    showToast("昵称不能为空");
                    return false;
                }
                sendRequset(new Function<String, ObservableSource<HttpResponse<Object>>>() {
                    @Override
                    public ObservableSource<HttpResponse<Object>> apply(String s) throws Exception {

                        ApiService apiService = RetrofitTools.createApi(ApiService.class);
                        ParamMap paramMap = newParam()
                                .addParam("nickname", data)
                                .addParam("user_id", userId);

                        return apiService.setDetail(header(), paramMap);
                    }
                }, new ResponseConsumer<Object>(context) {
                    @Override
                    protected void consume(HttpResponse<Object> response) {
                        if (response.success) {
                            // The cache is re-read, only the name is changed, and the profile is
                            // written back, so fields saved by other screens are kept.
                            patientDetail = UserUtils.getUserDetail();
                            patientDetail.user_name = data;
                            UserUtils.putUserDetail(patientDetail);
                            dialog.dismiss();
                        } else {
                            showToast(R.string.network_error);
                        }
                    }
                });
                return true;
            }
        });
        // Input is capped at 10 characters and starts with the name now shown in the row.
        dialog.setMaxLength(10);
        dialog.setDefaultText(usernameLayout.getMChooseTv().getText());
    }

    @OnClick(R.id.telephone)
    protected void clickTelephone() {
        ComponentUtils.openActivityOnLogin(context, AccountTelephoneSet1Activity.class);
    }

    @OnClick(R.id.address_info)
    protected void clickAddressInfo() {
        Intent intent = new Intent(context, AddressListActivity.class);
        startActivityForResult(intent, CODE_CHOOSE_ADDRESS);
    }

    @OnClick(R.id.weixin_info)
    protected void clickWeixinInfo() {
        ComponentUtils.openActivityOnLogin(context, BindWeixinActivity.class);
    }

    @OnClick(R.id.mRemoveNumber)
    protected void clickRemove() {
        ComponentUtils.openActivityOnLogin(context, LogoutAccountNumberActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case below and go straight to super.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case CODE_CAMERA:
                //照相
                File tempFile = new File(new File(FileUtils.getSdcardPath("/PINS/PinsLife2/cache/")), "temp.png");
                if (tempFile.exists()) {
                    startPhotoZoom(tempFile);
                }
                break;
            case CODE_CHOOSE_FILE:
                if (data == null) {
                    return;
                }
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && !mSelectPath.isEmpty()) {
                    String picturePath = mSelectPath.get(0);
                    try {
                        File file = null;
                        // A path beginning with "/storage" is used as a file directly; anything
                        // else is parsed as a Uri and resolved through SysUtils.uriToFile. An
                        // exception or a null file means no crop is started.
                        if (picturePath.startsWith("/storage")) {
                            file = new File(picturePath);
                        } else {
                            Uri uri = Uri.parse(picturePath);
                            file = SysUtils.uriToFile(context, uri);
                        }

                        if (file != null) {
                            startPhotoZoom(file);
                        }

                    } catch (Exception e) {
                        // a picture that cannot be resolved is ignored
                    }
                }
                break;
            case CODE_CORP_PIC:
                // The crop wrote its output over temp.png (see startPhotoZoom), and setPicToView
                // uploads that same file.
                setPicToView();
                break;
            case CODE_CHOOSE_ADDRESS:
                // The chosen address comes back as a Serializable under "com.gardaza.P_ADDRESS".
                // With no address nothing changes.
                AddressBean addressBean = (AddressBean) data.getSerializableExtra("com.gardaza.P_ADDRESS");
                // The fields are changed only on this local copy. It is put into the cache only in
                // onSuccess, so a failed call leaves the cached address as it was.
                PatientDetail detail = UserUtils.getUserDetail();
                if (addressBean!=null) {
                    detail.post_address_id =addressBean.getId();
                    detail.post_name =addressBean.getName();
                    detail.post_telephone =addressBean.getTelephone();
                    detail.post_province =addressBean.getProvince();
                    detail.post_city =addressBean.getCity();
                    detail.post_area =addressBean.getArea();
                    detail.post_address =addressBean.getAddress();
                    // Sends the chosen address id for this patient with isDefault 1.
                    ParamMap paramMap = newParam()
                            .addParam("patient_id", userId)
                            .addParam("address_id", addressBean.getId())
                            .addParam("isDefault", 1);
                    ant.run(apiService.modifyAddress(paramMap), new Callback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            UserUtils.putUserDetail(detail);
                        }
                    });
                }

                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 照片裁切
     */
    public void startPhotoZoom(File picFile) {
        // The crop output overwrites the same temp.png the camera used, whether the source came
        // from the camera or the gallery. The 128 by 128 result comes back as CODE_CORP_PIC.
        File cropedFile = new File(new File(FileUtils.getSdcardPath("/PINS/PinsLife2/cache/")), "temp.png");

        int width = 128;
        int height = 128;

        CropImageActivity.startForFile(context,
                picFile.getAbsolutePath(),
                width,
                height,
                cropedFile.getAbsolutePath(),
                CODE_CORP_PIC);
    }


    /**
     * Runs on a new thread so the upload call does not block the UI. An empty URL from uploadFile
     * shows the failure dialog on the UI thread and stops there. Otherwise setDetail sends the
     * URL, and only a successful response stores it in the cached profile.
     */
    private void setPicToView() {
        ThreadUtils.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(new File(FileUtils.getSdcardPath("/PINS/PinsLife2/cache/")), "temp.png");
                String[] splitFolder = {String.valueOf(3)};
                String[] splitSuffix = new String[0];
                // The name is unique per upload; for example, userId 42 at millis 1234567890 gives
                // "42_1234567890.png".
                String faceName = userId + "_" + System.currentTimeMillis() + ".png";
                faceUrl = PinsOssManager.Companion.getInstance().
                        uploadFile(tempFile.getPath(),
                                OSSBucketFolder.PRFace,
                                splitFolder,
                                splitSuffix,
                                faceName,
                                "");
                if (faceUrl.isEmpty()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.showDialog(context, "上传失败,请重新上传");
                        }
                    });

                    return;
                }

                sendRequset(new Function<String, ObservableSource<HttpResponse<Object>>>() {
                    @Override
                    public ObservableSource<HttpResponse<Object>> apply(String s) throws Exception {
                        ApiService apiService = RetrofitTools.createApi(ApiService.class);
                        ParamMap paramMap = newParam()
                                .addParam("face_url", faceUrl)
                                .addParam("user_id", userId);
                        return apiService.setDetail(header(), paramMap);
                    }
                }, new ResponseConsumer<Object>(context) {
                    @Override
                    protected void consume(HttpResponse<Object> response) {
                        if (response.success) {
                            patientDetail = UserUtils.getUserDetail();
                            patientDetail.user_face_url = faceUrl;
                            UserUtils.putUserDetail(patientDetail);
                        }
                    }
                });
            }
        });

    }

    /**
     * Launches the screen with the fromSetting extra; passing true selects the settings title and
     * shows the removal entry.
     */
    static public void startActivity(Context context, boolean from) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        intent.putExtra("fromSetting", from);
        context.startActivity(intent);
    }

}
