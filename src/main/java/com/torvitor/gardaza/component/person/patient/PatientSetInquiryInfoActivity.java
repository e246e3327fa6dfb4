/*
 * Lets a patient edit the hospital and office where they were treated, attach up to three medical
 * record images, and save all of it through the API. build sets up the input fields, the grid and
 * a photo source menu, then showUserInfo fills them from the stored user detail and keeps a
 * snapshot of the saved images. New images arrive in onActivityResult as local file paths.
 * clickSave uploads each non-http path to OSS on an io thread, replaces that entry in dataList
 * with the returned url, and then posts the form. On success, images that were saved before but
 * are no longer listed are deleted from storage.
 */
package com.torvitor.gardaza.component.person.patient;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.imageselector.utils.ImageSelector;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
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
import com.torvitor.gardaza.view.CommonEditBarLayout;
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

public class PatientSetInquiryInfoActivity extends BaseActivity {
    public static final int REQUEST_CAMERA = 0x01;
    public static final int IMAGE_SELECT_REQUEST_CODE = 0x02;
    /**
     * Cap on record images. It bounds the grid's item count, the gallery selection size and the
     * add-tile check.
     */
    private static final int MAX_SIZE = 3;

    @BindView(R.id.inquiry_hospital)
    CommonEditBarLayout inquiryHospital;

