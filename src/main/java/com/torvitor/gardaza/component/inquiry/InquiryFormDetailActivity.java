/*
 * Shows the details of one inquiry form. build reads the inquiry id, order type and message flag
 * from the launching Intent, and loadData picks one of three detail requests from them. On
 * success, showUserInfo fills every text view from the returned bean. Several bean fields arrive
 * as JSON arrays of strings, which are parsed with JsonTools and joined for display. Record image
 * paths go into dataList and appear in a three-column grid: the adapter signs each path through
 * the OSS manager and caches the signed URL per position in urlArray, which the click handler
 * passes to the picture screen. The background watermark view is stamped with the current user id.
 */
package com.torvitor.gardaza.component.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.common.PictureActivity;
import com.torvitor.gardaza.component.inquiry.model.IntroduceDetailBean;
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

public class InquiryFormDetailActivity extends BaseActivity {

    /**
     * Intent extra keys. Each startActivity overload sets the id and at most one of the other two
     * extras, so build falls back to its defaults for whichever extra is missing.
     */
    private static final String EXTRA_INQUIRY_ID = "EXTRA_INQUIRY_ID";
    private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
    private static final String EXTRA_ISFROMMESSAGE = "EXTRA_ISFROMMESSAGE";
    @BindView(R.id.inquiry_medicines)
    TextView inquiryMedicines;
    @BindView(R.id.inquiry_content)
    TextView inquiryContent;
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
    @BindView(R.id.ask_content)
    TextView askContent;
    @BindView(R.id.disease_history)
    TextView diseaseHistory;
    @BindView(R.id.medicine_history)
    TextView medicineHistory;
    @BindView(R.id.inquiry_info)
    TextView inquiryInfo;
    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.text_view)
    TextView textView;
    /**
     * Filled from the Intent in build before loadData reads them.
     */
    int inquiryId;
    int order_type;
    boolean isFromMessage;
    @BindView(R.id.text_word)
    TextView textWord;
    @BindView(R.id.user_card)
    LinearLayout userCard;
    @BindView(R.id.textView17)
    TextView textView17;
    @BindView(R.id.background)
    WaterMarkView background;
    @BindView(R.id.line_assistant_edit)
    LinearLayout lineAssistantEdit;
    @BindView(R.id.assistant_edit)
    TextView assistantEdit;
    @BindView(R.id.pregnancy)
    TextView pregnancy;
    @BindView(R.id.allergy)
    TextView allergy;
    /**
     * Image paths parsed from record_url and read by the adapter. setInquiryInfo appends to this
     * list rather than replacing it, so another showUserInfo call would add the entries again.
     */
    List<String> dataList = new ArrayList<>();
    /**
     * Signed URL per adapter position. Only the first URL signed for a position is kept, and the
     * click handler reads from here.
     */
    SparseArray<String> urlArray = new SparseArray<>();

    /**
     * Leaves order type at its default of 1 and the message flag false, so loadData takes the
     * getIntroduceDetail branch.
     */
    public static void startActivity(Context context, int inquiryId) {
        Intent intent = new Intent(context, InquiryFormDetailActivity.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        context.startActivity(intent);
    }

    /**
     * With the flag true and no order type, loadData uses getIntroduceDetailOld.
     */
    public static void startActivity(Context context, int inquiryId, boolean isFromMessage) {
        Intent intent = new Intent(context, InquiryFormDetailActivity.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        intent.putExtra(EXTRA_ISFROMMESSAGE, isFromMessage);
        context.startActivity(intent);
    }

    /**
     * An order_type of 2 selects getIntroduceTypeDetail and the "-" placeholders in the two
     * history fields; any other value behaves like the default.
     */
    public static void startActivity(Context context, int inquiryId, int order_type) {
        Intent intent = new Intent(context, InquiryFormDetailActivity.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        intent.putExtra(EXTRA_ORDER_TYPE, order_type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fills the @BindView fields for this activity; those view fields are null until this has
        // run.
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_form_detail;
    }

    @Override
    protected void build() {
        // A missing id reads as 0, which is still sent in the request.
        inquiryId = getIntent().getIntExtra(EXTRA_INQUIRY_ID, 0);
        order_type = getIntent().getIntExtra(EXTRA_ORDER_TYPE, 1);
        isFromMessage = getIntent().getBooleanExtra(EXTRA_ISFROMMESSAGE, false);
        setTitle("问诊信息");
        hide(button);
        loadData();
        background.setParams(UserUtils.getUserId());
    }

    private void loadData() {
        // The order type is checked first, so order_type 2 wins even when isFromMessage is also
        // true.
        if (order_type == 2) {
            ant.run(apiService.getIntroduceTypeDetail(inquiryId), new Callback<IntroduceDetailBean>() {
                @Override
                public void onSuccess(IntroduceDetailBean response) {
                    showUserInfo(response);
                }
            });
        } else if (isFromMessage) {
            ant.run(apiService.getIntroduceDetailOld(inquiryId), new Callback<IntroduceDetailBean>() {
                @Override
                public void onSuccess(IntroduceDetailBean response) {
                    showUserInfo(response);
                }
            });
        } else {
            newParam().addParam("id", inquiryId);
            ant.run(apiService.getIntroduceDetail(inquiryId), new Callback<IntroduceDetailBean>() {
                @Override
                public void onSuccess(IntroduceDetailBean response) {
                    showUserInfo(response);
                }
            });
        }

    }

    /**
     * Writes each bean field into its view with a placeholder when the field is missing or empty,
     * then hands the remaining fields to the four set* helpers.
     */
    public void showUserInfo(IntroduceDetailBean bean) {

        List<String> medicines = new ArrayList<>();
        // A null medicines field keeps the empty list, so the placeholder is shown instead of
        // parsing.
        if (bean.medicines != null)
            medicines = JsonTools.fromJsonToList(bean.medicines, String.class);
        if (medicines.isEmpty()) {
            inquiryMedicines.setText("无");
        } else {
            // Each entry is prefixed with a newline and substring(1) drops the first one. For
            // example, ["A","B"] builds "\nA\nB" and shows "A\nB".
            String temp = "";
            for (String v : medicines) {
                temp += "\n" + v;
            }
            inquiryMedicines.setText(temp.substring(1));
        }

        // pregnancy is a nullable Boolean: null shows "-", and true or false choose between the
        // two fixed texts.
        if (bean.pregnancy != null) {
            if (bean.pregnancy) {
                pregnancy.setText("有妊娠史");
            } else {
                pregnancy.setText("无妊娠史");
            }
        } else {
            pregnancy.setText("-");
        }

        if (bean.allergy != null) {
            if (bean.allergy) {
                String text = "";
                // A null allergy_source leaves only the suffix text.
                if (bean.allergy_source != null) {
                    text = bean.allergy_source;
                }
                allergy.setText(text + "过敏");
            } else {
                allergy.setText("无过敏");
            }
        } else {
            allergy.setText("-");
        }

        String content = bean.content;
        if (content == null || content.isEmpty()) {
            inquiryContent.setText("无");
        } else {
            inquiryContent.setText(content);
        }

        nameText.setText(bean.patient_name);
        sexText.setText(bean.patient_sex);
        // An age of 0 is treated as unknown, and the age is computed from patient_birthday
        // instead.
        if (bean.patient_age == 0) {
            ageText.setText(ChickenRibsUtils.getAge(bean.patient_birthday) + "岁");
        } else {
            ageText.setText(bean.patient_age + "岁");
        }

        if (!TextUtils.isEmpty(bean.question)) {
            askContent.setText(bean.question);
        } else {
            askContent.setText("无");
        }


        setDisease(bean);
        setOtherDisease(bean);
        setMedicineHistory(bean);
        setInquiryInfo(bean);
    }

    /**
     * A null or empty hospital shows the placeholder. Otherwise the hospital is shown and the
     * office is appended after a full-width comma, but only when the office is not blank. A
     * whitespace-only hospital passes the isEmpty check and is shown as it is.
     */
    private void setInquiryInfo(IntroduceDetailBean bean) {
        if (bean.clinic_hospital == null) {
            inquiryInfo.setText("无");
        } else if (StringUtils.isEmpty(bean.clinic_hospital)) {
            inquiryInfo.setText("无");
        } else {
            inquiryInfo.setText(bean.clinic_hospital);
            if (StringUtils.isNotBlank(bean.clinic_office)) {
                inquiryInfo.append("，" + bean.clinic_office);
            }
        }

        // When the parsed list is empty, the method returns early and the grid never gets a layout
        // manager or adapter.
        List<String> recordInfo = JsonTools.fromJsonToList(bean.record_url, String.class);
        if (recordInfo.isEmpty()) {
            return;
        }
        dataList.addAll(recordInfo);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * One grid cell per entry in dataList.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_grid_photo, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            ImageView imageView = holder.get(R.id.iv_photo);
            // Signs the stored path with the user id and a validity of 60 * 60, that is 3600, in
            // the unit signUrl uses. The image is loaded in the callback only when at least one
            // URL comes back.
            PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), userId, 60 * 60, new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> strings) {
                    if (strings.size() > 0) {
                        String url = strings.get(0);
                        // Later binds of the same position still display the newly signed URL, but
                        // the click handler keeps using the first one cached.
                        if (urlArray.get(position) == null) {
                            urlArray.put(position, url);
                        }

                        ImageUtils.display(imageView, url);
                    }
                    return null;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PictureActivity.class);
                    // Until the signing callback has run for this position, urlArray has no entry,
                    // so the extra is null.
                    intent.putExtra("path", urlArray.get(position));
                    context.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    /**
     * A null field shows "-" for order type 2 and the not-filled text otherwise. A present but
     * empty JSON list shows the placeholder, and a non-empty list is joined with full-width
     * commas.
     */
    private void setMedicineHistory(IntroduceDetailBean bean) {
        if (bean.medication_history == null) {
            if (order_type == 2) {
                medicineHistory.setText("-");
            } else {
                medicineHistory.setText("未填写");
            }
            return;
        }

        List<String> datas = JsonTools.fromJsonToList(bean.medication_history, String.class);
        if (datas.isEmpty()) {
            medicineHistory.setText("无");
        } else {
            medicineHistory.setText(ChickenRibsUtils.toString(datas, "，"));
        }
    }

    /**
     * Same rules as setMedicineHistory, applied to other_disease_history.
     */
    private void setOtherDisease(IntroduceDetailBean bean) {
        if (bean.other_disease_history == null) {
            if (order_type == 2) {
                diseaseHistory.setText("-");
            } else {
                diseaseHistory.setText("未填写");
            }
            return;
        }

        List<String> datas = JsonTools.fromJsonToList(bean.other_disease_history, String.class);
        if (datas.isEmpty()) {
            diseaseHistory.setText("无");
        } else {
            diseaseHistory.setText(ChickenRibsUtils.toString(datas, "，"));
        }
    }

    /**
     * Parses patient_disease as a JSON string list. If the parse throws for any reason, the raw
     * field text is shown instead. When getDiseaseYear is not null, the duration is appended as
     * the current year minus that year; for example, a year three less than the current one
     * appends "，3年".
     */
    private void setDisease(IntroduceDetailBean bean) {
        try {
            List<String> diseases = JsonTools.fromJsonToList(bean.patient_disease, String.class);
            if (diseases.isEmpty()) {
                diseaseInfo.setText("未填写");
            } else {
                String str = ChickenRibsUtils.toString(diseases, "，");
                Integer year = bean.getDiseaseYear();
                if (year != null) {
                    str += "，" + (Calendar.getInstance().get(Calendar.YEAR) - year) + "年";
                }
                diseaseInfo.setText(str);
            }
        } catch (Exception e) {
            diseaseInfo.setText(bean.patient_disease);
        }
    }
}
