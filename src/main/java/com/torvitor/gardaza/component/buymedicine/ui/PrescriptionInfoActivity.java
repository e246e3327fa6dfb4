/*
 * Collects prescription details before a medicine purchase and submits them. On start it loads the
 * patient's last drug-user record, shows a patient summary, fills the remark and the prescription
 * image grid, and sets four yes/no safety questions to their second option. Images come from the
 * camera or gallery through menuWindow, up to three. On submit the answers are checked, then an Rx
 * chain uploads local images to OSS, saves the drug-user record, and posts the cart with the
 * patient info before opening the medicine and chat screens. dataList is shared by the adapter,
 * onActivityResult, updateView and the upload chain; oldList keeps the loaded images so that ones
 * the user removed can be deleted from OSS after a successful save.
 */
package com.torvitor.gardaza.component.buymedicine.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.imageselector.utils.ImageSelector;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.buymedicine.model.UserDrugInfoBean;
import com.torvitor.gardaza.component.common.CameraActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.MenuWindow;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 处方信息
 */

public class PrescriptionInfoActivity extends BaseActivity {



    @BindView(R.id.add_prescription)
    TextView addPrescription;
    /**
     * A second inflated copy of the page layout, made in build; it is used only as the anchor view
     * passed to menuWindow.show.
     */
    View contentView;
    /**
     * Built in prescriptionInfo, called from build, with the camera and gallery actions; it must
     * exist before the add tile is tapped.
     */
    MenuWindow menuWindow;
    /**
     * Image entries in grid order: local paths from the camera or gallery, or server entries
     * parsed from pres_cert. On submit, entries not starting with "http" are uploaded and replaced
     * in place by the returned OSS key. The add checks keep the size at MAX_SIZE or below.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Copy of dataList taken after the last server load. After a successful save, entries still in
     * dataList are removed from it, and whatever is left is deleted from OSS.
     */
    List<String> oldList = new ArrayList<>();
    /**
     * Request codes that onActivityResult uses to tell a camera result (one path) from a gallery
     * result (a list).
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int IMAGE_SELECT_REQUEST_CODE = 2;

    /**
     * Holds the upload-then-save pipeline, rebuilt on each submit; nothing runs until ant.run
     * subscribes to it.
     */
    Observable observable;

    /**
     * Maps an adapter position to its signed image URL. signUrl fills it asynchronously and the
     * preview click reads it. It is cleared on delete because every later position shifts down by
     * one.
     */
    SparseArray<String> urlArray = new SparseArray<>();

    @BindView(R.id.user_name)
    TextView user_name;

    @BindView(R.id.user_disease)
    TextView user_disease;

