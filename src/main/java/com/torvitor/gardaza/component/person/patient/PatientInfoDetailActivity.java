/*
 * Shows a read-only summary of the current patient's profile. `build` fetches the detail object
 * once from `UserUtils.getUserDetail()` and fills each text view from it. Fields stored as JSON
 * string lists are parsed with `JsonTools` and joined with a full-width comma. Record-photo
 * entries are copied into `dataList`, which backs a three-column grid. Each grid cell asks
 * `PinsOssManager` to sign its entry, caches the first signed URL by position in `urlArray`, and
 * opens that URL in `PictureActivity` when tapped.
 */
package com.torvitor.gardaza.component.person.patient;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringUtils;

public class PatientInfoDetailActivity extends BaseActivity {

    @BindView(R.id.name_label)
    TextView nameLabel;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.sex_label)
    TextView sexLabel;
    @BindView(R.id.sex_text)
    TextView sexText;
    @BindView(R.id.age_text)
    TextView ageText;
    @BindView(R.id.disease_info)
    TextView diseaseInfo;
    @BindView(R.id.disease_history)
    TextView diseaseHistory;
    @BindView(R.id.medicine_history)
    TextView medicineHistory;
    @BindView(R.id.inquiry_info)
    TextView inquiryInfo;
    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Raw record entries parsed from `record_url`. An item's index here is also its adapter
     * position, so `getItemCount` and `onBindViewHolder` read this list directly.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Maps an adapter position to the first signed URL returned for it. The click handler reads
     * from this map, so a tap made before signing completes passes a null path.
     */
    SparseArray<String> urlArray = new SparseArray<>();

    /**
     * Sets the title and fills every view in one pass; nothing is refreshed afterwards.
     */
    @Override
    protected void build() {
        setTitle("患者信息");
        showUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_info_detail;
    }

    /**
     * Age is whatever `ChickenRibsUtils.getAge` returns for the birthday, with the age suffix
     * appended. The four section setters do not depend on each other's results.
     */
    public void showUserInfo() {
        PatientDetail detail = UserUtils.getUserDetail();
        nameText.setText(detail.patient_name);
        sexText.setText(detail.patient_sex);
        ageText.setText(ChickenRibsUtils.getAge(detail.patient_birthday) + "岁");
        setDisease(detail);
        setOtherDisease(detail);
        setMedicineHistory(detail);
        setInquiryInfo(detail);
    }

    /**
     * Handles three states: a null hospital shows the "not filled" placeholder, an empty one shows
     * the "none" placeholder, and anything else is shown as is. For example, hospital "A" with
     * office "B" gives "A，B", while a blank office leaves just "A". Photos are only read past both
     * early returns, so record photos tied to a missing hospital are never shown.
     */
    private void setInquiryInfo(PatientDetail detail) {
        if (detail.clinic_hospital == null) {
            inquiryInfo.setText("未填写");
            return;
        }
        if (StringUtils.isEmpty(detail.clinic_hospital)) {
            inquiryInfo.setText("无");
            return;
        }
        inquiryInfo.setText(detail.clinic_hospital);
        if (StringUtils.isNotBlank(detail.clinic_office)) {
            inquiryInfo.append("，" + detail.clinic_office);
        }
        // `record_url` is read as a JSON array of strings. An empty result returns before the grid
        // gets a layout manager or adapter, so the grid stays empty.
        List<String> urlList = JsonTools.fromJsonToList(detail.record_url, String.class);
        if (urlList.isEmpty()) {
            return;
        }
        // Fills the backing list before the adapter is attached, so the first layout pass already
        // sees every item.
        dataList.addAll(urlList);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null field means the user never filled it in, and an empty JSON list means they explicitly
     * chose none. For example, ["a","b"] is shown as "a，b".
     */
    private void setMedicineHistory(PatientDetail detail) {
        if (detail.medication_history == null) {
            medicineHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.medication_history, String.class);
        if (list.isEmpty()) {
            medicineHistory.setText("无");
            return;
        }
        medicineHistory.setText(ChickenRibsUtils.toString(list, "，"));
    }

    /**
     * Follows the same null / empty / joined rule as the medication history, applied to the
     * other-disease field.
     */
    private void setOtherDisease(PatientDetail detail) {
        if (detail.other_disease_history == null) {
            diseaseHistory.setText("未填写");
            return;
        }
        List<String> list = JsonTools.fromJsonToList(detail.other_disease_history, String.class);
        if (list.isEmpty()) {
            diseaseHistory.setText("无");
            return;
        }
        diseaseHistory.setText(ChickenRibsUtils.toString(list, "，"));
    }

    /**
     * Unlike the other sections, a null field is not checked separately, so an empty parse result
     * covers both cases and only the "not filled" placeholder is used.
     */
    private void setDisease(PatientDetail detail) {
        List<String> list = JsonTools.fromJsonToList(detail.patient_disease, String.class);
        if (list.isEmpty()) {
            diseaseInfo.setText("未填写");
            return;
        }

        String str = ChickenRibsUtils.toString(list, "，");
        // The duration is the current calendar year minus the recorded year. For example, a
        // recorded year Y viewed in year Y+3 appends "，3年"; when no year is recorded, the duration
        // is left off.
        Integer year = detail.getDiseaseYear();
        if (year != null) {
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            str += "，" + (curYear - year) + "年";
        }

        diseaseInfo.setText(str);

    }

    /**
     * Grid adapter over `dataList`. Each bind requests a fresh signature for its entry, passing
     * `userId` and 3600, and shows the image through the asynchronous callback below.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_grid_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ImageView imageView = (ImageView) holder.get(R.id.iv_photo);

            PinsOssManager manager = PinsOssManager.Companion.getInstance();
            manager.signUrl(dataList.get(position), userId, 3600, new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> list) {

                    // An empty result list leaves the cell blank and adds nothing to `urlArray`.
                    if (list.size() > 0) {
                        String url = list.get(0);
                        // Only the first URL for a position is kept. Later rebinds still sign
                        // again, but the stored URL used by taps is not replaced.
                        if (urlArray.get(position) == null) {
                            urlArray.put(position, url);
                        }
                        // The photo is shown only while the holder is still bound to this position.
                        if (holder.getAdapterPosition() == position) {
                            ImageUtils.display(imageView, url);
                        }
                    }
                    // The callback is a Kotlin `Function1` returning `Unit`, so from Java it
                    // returns null.
                    return null;
                }
            });
            // The listener captures the position from this bind and looks up its URL only at tap
            // time, so it picks up a URL that arrives after the bind.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        // Item count follows `dataList`, which is only filled in `setInquiryInfo`.
        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

}
