/*
 * Collects the last part of a patient's details for a video inquiry: whether the patient saw a
 * doctor at an offline hospital (radio1 yes, radio2 no), the hospital and office, and up to three
 * record pictures. build wires the views and the picture menu, then showInfo fills them from
 * values kept with setLocalData, falling back to the stored PatientDetail. clickSave validates the
 * input, writes the draft back and uploads local pictures on an io thread. It then sends every
 * collected field, including those from earlier steps, in one setPatientDetail call. Pressing back
 * saves the draft and returns to the latest earlier step that holds data.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.nim.uikit.common.util.string.StringUtil;
import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.imageselector.utils.ImageSelector;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.common.CameraActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.MenuWindow;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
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
 * 门诊信息
 */
public class VideoPatientInfo4Fragment extends BaseSupportToolbarFragment {
    /**
     * layout is shown when radio1 is checked and hidden for radio2. The line, view and text fields
     * are only bound here.
     */
    @BindView(R.id.line)
    LinearLayout line;
    @BindView(R.id.inquiry_office)
    EditText inquiryOffice;
    @BindView(R.id.layout)
    ConstraintLayout layout;
    @BindView(R.id.inquiry_hospital)
    EditText inquiryHospital;
    @BindView(R.id.radio2)
    RadioButton radio2;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.line3)
    LinearLayout line3;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.line2)
    LinearLayout line2;
    @BindView(R.id.line1)
    LinearLayout line1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.view3)
    View view3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_patient_info_4;
    }

    /**
     * The stored patient profile, loaded in build. showInfo uses it wherever no local draft value
     * exists.
     */
    PatientDetail detail;

    @Override
    protected void build() {
        setTitle("填写患者信息");
        // This must be loaded before showInfo runs, because showInfo dereferences detail without a
        // null check.
        detail = UserUtils.getUserDetail();
        // Limits the hospital and office entries to 30 characters each.
        inquiryHospital.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        inquiryOffice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // Three columns: three pictures plus the trailing add tile fill at most two rows.
        recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerview.setAdapter(adapter);
        // Toggles the hospital inputs with the answer. Neither branch runs if the group is
        // cleared, so layout keeps its last state.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio1) {
                    UiUtils.show(layout);
                } else if (i == R.id.radio2) {
                    UiUtils.hide(layout);

                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
            }
        });
        // Both menu choices dismiss the menu first and then start an activity whose result is
        // handled in onActivityResult, under REQUEST_CAMERA or IMAGE_SELECT_REQUEST_CODE.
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
                // The selector is capped at the free slots left. For example, with one picture
                // already listed, at most 3 - 1 = 2 more can be picked.
                ImageSelector
                        .builder()
                        .useCamera(false) // 设置是否使用拍照
                        .setMediaType(1)
                        .setMaxSelectCount(MAX_SIZE - dataList.size()) // 图片的最大选择数量
                        .start(context, IMAGE_SELECT_REQUEST_CODE);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Runs after the adapter is attached and detail is loaded, because it fills dataList and
        // notifies the adapter.
        showInfo();
        setTitleBack(p -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(p);
        });
    }

    /**
     * Each field prefers the local draft over the profile. A draft clinic_hospital of "" checks
     * radio2 and any other text checks radio1. If there is no draft and the profile's hospital is
     * null, layout is hidden and neither radio is checked, so clickSave will ask for a choice.
     */
    public void showInfo() {
        // line3 appears only when the profile already has a name, sex, birthday, other disease
        // history and a disease.
        if ((detail.patient_name != null && detail.patient_sex != null && detail.patient_birthday != null && detail.other_disease_history != null && !detail.isDiseaseEmpty())) {
            UiUtils.show(line3);
        }
        if (getLocalData("clinic_hospital") != null) {
            if (getLocalData("clinic_hospital").toString().equals("")) {
                radio2.setChecked(true);
            } else {
                radio1.setChecked(true);

            }
            // The cast assumes the draft was stored as a string, which clickSave and
            // onBackPressedSupport both do.
            inquiryHospital.setText((CharSequence) getLocalData("clinic_hospital"));
        } else if (detail.clinic_hospital == null) {
            UiUtils.hide(layout);
        } else {
            if (!StringUtil.isEmpty(detail.clinic_hospital)) {
                radio1.setChecked(true);
            } else {
                radio2.setChecked(true);
            }
            inquiryHospital.setText(detail.clinic_hospital);
        }
        if (getLocalData("clinic_office") != null) {
            inquiryOffice.setText((CharSequence) getLocalData("clinic_office"));
        } else {
            inquiryOffice.setText(detail.clinic_office);
        }
        // The pictures come from a JSON list of strings, either the draft or the profile's
        // record_url. Entries can be remote URLs or local file paths.
        if (getLocalData("record_url") != null) {
            dataList.addAll(JsonTools.fromJsonToList((String) getLocalData("record_url"), String.class));
            adapter.notifyDataSetChanged();
        } else {
            dataList.addAll(JsonTools.fromJsonToList(detail.record_url, String.class));
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Checks run in order: radio1 with empty text, then radio1 with only whitespace, then no
     * answer at all. Each shows its own alert and stops before anything is saved or sent.
     */
    @OnClick(R.id.button)
    protected void clickSave() {
        if (radio1.isChecked() && inquiryHospital.getText().toString().isEmpty()) {
            showAlert("请填写就诊医院");
            return;
        } else if (radio1.isChecked() && StringUtils.isBlank(inquiryHospital.getText().toString())) {
            showAlert("请正确输入就诊医院");
            return;
        } else if (!radio1.isChecked() && !radio2.isChecked()) {
            showAlert("请选择患者是否曾经在线下医院就诊");
            return;
        }
        // The draft is written before the request, so the screen restores it later even if the
        // request fails. Choosing radio2 clears all three hospital values.
        if (radio2.isChecked()) {
            setLocalData("clinic_hospital", "");
            setLocalData("clinic_office", "");
            setLocalData("record_url", "");
        }
        if (radio1.isChecked()) {
            setLocalData("clinic_hospital", inquiryHospital.getText().toString());
            setLocalData("clinic_office", inquiryOffice.getText().toString());
            setLocalData("record_url", JsonTools.toString(dataList));
        }
        ApiService apiService = RetrofitTools.createApi(ApiService.class);
        ParamMap paramMap = newParam();
        paramMap.addParam("patient_id", userId);
        // Fields from the earlier steps are read back from local data, so this single request
        // saves the whole form.
        paramMap.addParam("patient_name", getLocalData("patient_name"));
        paramMap.addParam("patient_birthday", getLocalData("patient_birthday"));
        paramMap.addParam("patient_sex", getLocalData("patient_sex"));
        paramMap.addParam("patient_idtype", getLocalData("patient_idtype"));
        paramMap.addParam("patient_idcardnum", getLocalData("patient_idcardnum"));
        paramMap.addParam("other_disease_history", getLocalData("other_disease_history"));
        paramMap.addParam("patient_disease", getLocalData("patient_disease"));
        paramMap.addParam("disease_date", getLocalData("disease_date"));
        Observable<HttpResponse<Object>> observable;
        // Without an offline visit no upload is needed, so the request is sent at once with empty
        // hospital values.
        if (radio2.isChecked()) {
            paramMap.addParam("clinic_hospital", "");
            paramMap.addParam("clinic_office", "");
            paramMap.addParam("record_url", "");
            observable = apiService.setPatientDetail(paramMap);
        } else {
            // The copy lets uploads swap paths for URLs without changing the grid's dataList. map
            // and flatMap both work on this same list instance.
            final List<String> uploadList = new ArrayList<>(dataList);
            observable = Observable.just(uploadList)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Function<List<String>, Integer>() {
                        @Override
                        public Integer apply(List<String> strings) throws Exception {
                            //上传本地图片，并替换为上传后的地址
                            int count = 0;
                            // Each entry that does not start with "http" is uploaded synchronously
                            // on the io thread and replaced in place by the returned address. For
                            // example, with one remote entry and one local path, only index 1 is
                            // uploaded and count becomes 1.
                            for (int j = 0; j < strings.size(); j++) {
                                String str = strings.get(j);
                                if (!str.startsWith("http")) {
                                    String userId = UserUtils.getUserId();
                                    String[] paths = new String[]{userId, "introduce"};
                                    String filename = System.currentTimeMillis() + ".png";
                                    String url = PinsOssManager.Companion.getInstance().uploadFile(str, OSSBucketFolder.PDInquiry, paths, new String[0], filename, "");
                                    // Removing and then inserting at j keeps the pictures in their
                                    // original order.
                                    strings.remove(j);
                                    strings.add(j, url);
                                    count++;
                                }
                            }
                            return count;
                        }
                    }).flatMap(new Function<Integer, ObservableSource<HttpResponse<Object>>>() {
                        @Override
                        public ObservableSource<HttpResponse<Object>> apply(Integer integer) throws Exception {
                            // If an entry is empty or still not a URL after the uploads, the
                            // stream completes without calling the API. record_url is then never
                            // added to paramMap, which onComplete uses to report a failed upload.
                            for (int i = 0; i < uploadList.size(); i++) {
                                if (uploadList.get(i).isEmpty()) {
                                    //有没上传的
                                    return Observable.empty();
                                } else if (!uploadList.get(i).startsWith("http")) {
                                    return Observable.empty();
                                }
                            }
                            // The hospital fields and the uploaded addresses are added only once
                            // every picture is remote.
                            paramMap.addParam("clinic_hospital", inquiryHospital.getText().toString());
                            paramMap.addParam("clinic_office", inquiryOffice.getText().toString());
                            paramMap.addParam("record_url", JsonTools.toString(uploadList));
                            return apiService.setPatientDetail(paramMap);
                        }
                    });
        }
        // On success a dialog confirms the save, and its OK button replaces this fragment with
        // VideoSubmit1Fragment.
        ant.run(observable, new Callback<Object>() {

            @Override
            public void onSuccess(Object result) {
                AlertDialog3 alert = AlertDialog3.showDialog(context, "视频问诊", "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始视频问诊。", new AlertDialog3.OnOkListener() {
                    @Override
                    public boolean callback() {
                        VideoPatientInfo4Fragment.this.startWithPop(new VideoSubmit1Fragment());
                        return true;
                    }
                });
                alert.setOkLabel("下一步");
                alert.setTitle("视频问诊");

            }

            @Override
            public boolean onAppError(HttpResponse<Object> errorResponse) {
                // Server-side errors are shown as a toast with the server's message.
                showToast(errorResponse.message);
                return true;
            }

            @Override
            public void onComplete() {
                // A missing record_url means the flatMap stopped early because an upload failed.
                // After a normal request, whether radio1 or radio2, the key is present and no
                // alert appears.
                if (!paramMap.containsKey("record_url")) {
                    AlertDialog.showDialog(context, "上传失败，请重新上传");
                }
            }
        });

    }


    //病历图片列表
    List<String> dataList = new ArrayList<>();
    /**
     * Positions below dataList.size() show pictures, and the extra last position is the add tile.
     * For example, with 2 pictures, positions 0 and 1 are photos and 2 is the tile.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_inquiry_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            ImageView ivPhoto = holder.get(R.id.iv_photo);
            ImageView ivDelete = holder.get(R.id.iv_delete);

            // The add tile opens the picture menu only after the camera and storage permissions
            // are granted.
            if (position >= dataList.size()) {
                UiUtils.hide(ivDelete);
                ivPhoto.setImageResource(R.mipmap.ic_add_picture);
                ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils permissionUtils = new PermissionUtils();
                        permissionUtils.setListener(isSuccess -> {
                            if (isSuccess) {
                                // The limit is checked again here because the add tile is still
                                // shown when three pictures are listed.
                                if (dataList.size() >= MAX_SIZE) {
                                    //最多只能三张图片
                                    showToast("最多只能提交3个病历");
                                } else {
                                    // The keyboard is hidden first so that the menu is not shown
                                    // under it.
                                    UiUtils.hideInputMethod(context, contentView);
                                    menuWindow.show(contentView);

                                }
                            }
                            return null;
                        });
                        permissionUtils.checkPermission(getActivity(), permissionUtils.CAMERA_STORAGE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                // Tapping a picture opens it full screen using the path or URL bound here.
                String url = dataList.get(position);
                ImageUtils.display(ivPhoto, url);
                ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("path", url);
                        context.startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                UiUtils.show(ivDelete);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                            @Override
                            public boolean callback() {
                                // The position is captured at bind time. notifyDataSetChanged
                                // rebinds every item, so the captured positions match the list
                                // again after each delete. Only entries containing "http" are
                                // removed from storage, and local paths are just dropped from the
                                // list.
                                String url = dataList.get(position);
                                if (url.contains("http")) {
                                    deleteRecord(url);
                                }
                                dataList.remove(position);
                                urlArray.delete(position);
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the add tile, so the grid never shows zero items.
            return dataList.size() + 1;
        }
    };

    /**
     * Caps the record pictures. Both the add tile check and the selector's count use this limit.
     */
    private static final int MAX_SIZE = 3;
    public static final int REQUEST_CAMERA = 1;
    public static final int IMAGE_SELECT_REQUEST_CODE = 2;
    SparseArray<String> urlArray = new SparseArray<>();
    MenuWindow menuWindow;

    /**
     * The camera result carries one path under "path", and the selector returns a list under
     * "select_result". Both are appended to dataList, and the grid is refreshed only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
//        返回RESULT_OK
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //拍照
                case VideoPatientInfo4Fragment.REQUEST_CAMERA:
                    String url = data.getStringExtra("path");
                    dataList.add(url);
                    break;
                //选择图片
                case VideoPatientInfo4Fragment.IMAGE_SELECT_REQUEST_CODE:
                    // The selector result also checks that data is non-null before reading the
                    // list.
                    if (resultCode == Activity.RESULT_OK&&data !=null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                        dataList.addAll(paths);
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes an uploaded picture from storage. The result arrives later in the callback and is
     * only logged, so the list removal in the delete dialog does not wait for it.
     */
    private void deleteRecord(String url) {
        PinsOssManager.Companion.getInstance().deleteRecord(url, OSSBucketFolder.PDInquiry, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isSuccess) {
                if (isSuccess) {
                    LogUtils.log("删除成功");
                } else {
                    LogUtils.log("删除失败");
                }
                return null;
            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        if (radio2.isChecked()) {
            setLocalData("clinic_hospital", "");
            setLocalData("clinic_office", "");
            setLocalData("record_url", "");
        }
        if (radio1.isChecked()) {
            if (!inquiryHospital.getText().toString().isEmpty()) {
                setLocalData("clinic_hospital", inquiryHospital.getText().toString());
            }
            if (!inquiryOffice.getText().toString().isEmpty()) {
                setLocalData("clinic_office", inquiryOffice.getText().toString());
            }
            if (!dataList.isEmpty()) {
                setLocalData("record_url", JsonTools.toString(dataList));
            }
        }
        if (getLocalData("other_disease_history") != null) {
            startWithPop(new VideoPatientInfo3Fragment());
        } else if (getLocalData("patient_disease") != null || getLocalData("disease_date") != null) {
            startWithPop(new VideoPatientInfo2Fragment());
        } else if (getLocalData("patient_name") != null || getLocalData("patient_birthday") != null || getLocalData("patient_sex") != null || getLocalData("patient_idcardnum") != null || getLocalData("patient_idtype") != null) {
            startWithPop(new VideoPatientInfo1Fragment());
        }else {
            finishActivity();
        }

        return true;
    }
}
