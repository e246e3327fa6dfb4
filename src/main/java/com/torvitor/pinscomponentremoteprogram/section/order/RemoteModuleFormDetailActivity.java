/*
 * Shows a read-only inquiry form fetched from the server by its id. The static startActivity
 * overloads put the id and optionally a message flag or order type into the Intent; initView reads
 * them, hides the button and calls loadData, whose callback passes the returned bean to
 * showUserInfo. showUserInfo fills text views from the bean, decoding JSON list fields with
 * JsonTools, and setInquiryInfo also loads record image paths into dataList behind a three-column
 * grid. Each grid cell signs its path through PinsOssManager, displays the signed URL and keeps
 * the first one per position in urlArray for opening the picture screen on tap.
 */
package com.torvitor.pinscomponentremoteprogram.section.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.glide.ImageUtils;
import com.torvitor.base_net.network.Callback;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.network.RemoteApiServe;
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools;
import com.torvitor.pinscomponentremoteprogram.section.data.IntroduceDetailBean;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringUtils;

public class RemoteModuleFormDetailActivity extends BaseNewActivity {

  private static final String EXTRA_INQUIRY_ID = "EXTRA_INQUIRY_ID";
  private static final String EXTRA_ISFROMMESSAGE = "EXTRA_ISFROMMESSAGE";
  private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
  TextView inquiryMedicines;
  TextView inquiryContent;
  TextView nameLabel;
  TextView nameText;
  TextView sexLabel;
  TextView sexText;
  TextView ageText;
  TextView diseaseInfo;
  TextView askContent;
  TextView diseaseHistory;
  TextView medicineHistory;
  TextView inquiryInfo;
  RecyclerView recyclerView;
  Button button;
  /**
   * From EXTRA_INQUIRY_ID, defaulting to 0 when the starter did not set it.
   */
  int inquiryId;
  LinearLayout userCard;
  TextView textWord;
  TextView textView;
  TextView textView17;
  LinearLayout background;
  LinearLayout lineAssistantEdit;
  TextView assistantEdit;
  boolean isFromMessage;
  /**
   * Defaults to 1; the value 2 makes empty history fields show "-" instead of the not_input text.
   */
  int order_type;
  /**
   * Record image paths from record_url; the grid shows one cell per entry.
   */
  List<String> dataList = new ArrayList<>();
  /**
   * Signed URL per grid position, kept once per position so a tap opens the first URL signed for
   * that cell.
   */
  SparseArray<String> urlArray = new SparseArray<>();
  RemoteApiServe apiService = RemoteRetrofitTools.createApi(RemoteApiServe.class);
  RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(context)
          .inflate(R.layout.item_grid_photo, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      ImageView imageView = (ImageView) holder.get(R.id.iv_photo);
      // Signing runs on every bind with the user id and 3600; the callback displays the first
      // returned URL and caches it only if the position has no entry yet.
      PinsOssManager.Companion.getInstance().signUrl(dataList.get(position), RemoteUtilsKt.getUserId(), 3600, new Function1<List<String>, Unit>() {
        @Override
        public Unit invoke(List<String> strings) {
          if (strings.size() > 0) {
            String url = strings.get(0);
            if (null == urlArray.get(position)) {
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
          Intent intent = new Intent(context, RemoteModulePictureActivity.class);
          // Until the signing callback has run for this position, urlArray has no entry and the
          // extra is null.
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

  @Override
  protected void build() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_remote_form_detail;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inquiryMedicines = findViewById(R.id.inquiry_medicines);
    inquiryContent = findViewById(R.id.inquiry_content);
    nameLabel = findViewById(R.id.name_label);
    nameText = findViewById(R.id.name_text);
    sexLabel = findViewById(R.id.sex_label);
    sexText = findViewById(R.id.sex_text);
    ageText = findViewById(R.id.age_text);
    diseaseInfo = findViewById(R.id.disease_info);
    askContent = findViewById(R.id.ask_content);
    diseaseHistory = findViewById(R.id.disease_history);
    medicineHistory = findViewById(R.id.medicine_history);
    inquiryInfo = findViewById(R.id.inquiry_info);
    recyclerView = findViewById(R.id.recycler_view);
    button = findViewById(R.id.button);
    lineAssistantEdit = findViewById(R.id.line_assistant_edit);
    assistantEdit = findViewById(R.id.assistant_edit);
    initView();
    click();
  }

  private void initView() {
    // Each starter sets only some extras, so missing ones fall back to these defaults.
    inquiryId = getIntent().getIntExtra(EXTRA_INQUIRY_ID, 0);
    order_type = getIntent().getIntExtra(EXTRA_ORDER_TYPE, 1);
    isFromMessage = getIntent().getBooleanExtra(EXTRA_ISFROMMESSAGE, false);
    setTitleTv(getString(R.string.reform_info));
    RemoteUtilsKt.hide(button);
    // Views are already bound in onCreate before this request goes out, since its callback writes
    // into them.
    loadData();
  }

  private void loadData() {
    getAnt().run(apiService.getIntroduceDetail(inquiryId), new Callback<IntroduceDetailBean>() {
      @Override
      public void onSuccess(IntroduceDetailBean data) {
        showUserInfo(data);
      }
    });
  }

  @SuppressLint("SetTextI18n")
  public void showUserInfo(IntroduceDetailBean data) {
    // 拼 常用药(我带来的药物)
    {
      List<String> medicines = new ArrayList<>();
      // A null medicines field leaves the list empty, which shows the nothing text.
      if (data.medicines != null) {
        medicines = JsonTools.fromJsonToList(data.medicines, String.class);
      }
      if (medicines.isEmpty()) {
        inquiryMedicines.setText(R.string.nothing);
      } else {
        String builder = "";
        for (String str : medicines) {
          builder += "\n" + str;
        }
        // The loop prefixes every item with a newline, and substring drops the first one; for
        // ["A","B"] the text "\nA\nB" becomes "A\nB". The isEmpty check keeps this off an empty
        // string.
        String showMedicines = builder.substring(1);
        inquiryMedicines.setText(showMedicines);
      }
    }

    // 咨询内容
    {
      String content = data.content;
      if (content == null || content.isEmpty()) {
        inquiryContent.setText(context.getString(R.string.nothing));
      } else {
        inquiryContent.setText(content);
      }
    }

    // 患者信息
    {
      nameText.setText(data.patient_name);
      sexText.setText(data.patient_sex);
      // An age of 0 means none was sent, so it is computed from the birthday instead.
      if (data.patient_age == 0) {
        ageText.setText(ChickenRibsUtils.getAge(data.patient_birthday) + getString(R.string.year_old));
      } else {
        ageText.setText(data.patient_age + getString(R.string.year_old));
      }
    }

    if (!TextUtils.isEmpty(data.question)) {// 咨询主诉
      askContent.setText(data.question);
    } else {
      askContent.setText(context.getString(R.string.nothing));
    }

    // The assistant row is shown only when assistant_ext has text and hidden otherwise.
    if (!TextUtils.isEmpty(data.assistant_ext)) {// 助理编辑
      RemoteUtilsKt.show(lineAssistantEdit);
      assistantEdit.setText(data.assistant_ext);
    } else {
      RemoteUtilsKt.hide(lineAssistantEdit);
    }

    setDisease(data); // 相关疾病史
    setOtherDisease(data); // 其他疾病
    setMedicineHistory(data); // 用药史
    setInquiryInfo(data); // 就诊信息

  }

  private void setInquiryInfo(IntroduceDetailBean data) {
    // Null and empty hospital both show the nothing text; the office is appended only when it is
    // not blank, so a whitespace-only office is skipped.
    if (data.clinic_hospital == null) {
      inquiryInfo.setText(context.getString(R.string.nothing));
    } else if (StringUtils.isEmpty(data.clinic_hospital)) {
      inquiryInfo.setText(context.getString(R.string.nothing));
    } else {
      inquiryInfo.setText(data.clinic_hospital);
      if (StringUtils.isNotBlank(data.clinic_office)) {
        inquiryInfo.append("，" + data.clinic_office);
      }
    }

    List<String> strings = JsonTools.fromJsonToList(data.record_url, String.class);
    // With no record images the method returns before a layout manager or adapter is attached, so
    // the grid stays empty.
    if (strings.isEmpty()) {
      return;
    }
    // Adds to dataList without clearing it, so loading again would append to the existing entries.
    dataList.addAll(strings);
    recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    recyclerView.setAdapter(adapter);
  }

  private void setMedicineHistory(IntroduceDetailBean data) {
    // Three outcomes: a null field means never entered (not_input, or "-" for order type 2), a
    // decoded empty list shows the nothing text, and otherwise the items are joined with a
    // full-width comma.
    if (data.medication_history == null) {
      if (order_type == 2) {
        medicineHistory.setText("-");
      } else {
        medicineHistory.setText(R.string.not_input);
      }
      return;
    }

    List<String> medication_history_list = JsonTools.fromJsonToList(data.medication_history, String.class);
    if (medication_history_list.isEmpty()) {
      medicineHistory.setText(context.getString(R.string.nothing));
      return;
    }
    String text = ChickenRibsUtils.toString(medication_history_list, "，");
    medicineHistory.setText(text);
  }

  private void setOtherDisease(IntroduceDetailBean data) {
    // Follows the same three outcomes as setMedicineHistory, using other_disease_history.
    if (data.other_disease_history == null) {
      if (order_type == 2) {
        diseaseHistory.setText("-");
      } else {
        diseaseHistory.setText(R.string.not_input);
      }
      return;
    }
    List<String> other_disease_history = JsonTools.fromJsonToList(data.other_disease_history, String.class);

    if (other_disease_history.isEmpty()) {
      diseaseHistory.setText(R.string.nothing);
      return;
    }
    String text = ChickenRibsUtils.toString(other_disease_history, "，");
    diseaseHistory.setText(text);
  }

  private void setDisease(IntroduceDetailBean data) {
    try {// 有病史时间 兼容
      List<String> diseaseList = JsonTools.fromJsonToList(data.patient_disease, String.class);
      // Unlike the other history fields, an empty disease list shows not_input rather than the
      // nothing text.
      if (diseaseList.isEmpty()) {
        diseaseInfo.setText(R.string.not_input);
        return;
      }
      String info = ChickenRibsUtils.toString(diseaseList, "，");
      // When a year is available, the years elapsed are added; for a year five below the current
      // one, 5 followed by the year_old text is appended.
      Integer toIntOrNull = data.getDiseaseYear();
      if (toIntOrNull != null) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        info += "，" + (year - toIntOrNull) + getString(R.string.year_old);
      }
      diseaseInfo.setText(info);
    } catch (Exception e) {
      // Any exception while decoding or formatting falls back to showing patient_disease as the
      // raw string.
      diseaseInfo.setText(data.patient_disease);
    }
  }


  private void click() {

  }

  /**
   * Leaves order type at 1 and the message flag at false.
   */
  public static void startActivity(Context context, int inquiryId) {
    Intent intent = new Intent(context, RemoteModuleFormDetailActivity.class);
    intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
    context.startActivity(intent);
  }

  /**
   * Sets the message flag but leaves order type at its default of 1.
   */
  public static void startActivity(Context context, int inquiryId, boolean isFromMessage) {
    Intent intent = new Intent(context, RemoteModuleFormDetailActivity.class);
    intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
    intent.putExtra(EXTRA_ISFROMMESSAGE, isFromMessage);
    context.startActivity(intent);
  }

  /**
   * Sets the order type that controls the "-" placeholder; the message flag stays false.
   */
  public static void startActivity(Context context, int inquiryId, int order_type) {
    Intent intent = new Intent(context, RemoteModuleFormDetailActivity.class);
    intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
    intent.putExtra(EXTRA_ORDER_TYPE, order_type);
    context.startActivity(intent);
  }
}