    @BindView(R.id.user_allergy)
    TextView user_allergy;
    @BindView(R.id.no_user_info_ll)
    RelativeLayout no_user_info_ll;
    @BindView(R.id.user_info_ll)
    RelativeLayout user_info_ll;
    @BindView(R.id.diagnose)
    TextView diagnose;

    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.disease_info)
    TextView diseaseInfo;
    @BindView(R.id.radioGroup1)
    RadioGroup radioGroup1;
    @BindView(R.id.radioGroup2)
    RadioGroup radioGroup2;
    @BindView(R.id.radioGroup3)
    RadioGroup radioGroup3;
    @BindView(R.id.radioGroup4)
    RadioGroup radioGroup4;
    @BindView(R.id.radio_a1)
    RadioButton radio_a1;
    @BindView(R.id.radio_a2)
    RadioButton radio_a2;
    @BindView(R.id.radio_b1)
    RadioButton radio_b1;
    @BindView(R.id.radio_b2)
    RadioButton radio_b2;
    @BindView(R.id.radio_c1)
    RadioButton radio_c1;
    @BindView(R.id.radio_c2)
    RadioButton radio_c2;
    @BindView(R.id.radio_d1)
    RadioButton radio_d1;
    @BindView(R.id.radio_d2)
    RadioButton radio_d2;
    /**
     * Null until loadData gets a non-null result. submitData stops while it is null or has an
     * empty id card, and submitInfoAndToChat sends its id.
     */
    UserDrugInfoBean userDrugInfoBean;

    @BindView(R.id.recyclerPrescription)
    RecyclerView recyclerPrescription;
    @BindView(R.id.remark)
    EditText remark;
    @BindView(R.id.iv_confirm)
    ImageView ivConfirm;
    /**
     * Toggled by ivConfirm. submitData refuses to send while it is false.
     */
    boolean isChecked = false;
    /**
     * Raw intent extra, read as a bracketed comma list. submitInfoAndToChat drops its first and
     * last character before splitting it.
     */
    String cartIdList;


    /**
     * Cap on prescription images. It drives the add-tile count, the gallery selection limit and
     * the toast guard.
     */
    private static final int MAX_SIZE = 3;

    /**
     * Grid adapter showing one tile per dataList entry plus a trailing add tile while there is
     * room.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.get(R.id.iv_photo);
            ImageView ivDelete = (ImageView) holder.get(R.id.iv_delete);
            // Only the position just past the images can reach here, because getItemCount adds a
            // single extra slot. That slot becomes the add tile, with no delete icon.
            if (position >= dataList.size()) {
                hide(ivDelete);
                imageView.setImageResource(R.mipmap.ic_add_picture2);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils utils = new PermissionUtils();
                        // Runs after the permission request. It shows the photo menu only when
                        // permission was granted and the cap is not reached. It returns null to
                        // satisfy the Kotlin Unit-returning Function1.
                        utils.setListener(aBoolean -> {
                            if (aBoolean) {
                                if (dataList.size() >= MAX_SIZE) {
                                    showToast("最多只能提交" + MAX_SIZE + "个病历");
                                    return null;
                                }
                                // Hides the keyboard, for example after typing a remark, before
                                // the menu pops up.
                                UiUtils.hideInputMethod(context, getCurrentFocus());
                                menuWindow.show(contentView);
                            }
                            return null;
                        });
                        utils.checkPermission(PrescriptionInfoActivity.this, utils.CAMERA_STORAGE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return;
            }
            // Each bind asks for a fresh signed URL, passing 60 * 60 as the validity argument. The
            // image is drawn only when the callback returns at least one URL; an empty list leaves
            // the tile unchanged.
            PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 60 * 60, new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> signFileUrlList) {
                    if (signFileUrlList.size() > 0) {
                        String signMedicalUrl = signFileUrlList.get(0);
                        ImageUtils.display(imageView, signMedicalUrl);
                        // Each bind stores the latest signed URL for its position.
                        urlArray.put(position, signMedicalUrl);
                    }
                    return null;
                }
            });

            // Previews the signed URL stored for this position. Until signUrl has answered,
            // SparseArray.get returns null, so the extra is null.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            show(ivDelete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // After confirmation it removes the entry and drops every cached signed URL,
                    // since later positions shift. It then refreshes the whole grid so each tile
                    // is rebound and signed again.
                    AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {
                            dataList.remove(position);
                            urlArray.clear();
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Adds the add-tile slot only while images are under the cap. For example, 0 images
            // gives 1 item, 2 give 3, and 3 give 3 with no add tile.
            if (dataList.size() <= MAX_SIZE - 1) {
                return dataList.size() + 1;
            }
            return dataList.size();
        }
    };

    @Override
    protected void build() {
        setTitle("处方信息");
        // The cart id string is read once here and used only after a successful save.
        Intent intentCartIds = getIntent();
        cartIdList = intentCartIds.getStringExtra("cartIdList");
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_prescription_info, null);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the icon from the old value, then flips the flag. The icon and flag
                // therefore always move together.
                if (isChecked == false) {
                    ivConfirm.setImageResource(R.drawable.icon_toggle_check_box_select);
                } else {
                    ivConfirm.setImageResource(R.drawable.icon_toggle_check_box);
                }
                isChecked = !isChecked;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Three columns, so the maximum of three images plus, at most, the add tile stay in a
        // compact grid.
        recyclerPrescription.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerPrescription.setAdapter(adapter);
        // initGroup must run before the setChecked calls below, so those calls already trigger the
        // color listeners. For example, checking radio_a2 fires radioGroup1's listener with
        // radio_a2's id, takes the else branch, sees radio_a2 checked and colors it blue.
        initGroup();
        prescriptionInfo();
        initUserInfo();
        // loadData is asynchronous, so the hide on the next line runs before any result arrives;
        // updateView later decides which panel shows.
        loadData();
        user_info_ll.setVisibility(View.GONE);

        // Defaults every question to its second option, the answer submitData lets through;
        // checking any first option blocks submission.
        radio_a2.setChecked(true);
        radio_b2.setChecked(true);
        radio_c2.setChecked(true);
        radio_d2.setChecked(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored flag is true, the record is reloaded and the flag is reset so the reload
        // happens once. dataList is cleared first because updateView appends pres_cert entries;
        // without the clear the images would be duplicated.
        if (SpTools.getBoolean("KEY_USER_DRUG_INFO_DETAIL", false)) {
            dataList.clear();
            loadData();
            SpTools.saveProp("KEY_USER_DRUG_INFO_DETAIL", false);
        }
    }

    private void prescriptionInfo() {
        menuWindow = new MenuWindow(context);
        menuWindow.addButton("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("P_FEATURE", 257);
                startActivityForResult(intent, REQUEST_CAMERA);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        menuWindow.addButton("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                // The gallery limit is the remaining room, for example 1 existing image allows 2
                // more. Its own camera is off because taking a photo is a separate menu action.
                ImageSelector.builder()
                        .useCamera(false)
                        .setMediaType(1)
                        .setMaxSelectCount(MAX_SIZE - dataList.size())
                        .start(context, IMAGE_SELECT_REQUEST_CODE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Fetches the last drug-user record for userId. A non-null result updates the views and
     * becomes userDrugInfoBean; an app error shows the server message and returns false.
     */
    private void loadData() {
        ParamMap params = new ParamMap();
        params.addParam("patient_id", userId);
        ant.run(apiService.lastUserDrugInfo(params), new Callback<UserDrugInfoBean>() {
            @Override
            public void onSuccess(UserDrugInfoBean result) {
                if (result != null) {
                    updateView(result);
                    userDrugInfoBean = result;
                }
            }

            @Override
            public boolean onAppError(HttpResponse<UserDrugInfoBean> response) {
                UiUtils.showToast(context, response.message);
                return false;
            }
        });
    }

    private void updateView(UserDrugInfoBean data) {
        if (data != null) {
            String genderStr = "";
            String name = "";
            String age = "";
            // A non-empty id card decides which panel is visible. Without one the "no user info"
            // panel shows, and submitData will later refuse to continue.
            if (data.getId_card() != null && !data.getId_card().isEmpty()) {
                user_info_ll.setVisibility(View.VISIBLE);
                no_user_info_ll.setVisibility(View.GONE);


                // Gender code 1 or 2 picks a label; any other value leaves it empty.
                if (data.getGender() == 1) {
                    genderStr = "男";
                } else if (data.getGender() == 2) {
                    genderStr = "女";
                }
                // Age is shown only together with a non-empty name; with no name, both parts stay
                // blank around the spaces.
                if (data.getPatient_name() != null && !data.getPatient_name().isEmpty()) {
                    name = data.getPatient_name();
                    age = String.valueOf(data.getAge());
                }

                user_name.setText(name + " " + genderStr + " " + age);

                List<String> list = new ArrayList<>();
                List<String> listAllery = new ArrayList<>();
                String disease = "";
                String allergy = "";
                // Diagnosis type 1 means diagnosis holds a JSON string list joined with "、", for
                // example ["A","B"] becomes "A、B". Type 0 uses a fixed text, and null leaves the
                // text empty.
                if (data.getDiagnosis_type() != null && data.getDiagnosis_type() == 1) {
                    list = JsonTools.fromJsonToList(data.getDiagnosis(), String.class);
                    String string = ChickenRibsUtils.toString(list, "、");
                    disease = string;
                } else if (data.getDiagnosis_type() != null && data.getDiagnosis_type() == 0) {
                    disease = "没有在线下医院确诊过";
                }
                if (data.getAllergy_type() != null && data.getAllergy_type() == 1) {
                    listAllery = JsonTools.fromJsonToList(data.getAllergy(), String.class);
                    // The allergy join uses " 、", with a leading space, unlike the diagnosis join.
                    String allergyStr = ChickenRibsUtils.toString(listAllery, " 、");
                    allergy = allergyStr;
                } else if (data.getAllergy_type() != null && data.getAllergy_type() == 0) {
                    allergy = "无药物过敏史";
                }

                // Both types being 1 prefixes the allergy label in all three views. Other non-null
                // combinations choose per branch which prefix and sentence to use. If either type
                // is null, both detail labels are hidden and diagnose is blanked.
                if (data.getDiagnosis_type() != null && data.getDiagnosis_type() == 1
                        && data.getAllergy_type() != null && data.getAllergy_type() == 1) {
                    user_disease.setText(disease);
                    user_allergy.setText("过敏药物:" + allergy);
                    diagnose.setText("线下确诊为" + disease + ", 过敏药物:" + allergy + "。");
                } else if (data.getAllergy_type() != null && data.getDiagnosis_type() != null) {
                    if (data.getDiagnosis_type() == 1) {
                        user_disease.setText(disease);
                        user_allergy.setText(allergy);
                        diagnose.setText("线下确诊为" + disease + "," + allergy + "。");
                    } else if (data.getAllergy_type() == 1) {
                        user_disease.setText(disease);
                        user_allergy.setText("过敏药物:" + allergy);
                        diagnose.setText("" + disease + "。");
                    } else {
                        user_disease.setText(disease);
                        user_allergy.setText("" + allergy);
                        diagnose.setText("" + disease + "。");
                    }
                } else {
                    UiUtils.hide(user_disease);
                    UiUtils.hide(user_allergy);
                    diagnose.setText(" ");
                }
            } else {
                user_info_ll.setVisibility(View.GONE);
                no_user_info_ll.setVisibility(View.VISIBLE);
            }
            // A remark the user has already typed is kept; the server remark fills the field only
            // when it is empty.
            if (remark.getText().toString().isEmpty()) {
                remark.setText(data.getRemark());
            }
            // Appends the server images rather than replacing them, so callers that reload must
            // clear dataList first. oldList then takes a snapshot for later OSS cleanup.
            List<String> picList = new ArrayList<>();
            picList = JsonTools.fromJsonToList(data.getPres_cert(), String.class);
            dataList.addAll(picList);
            oldList.clear();
            oldList.addAll(dataList);
            adapter.notifyDataSetChanged();
        } else {
            user_info_ll.setVisibility(View.GONE);
            no_user_info_ll.setVisibility(View.VISIBLE);
        }
    }

    private void initUserInfo() {
        // Both panels open the same drug-user editor, which also requires login. Returning from it
        // can trigger the reload in onResume.
        no_user_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentUtils.openFragmentOnLogin(context, UserDrugInfoFragment.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        user_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentUtils.openFragmentOnLogin(context, UserDrugInfoFragment.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit is 200 characters. delete edits s, so the watcher fires again; a paste
                // reaching 205 characters is trimmed one character per pass down to 200, with a
                // toast on each pass.
                if (s.length() > 200) {
                    UiUtils.showToast(context, "已超出200字字数限制");
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

    }

    /**
     * Each of the four groups colors its checked option with C_1A75D2 and the other with
     * black_292f38, or both with black_292f38 when neither is checked. The change is also reported
     * to analytics.
     */
    private void initGroup() {
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radio_a1) {

                    radio_a1.setTextColor(getResources().getColor(R.color.C_1A75D2));
                    radio_a2.setTextColor(getResources().getColor(R.color.black_292f38));
                } else {
                    if (radio_a2.isChecked()) {
                        radio_a2.setTextColor(getResources().getColor(R.color.C_1A75D2));
                        radio_a1.setTextColor(getResources().getColor(R.color.black_292f38));
                    } else {
                        radio_a1.setTextColor(getResources().getColor(R.color.black_292f38));
                        radio_a2.setTextColor(getResources().getColor(R.color.black_292f38));
                    }
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radio_b1) {

                    radio_b1.setTextColor(getResources().getColor(R.color.C_1A75D2));
                    radio_b2.setTextColor(getResources().getColor(R.color.black_292f38));
                } else {
                    if (radio_b2.isChecked()) {
                        radio_b2.setTextColor(getResources().getColor(R.color.C_1A75D2));
                        radio_b1.setTextColor(getResources().getColor(R.color.black_292f38));
                    } else {
                        radio_b1.setTextColor(getResources().getColor(R.color.black_292f38));
                        radio_b2.setTextColor(getResources().getColor(R.color.black_292f38));
                    }
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radio_c1) {

                    radio_c1.setTextColor(getResources().getColor(R.color.C_1A75D2));
                    radio_c2.setTextColor(getResources().getColor(R.color.black_292f38));
                } else {
                    if (radio_c2.isChecked()) {
                        radio_c2.setTextColor(getResources().getColor(R.color.C_1A75D2));
                        radio_c1.setTextColor(getResources().getColor(R.color.black_292f38));
                    } else {
                        radio_c1.setTextColor(getResources().getColor(R.color.black_292f38));
                        radio_c2.setTextColor(getResources().getColor(R.color.black_292f38));
                    }
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        radioGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.radio_d1) {

                    radio_d1.setTextColor(getResources().getColor(R.color.C_1A75D2));
                    radio_d2.setTextColor(getResources().getColor(R.color.black_292f38));
                } else {
                    if (radio_d2.isChecked()) {
                        radio_d2.setTextColor(getResources().getColor(R.color.C_1A75D2));
                        radio_d1.setTextColor(getResources().getColor(R.color.black_292f38));
                    } else {
                        radio_d1.setTextColor(getResources().getColor(R.color.black_292f38));
                        radio_d2.setTextColor(getResources().getColor(R.color.black_292f38));
                    }
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
    }

    private void submitData() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1) finds
        // no view, so null means an unanswered group. The defaults set in build normally satisfy
        // this.
        if (radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId()) == null ||
                radioGroup2.findViewById(radioGroup2.getCheckedRadioButtonId()) == null ||
                radioGroup3.findViewById(radioGroup3.getCheckedRadioButtonId()) == null ||
                radioGroup4.findViewById(radioGroup4.getCheckedRadioButtonId()) == null) {
            AlertDialog.showDialog(context, "请勾选确认信息").setOkLabel("好的");
            return;
        }
        // Requires a loaded record with an id card. Both a missing record and an empty id card
        // show the same prompt.
        if (userDrugInfoBean == null) {
            AlertDialog.showDialog(context, "请填写用药人信息").setOkLabel("好的");
            return;
        } else {
            if (userDrugInfoBean.getId_card() == null || userDrugInfoBean.getId_card().isEmpty()) {
                AlertDialog.showDialog(context, "请填写用药人信息").setOkLabel("好的");
                return;
            }
        }


        // Each first option is a contraindication answer. They are checked in group order, and the
        // first one found shows its advice dialog and stops.
        if (radio_a1.isChecked()) {
            AlertDialog.showDialog(context, "您没有使用过所预订的药品，或有相关禁忌症。\n" +
                    "为了您的用药安全，请您线下问诊开药。").setOkLabel("好的");
            return;
        }

        if (radio_b1.isChecked()) {
            AlertDialog.showDialog(context, "您对所预订的药品过敏。\n" +
                    "为了您的用药安全，请您线下问诊开药。").setOkLabel("好的");
            return;
        }
        if (radio_c1.isChecked()) {
            AlertDialog.showDialog(context, "您对所预订的药品有不良反应。\n" +
                    "为了您的用药安全，请您线下问诊开药。").setOkLabel("好的");
            return;
        }
        if (radio_d1.isChecked()) {
            AlertDialog.showDialog(context, "您处于备孕哺乳妊娠期。\n" +
                    "为了您的用药安全，请您线下问诊开药。").setOkLabel("好的");
            return;
        }
        // A record whose diagnosis type is 0, meaning no offline diagnosis, cannot be renewed
        // here.
        if (userDrugInfoBean.getDiagnosis_type() == 0) {
            AlertDialog.showDialog(context, "您没有在线下就诊，无法免费续方购药，为了您的用药安全，请您线下问诊开药。").setOkLabel("好的");
            return;
        }
        // The confirmation checkbox is checked last, after all the dialog-based rules.
        if (!isChecked) {
            UiUtils.showToast(this, "请勾选页面下方“我已确认复诊且所填信息真实有效”");
            return;
        }

        ApiService apiService = RetrofitTools.createApi(ApiService.class);
        ParamMap param = new ParamMap();
        // Observable.just receives the same dataList object, so the map step rewrites dataList
        // itself, and the flatMap step serializes the rewritten list.
        observable = Observable.just(dataList)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, Integer>() {
                    @Override
                    public Integer apply(List<String> imageUrlList) throws Exception {
                        int imageCount = 0;
                        // Entries starting with "http" are kept; each other entry is uploaded
                        // synchronously on the io scheduler. remove then add at index i replaces
                        // the entry in place, so indexes stay aligned. For example, [http…,
                        // /a.jpg] becomes [http…, key] with a count of 1.
                        for (int i = 0; i < imageUrlList.size(); i++) {
                            String localUrl = imageUrlList.get(i);
                            if (localUrl.startsWith("http")) {
                                continue;
                            }
                            // The OSS path gets the current user id and "introduce" as extra
                            // segments. The file name is the current millisecond time plus ".png".
                            String[] ext = {UserUtils.getUserId(), "introduce"};
                            String time = "" + System.currentTimeMillis();
                            String name = time + ".png";
                            String ossKey = PinsOssManager.Companion.getInstance().uploadFile(localUrl, OSSBucketFolder.PDInquiry, ext, new String[0], name, "");
                            imageUrlList.remove(i);
                            imageUrlList.add(i, ossKey);
                            imageCount++;
                        }
                        return imageCount;
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<HttpResponse<Object>>>() {
                    @Override
                    public ObservableSource<HttpResponse<Object>> apply(Integer integer) throws Exception {
                        param.addParam("patient_id", userId);
                        param.addParam("pres_cert", JsonTools.toString(dataList));
                        param.addParam("remark", remark.getText().toString());
                        if (userDrugInfoBean.getModifiable() == 1) {
                            param.addParam("id", userDrugInfoBean.getId());
                            return apiService.editUserDrugInfo(param);
                        } else {
                            param.addParam("diagnosis_type", userDrugInfoBean.getDiagnosis_type());
                            param.addParam("allergy_type", userDrugInfoBean.getAllergy_type());
                            param.addParam("allergy", userDrugInfoBean.getAllergy());
                            param.addParam("diagnosis", userDrugInfoBean.getDiagnosis());
                            param.addParam("patient_name", userDrugInfoBean.getPatient_name());
                            param.addParam("id_card", userDrugInfoBean.getId_card());
                            param.addParam("gender", userDrugInfoBean.getGender());
                            param.addParam("age", userDrugInfoBean.getAge());
                            return apiService.addUserDrugInfo(param);
                        }
                    }
                });


        // This check runs before ant.run subscribes to the pipeline. Any entry that is empty
        // stops submission with a retry dialog.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isEmpty()) {
                AlertDialog.showDialog(context, "上传失败，请重新上传");
                return;
            }
        }
        // The success handler sends the cart info, then reduces oldList to images no longer in
        // dataList and deletes those from OSS. For example, oldList [k1,k2] with dataList [k1,k3]
        // leaves [k2]; newly uploaded keys were never in oldList.
        ant.run(observable, new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                submitInfoAndToChat();
                for (int i = 0; i < dataList.size(); i++) {
                    if (oldList.contains(dataList.get(i))) {
                        oldList.remove(dataList.get(i));
                    }
                }
                if (!oldList.isEmpty()) {
                    deleteRecord(oldList);
                }

            }


            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                // Shows the server message and returns false, leaving the page open so the user
                // can retry.
                UiUtils.showToast(context, response.message);
                return false;
            }

        });
    }

    /**
     * Links the saved drug-user record to the cart items and the remark as the disease
     * description.
     */
    private void submitInfoAndToChat() {


        ParamMap param = new ParamMap();
        param.addParam("medicine_user_id", userDrugInfoBean.getId());
        param.addParam("patient_id", userId);
        // Strips the outer brackets and splits on commas, for example "[12, 34]" gives "12" and "
        // 34"; trim only affects the outer ends. cartIdList must hold at least two characters.
        String[] cartIds = cartIdList.substring(1, cartIdList.length() - 1).trim().split(",");
        param.addParam("cart_ids", cartIds);
        param.addParam("disease_describe", remark.getText().toString());
        ant.run(apiService.submitmedcinePatientInfo(param), new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Returns to the buy-medicine main screen, clearing screens above it. It then
                // opens the chat with the doctor id from remote settings and closes this page.
                startActivity(new Intent(PrescriptionInfoActivity.this, BuyMedicineMainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                InquiryMessageActivity.start(context, RemoteSettingUtils.getMedicineDoctorID());
                finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result changes nothing, and no refresh happens.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // The camera screen returns a single path under "path".
                String path = data.getStringExtra("path");
                dataList.add(path);
            }
            break;
            case IMAGE_SELECT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        // The gallery returns a list under "select_result"; a null intent adds
                        // nothing.
                        ArrayList<String> selectItems = data.getStringArrayListExtra("select_result");
                        dataList.addAll(selectItems);
                    }
                }
                break;
        }
        // One refresh covers both sources, so the new tiles get signed and the add tile updates.
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the given entries from the PDInquiry folder; the outcome is only logged.
     */
    private void deleteRecord(List<String> data) {
        PinsOssManager.Companion.getInstance().deleteRecord(data, OSSBucketFolder.PDInquiry, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isDelete) {
                if (isDelete) {
                    LogUtils.log("删除成功");
                } else {
                    LogUtils.log("删除失败");
                }
                return null;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The same layout that build inflates separately as the menu anchor.
        return R.layout.fragment_prescription_info;
    }
}
