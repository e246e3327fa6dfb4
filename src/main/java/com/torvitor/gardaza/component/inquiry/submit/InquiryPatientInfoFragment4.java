/*
 * Collects the clinic hospital, the clinic department and up to three medical-record images, then
 * saves them along with the patient fields read from local data. build sets up the image grid, the
 * camera/album menu and the back handler, then calls showInfo. showInfo fills each field from
 * local data first and from the stored user detail otherwise. On save, every image held as a local
 * path is uploaded on an io thread and replaced in dataList by the returned URL before
 * setPatientDetail is called; after success, URLs in oldList that are no longer used are deleted
 * from storage. Going back writes unsaved input to local data and opens the latest earlier step
 * that has data.
 */
package com.torvitor.gardaza.component.inquiry.submit;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.imageselector.utils.ImageSelector;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.common.CameraActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.MenuWindow;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class InquiryPatientInfoFragment4 extends BaseSupportFragment {

    @BindView(R.id.inquiry_hospital)
    EditText inquiryHospital;
    @BindView(R.id.line1)
    LinearLayout line1;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.inquiry_office)
    EditText inquiryOffice;
    @BindView(R.id.line2)
    LinearLayout line2;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.line)
    LinearLayout line;
    @BindView(R.id.layout)
    ConstraintLayout layout;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.line3)
    LinearLayout line3;
    @BindView(R.id.mHeaderContent)
    TextView mHeaderContent;


    /**
     * Stored patient detail loaded in build; showInfo reads it whenever a value is missing from
     * local data, so it must be set before showInfo runs.
     */
    PatientDetail detail;

    /**
     * Caps the image count: getItemCount shows the add tile only below it, and the album picker
     * asks for MAX_SIZE minus the current count, e.g. 1 image already chosen allows 2 more.
     */
    private static final int MAX_SIZE = 3;

    /**
     * Request codes that onActivityResult uses to tell album results from camera results.
     */
    public static final int IMAGE_SELECT_REQUEST_CODE = 2;

    public static final int REQUEST_CAMERA = 1;

    @Override
    protected void build() {
        setTitle("填写患者信息");
        detail = UserUtils.getUserDetail();

        // Both text fields accept at most 30 characters.
        inquiryHospital.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        inquiryOffice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        // Three columns, so the largest grid of three images fits on one row.
        recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerview.setAdapter(adapter);

        menuWindow = new MenuWindow(context);
        // The camera option launches CameraActivity with a feature extra; the path it returns is
        // appended to dataList in onActivityResult.
        menuWindow.addButton("拍照", v -> {
            menuWindow.dismiss();
            Intent intent = new Intent(context, CameraActivity.class);
            intent.putExtra("P_FEATURE", 257);
            startActivityForResult(intent, REQUEST_CAMERA);
        });

        // The allowed selection count is worked out at click time, so it shrinks as images are
        // added.
        menuWindow.addButton("从相册选择", v -> {
            menuWindow.dismiss();
            ImageSelector.builder()
                    .useCamera(false)
                    .setMediaType(1)
                    .setMaxSelectCount(MAX_SIZE - dataList.size())
                    .start(context, IMAGE_SELECT_REQUEST_CODE);
        });

        showInfo();

        // The title bar back button runs the same save-and-route logic as the system back key.
        setTitleBack(v -> {
            onBackPressedSupport();
        });
    }

    /**
     * Shows line3 only when name, sex, birthday and other history are all non-null and the disease
     * is not empty. Sets the header text for inquiry type 501 or 502 and leaves it unchanged for
     * any other type. Then fills hospital, department and images, using local data over the stored
     * detail.
     */
    public void showInfo() {
        if (detail.patient_name != null && detail.patient_sex != null && detail.patient_birthday != null &&
                detail.other_disease_history != null && !detail.isDiseaseEmpty()) {
            UiUtils.show(line3);
        } else {
            UiUtils.hide(line3);
        }

        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 501) {
            mHeaderContent.setText("图文问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        } else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 502) {
            mHeaderContent.setText("视频问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        }

        if (getLocalData("clinic_hospital") != null) {
            inquiryHospital.setText((CharSequence) getLocalData("clinic_hospital"));
        } else if (detail.clinic_hospital != null) {
            inquiryHospital.setText(detail.clinic_hospital);
        }

        if (getLocalData("clinic_office") != null) {
            inquiryOffice.setText((CharSequence) getLocalData("clinic_office"));
        } else if (detail.clinic_office != null) {
            inquiryOffice.setText(detail.clinic_office);
        }

        if (getLocalData("record_url") != null) {
            // record_url holds a JSON array of strings, whether it comes from local data or from
            // the detail.
            dataList.addAll(JsonTools.fromJsonToList((String) getLocalData("record_url"), String.class));
            adapter.notifyDataSetChanged();
        } else if (detail.record_url != null) {
            dataList.addAll(JsonTools.fromJsonToList(detail.record_url, String.class));
            adapter.notifyDataSetChanged();
        }
        // Snapshot of the images shown at entry; after a save, the entries that are no longer in
        // dataList are the ones to delete from storage.
        oldList.clear();
        oldList.addAll(dataList);
    }

    @OnClick(R.id.button)
    protected void clickSave() {
        if (inquiryHospital.getText().toString().isEmpty()) {
            showAlert("请填写就诊医院");
        } else if (StringUtils.isBlank(inquiryHospital.getText().toString())) {
            showAlert("请正确输入就诊医院");
        } else if (dataList.isEmpty()) {
            showAlert("请上传病历资料");
        } else {

            ApiService apiService = RetrofitTools.createApi(ApiService.class);
            final ParamMap paramMap = newParam();

            // The patient fields come from local data written by the earlier steps; any that were
            // never filled are passed as null.
            paramMap.addParam("patient_id", userId);
            paramMap.addParam("patient_name", getLocalData("patient_name"));
            paramMap.addParam("patient_birthday", getLocalData("patient_birthday"));
            paramMap.addParam("patient_sex", getLocalData("patient_sex"));
            paramMap.addParam("patient_idtype", getLocalData("patient_idtype"));
            paramMap.addParam("patient_idcardnum", getLocalData("patient_idcardnum"));
            paramMap.addParam("other_disease_history", getLocalData("other_disease_history"));

            paramMap.addParam("patient_disease", getLocalData("patient_disease"));
            paramMap.addParam("disease_date", getLocalData("disease_date"));


            // Observable.just emits the dataList object itself, so the map step changes dataList
            // in place. flatMap then sends the request only if every entry ends up as an http URL.
            Observable observable = Observable.just(dataList).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).map(new Function<List<String>, Integer>() {
                        @Override
                        public Integer apply(List<String> stringList) throws Exception {
                            int sum = 0;
                            for (int i = 0; i < stringList.size(); i++) {
                                String url = stringList.get(i);
                                if (!url.startsWith("http")) {
                                    String[] folders = {UserUtils.getUserId(), "introduce"};
                                    String key = System.currentTimeMillis() + ".png";
                                    String valueUrl = PinsOssManager.Companion.getInstance().uploadFile(url, OSSBucketFolder.PDInquiry, folders, new String[]{}, key, "");
                                    stringList.remove(i);
                                    stringList.add(i, valueUrl);
                                    sum += 1;
                                }
                            }
                            return sum;
                        }

                    }).flatMap(new Function<Integer, ObservableSource<HttpResponse<Object>>>() {
                        @Override
                        public ObservableSource<HttpResponse<Object>> apply(Integer integer) throws Exception {
                            // If any entry is still empty or not an http URL, for example after an
                            // upload that returned nothing usable, no request is made and
                            // record_url is never added. The onComplete check relies on that.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).isEmpty() || !dataList.get(i).startsWith("http")) {
                                    return Observable.empty();
                                }
                            }

                            // The field text is read here, after the uploads have finished.
                            paramMap.addParam("clinic_hospital", inquiryHospital.getText().toString());
                            paramMap.addParam("clinic_office", inquiryOffice.getText().toString());


                            // The list now holds only http URLs and is sent as a JSON array
                            // string.
                            paramMap.addParam("record_url", JsonTools.toString(dataList));
                            return apiService.setPatientDetail(paramMap);
                        }
                    });

            ant.run(observable, new Callback<Object>() {

                @Override
                public void onSuccess(Object result) {
                    AlertDialog3 alert = AlertDialog3.showDialog(context, "图文问诊", "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始图文问诊。", new AlertDialog3.OnOkListener() {
                        @Override
                        public boolean callback() {
                            startWithPop(new InquirySubmit1Fragment());
                            return true;
                        }
                    });
                    alert.setOkLabel("下一步");
                    alert.setTitle("图文问诊");

                    // Removes from oldList every URL that is still in use, leaving only the ones
                    // dropped this time. Example: old [A, B], now [A, C] leaves [B], which
                    // deleteRecord then removes from storage.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (oldList.contains(dataList.get(i))) {/**以前就上传的，再次提交不需要操作*/
                            oldList.remove(dataList.get(i));
                        }
                    }
                    if (!oldList.isEmpty()) { /**这次不上传的，以前上传的需要删除掉*/
                        deleteRecord(oldList);
                    }

                }

                @Override
                public void onComplete() {
                    // record_url is added only just before the request is sent, so its absence
                    // means the request was skipped and the upload is reported as failed.
                    if (!paramMap.containsKey("record_url")) {
                        AlertDialog.showDialog(context, "上传失败，请重新上传");
                    }
                }

                @Override
                public boolean onAppError(HttpResponse<Object> response) {
                    // Shows the server's message as a toast.
                    showToast(response.message);
                    return true;
                }
            });
        }
    }

    MenuWindow menuWindow;

    /**
     * Each entry is either a local file path that is not yet uploaded or an http URL. Its size
     * drives the grid, the add tile and the picker limit.
     */
    List<String> dataList = new ArrayList<>();
    List<String> oldList = new ArrayList<>();
    /**
     * Signed display URLs keyed by adapter position. The signUrl callback fills it, only the first
     * value for each position is kept, and the preview tap reads it.
     */
    SparseArray<String> urlArray = new SparseArray<>();


    /**
     * One tile for each image, plus a trailing add tile while the count is below MAX_SIZE.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_inquiry_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ImageView imageView = (ImageView) holder.get(R.id.iv_photo);
            final ImageView deleteView = (ImageView) holder.get(R.id.iv_delete);
            // A position past the last image is the add tile: no delete icon, and tapping it opens
            // the picker menu.
            if (position >= dataList.size()) {
                UiUtils.hide(deleteView);
                imageView.setImageResource(R.mipmap.ic_add_picture);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu opens only after the camera and storage permissions are
                        // granted. The size is checked again at that point, and the soft keyboard
                        // is hidden first.
                        PermissionUtils utils = new PermissionUtils();
                        utils.setListener(v -> {
                            if (v) {
                                if (dataList.size() >= MAX_SIZE) {
                                    showToast("最多只能提交" + MAX_SIZE + "个病历");
                                } else {
                                    UiUtils.hideInputMethod(context, contentView);
                                    menuWindow.show(contentView);
                                }
                            }
                            return null;
                        });
                        utils.checkPermission(getActivity(), utils.CAMERA_STORAGE);
                    }
                });
            } else {
                // Signs the stored entry and shows the first URL returned. If the callback gets an
                // empty list, the tile shows nothing.
                PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 3600, new Function1<List<String>, Unit>() {
                    @Override
                    public Unit invoke(List<String> strings) {
                        if (strings.size() > 0) {
                            String path = strings.get(0);
                            if (urlArray.get(position) == null) {
                                urlArray.put(position, path);
                            }
                            ImageUtils.display(imageView, path);
                        }

                        return null;
                    }
                });


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("path", urlArray.get(position));
                        context.startActivity(intent);
                    }
                });

                UiUtils.show(deleteView);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting only removes the entry from dataList after the user confirms.
                        // Storage is cleaned up on the next successful save through oldList.
                        AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                            @Override
                            public boolean callback() {
                                dataList.remove(position);
                                // positions shift after a removal, so all cached signed urls are re-fetched on rebind
                                urlArray.clear();
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Example: 2 images give 3 items (2 plus the add tile), and 3 images give 3 items with
            // no add tile.
            if (dataList.size() < MAX_SIZE) {
                return dataList.size() + 1;
            } else {
                return dataList.size();
            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled here; any other result is passed to super again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_SELECT_REQUEST_CODE:
                    if (data != null) {
                        // The album picker returns its paths as a string list under
                        // "select_result", and they are appended after the existing entries.
                        dataList.addAll(data.getStringArrayListExtra("select_result"));
                        LogUtils.log(dataList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_CAMERA:
                    // The camera returns a single path under "path".
                    String path = data.getStringExtra("path");
                    dataList.add(path);
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_4;
    }

    /**
     * Deletes the given URLs from the PDInquiry bucket folder; the result is only logged, and the
     * page is not changed.
     */
    private void deleteRecord(List<String> deleteList) {
        PinsOssManager.Companion.getInstance().deleteRecord(deleteList, OSSBucketFolder.PDInquiry, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    com.torvitor.pins_android_log.log.LogUtils.log("删除成功");
                } else {
                    com.torvitor.pins_android_log.log.LogUtils.log("删除失败");
                }
                return null;
            }
        });
    }


    @Override
    public boolean onBackPressedSupport() {

        // Only non-empty values are written, so clearing a field does not overwrite a value saved
        // earlier.
        if (!inquiryHospital.getText().toString().isEmpty()) {
            setLocalData("clinic_hospital", inquiryHospital.getText().toString());
        }
        if (!inquiryOffice.getText().toString().isEmpty()) {
            setLocalData("clinic_office", inquiryOffice.getText().toString());
        }
        if (!dataList.isEmpty()) {
            setLocalData("record_url", JsonTools.toString(dataList));
        }
        // Goes to the latest step that has local data: step 3 if other history is set, else step 2
        // for disease data, else step 1 for basic fields. With nothing stored, the activity
        // closes.
        if (getLocalData("other_disease_history")!=null) {
            startWithPop(new InquiryPatientInfoFragment3());
        } else if (getLocalData("patient_disease") != null || getLocalData("disease_date") != null) {
            startWithPop(new InquiryPatientInfoFragment2());
        } else if (getLocalData("patient_name") != null || getLocalData("patient_birthday") != null ||
                getLocalData("patient_sex") != null || getLocalData("patient_idcardnum") != null ||
                getLocalData("patient_idtype") != null) {
            startWithPop(new InquiryPatientInfoFragment1());
        } else {
            finishActivity();
        }
        // Returns true in every case, so the back press is always treated as handled here.
        return true;
    }


}