    @BindView(R.id.inquiry_office)
    CommonEditBarLayout inquiryOffice;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.button)
    Button button;
    /**
     * Read once in build. It must be non-null before showUserInfo runs, because that method
     * dereferences it directly.
     */
    PatientDetail detail;

    @BindView(R.id.layout)
    LinearLayout layout;
    MenuWindow menuWindow;
    /**
     * Image entries in display order. Stored images are http urls and new ones are local file
     * paths until clickSave replaces them in place with uploaded urls.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Entries loaded in showUserInfo. After a successful save, whatever is left in this list once
     * current entries are removed gets deleted from storage.
     */
    List<String> oldList = new ArrayList<>();

    /**
     * Signed display url per grid position. Only the first url signed for a position is kept, and
     * it is read when that photo is tapped.
     */
    SparseArray<String> urlArray = new SparseArray<>();


    @Override
    protected void build() {
        setTitle("就诊情况");
        detail = UserUtils.getUserDetail();
        inquiryHospital.setInputLength(30);
        inquiryOffice.setInputLength(30);
        inquiryHospital.requestFocus();
        UiUtils.showInputMethod(context, getCurrentFocus());
        // Three columns, matching MAX_SIZE.
        recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerview.setAdapter(adapter);
        leftBtn.setOnClickListener(v -> {
            UiUtils.hideInputMethod(context, getCurrentFocus());
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        menuWindow = new MenuWindow(context);
        menuWindow.addButton("拍照", v -> {
            menuWindow.dismiss();
            Intent intent = new Intent(context, CameraActivity.class);
            intent.putExtra("P_FEATURE", 257);
            startActivityForResult(intent, REQUEST_CAMERA);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        menuWindow.addButton("从相册选择", v -> {
            menuWindow.dismiss();
            // The gallery limit is the room that is left. For example, with one image listed the
            // selector allows two more.
            ImageSelector.builder()
                    .useCamera(false)
                    .setMediaType(1)
                    .setMaxSelectCount(MAX_SIZE - dataList.size())
                    .start(context, IMAGE_SELECT_REQUEST_CODE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Runs after the adapter is attached, so notifyDataSetChanged in showUserInfo redraws the
        // grid.
        showUserInfo();

    }

    public void showUserInfo() {
        if (detail.clinic_hospital != null && !detail.clinic_hospital.isEmpty()) {
            inquiryHospital.setTextRight(detail.clinic_hospital);
        }

        if (detail.clinic_office != null && !detail.clinic_office.isEmpty()) {
            inquiryOffice.setTextRight(detail.clinic_office);
        }

        if (detail.record_url != null && !detail.record_url.isEmpty()) {
            // record_url holds a JSON array of strings. It is appended, so existing entries stay
            // ahead of it.
            dataList.addAll(JsonTools.fromJsonToList(detail.record_url, String.class));
            adapter.notifyDataSetChanged();
        }

        // The snapshot is taken after loading, so it lists exactly the images already stored on
        // the server.
        oldList.clear();
        oldList.addAll(dataList);
    }


    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_grid_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ImageView iv_photo = holder.get(R.id.iv_photo);
            ImageView iv_delete = holder.get(R.id.iv_delete);

            // A position past the last entry is the add tile that getItemCount appends while there
            // is room.
            if (position >= dataList.size()) {
                hide(iv_delete);
                iv_photo.setImageResource(R.mipmap.ic_add_picture);
                iv_photo.setOnClickListener(v -> {
                    PermissionUtils permissionUtils = new PermissionUtils();
                    permissionUtils.setListener(granted -> {
                        if (granted) {
                            // The count is checked again when the permission result arrives,
                            // before the photo menu is shown.
                            if (dataList.size() >= MAX_SIZE) {
                                showToast("最多只能提交3个病历");
                            } else {
                                UiUtils.hideInputMethod(context, getCurrentFocus());
                                menuWindow.show(contentParentView);
                            }
                        }
                        return null;
                    });
                    permissionUtils.checkPermission(PatientSetInquiryInfoActivity.this, permissionUtils.CAMERA_STORAGE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            } else {
                // Requests a signed url for the stored entry. Only the first url in the callback
                // is cached and displayed.
                PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 3600, new Function1<List<String>, Unit>() {
                    @Override
                    public Unit invoke(List<String> url) {
                        if (url.size() > 0) {
                            String url1 = url.get(0);
                            if (urlArray.get(position) == null) {
                                urlArray.put(position, url1);
                            }
                            ImageUtils.display(iv_photo, url1);
                        }
                        return null;
                    }
                });
                iv_photo.setOnClickListener(v -> {
                    Intent intent = new Intent(context, PictureActivity.class);
                    // This can be null if signing has not yet returned for this position.
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                show(iv_delete);
                iv_delete.setOnClickListener(v -> {
                    AlertDialog.showDialog(context, "确定删除吗？", new AlertDialog.OnOkListener() {
                        @Override
                        public boolean callback() {

                            // position is the value captured at bind time. notifyDataSetChanged
                            // rebinds every cell, so later taps use fresh positions.
                            dataList.remove(position);
                            // positions shift after a removal, so cached signed urls are re-fetched on rebind
                            urlArray.clear();
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

            }

        }

        @Override
        public int getItemCount() {
            // Adds the add-tile slot only while under the cap. Two images give three cells with
            // the last one the add tile, and three images give three cells with no add tile.
            return dataList.size() < MAX_SIZE ? dataList.size() + 1 : dataList.size();
        }
    };


    @OnClick(R.id.button)
    protected void clickSave() {

        // Hospital is required and must not be whitespace-only. Office is not validated, and at
        // least one image is required.
        if (inquiryHospital.isEmpty()) {
            showAlert("请填写就诊医院");
            return;
        }

        if (StringUtil.isBlank(inquiryHospital.getString())) {
            showAlert("请正确输入就诊医院");
            return;
        }

        if (dataList.isEmpty()) {
            showAlert("请上传病历资料");
            return;
        }

        ApiService api = RetrofitTools.createApi(ApiService.class);
        ParamMap paramMap = newParam();
        paramMap.addParam("patient_id", userId);
        // just wraps the same list object, so the mapper's in-place replacements change dataList
        // itself, and flatMap and onSuccess then read the uploaded urls.
        Observable observable = Observable.just(dataList)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, Integer>() {
                    // uploads local files and replaces their paths with the returned urls
                    @Override
                    public Integer apply(List<String> strings) throws Exception {
                        int count = 0;
                        for (int i = 0; i < strings.size(); i++) {
                            String temp = strings.get(i);
                            // Entries already starting with http are stored images and are left
                            // untouched.
                            if (!temp.startsWith("http")) {
                                String[] paths = {
                                        UserUtils.getUserId(),
                                        "introduce"
                                };
                                // The object name comes from the current time in milliseconds.
                                String name = System.currentTimeMillis() + ".png";
                                String url = PinsOssManager.Companion.getInstance()
                                        .uploadFile(temp, OSSBucketFolder.PDInquiry, paths, new String[0], name, "");
                                // Removing and then inserting at i keeps the entry at the same
                                // index, so the list order is preserved.
                                strings.remove(i);
                                strings.add(i, url);
                                ++count;
                            }
                        }
                        return count;
                    }
                })
                .flatMap((Function<Integer, ObservableSource<HttpResponse<Object>>>) o -> {

                    // If any entry is still not an http url, the mapper returns an empty
                    // observable. The request is then not sent, and record_url never enters
                    // paramMap.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).isEmpty() || !dataList.get(i).startsWith("http")) {
                            return Observable.empty();
                        }
                    }
                    // These params are added only once every entry is an http url, which is what
                    // onComplete later checks for.
                    paramMap.addParam("clinic_hospital", inquiryHospital.getString());
                    paramMap.addParam("clinic_office", inquiryOffice.getString());
                    paramMap.addParam("record_url", JsonTools.toString(dataList));

                    return api.setPatientDetail(paramMap);
                });

        ant.run(observable, new Callback<Object>() {
            @Override
            public boolean onAppError(HttpResponse<Object> httpResponse) {
                return true;
            }

            @Override
            public void onSuccess(Object o) {
                // Leaves in oldList only the removed images. For example, old [a, b] and new [a,
                // c] leave [b] to delete.
                for (int i = 0; i < dataList.size(); i++) {
                    if (oldList.contains(dataList.get(i))) {
                        oldList.remove(dataList.get(i));
                    }
                }
                if (!oldList.isEmpty()) {
                    deleteRecord(oldList);
                    // finish is called right after deleteRecord starts, without waiting for its
                    // callback.
                    finish();
                } else {
                    finish();
                }

            }

            @Override
            public void onComplete() {
                // A missing record_url means flatMap returned the empty observable and no request
                // was sent.
                if (!paramMap.containsKey("record_url")) {
                    AlertDialog.showDialog(context, "上失败，请重新上传");
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_set_inquiry_info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled or failed result, dataList is left unchanged.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // The camera screen returns one path under the "path" extra.
                String path = data.getStringExtra("path");
                dataList.add(path);
            }
            break;
            case IMAGE_SELECT_REQUEST_CODE: {
                if (null != data) {
                    // The gallery selector returns the chosen paths under "select_result".
                    ArrayList<String> mSelectedList = data.getStringArrayListExtra("select_result");
                    dataList.addAll(mSelectedList);
                }
            }
            break;
        }
        // Runs for both request codes so the grid shows the added entries and the add tile is
        // recounted.
        adapter.notifyDataSetChanged();
    }

    private void deleteRecord(List<String> list) {
        // The callback only logs whether deletion succeeded, and nothing in this screen depends on
        // the result.
        PinsOssManager.Companion.getInstance().deleteRecord(list, OSSBucketFolder.PDInquiry, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    LogUtils.log("删除成功");
                } else {
                    LogUtils.log("删除失败");
                }
                return null;
            }
        });
    }

}
