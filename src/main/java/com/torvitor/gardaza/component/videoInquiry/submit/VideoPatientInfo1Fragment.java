/*
 * Collects a patient's name, sex, birthday, ID document type and ID number for a video
 * consultation. Each field is prefilled from fragment-local data saved on an earlier pass, or else
 * from the logged-in user's PatientDetail. On the button, clickButton checks the fields in order;
 * for the ID-card type it also checks the number against the name remotely, then calls submitData.
 * submitData stores the values under the keys showInfo reads, then opens the first later page
 * whose part of the detail is missing, or saves via setPatientDetail. idcardTypeHelper's position
 * is shared: showInfo and the picker set it, and clickButton reads it to choose the checks.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.annotation.SuppressLint;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.bean.DateType;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.dialog.OnePickerDialog;
import com.torvitor.gardaza.view.dialog.PickerDialogHelper;
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;
import java.util.Date;

public class VideoPatientInfo1Fragment extends BaseSupportToolbarFragment {

    @BindView(R.id.constraint)
    LinearLayout constraintName;
    @BindView(R.id.patient_name)
    EditText patientName;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.patient_sex)
    RadioGroup patientSex;
    @BindView(R.id.constraint_birthday)
    ConstraintLayout constraintBirthday;
    @BindView(R.id.patient_birthday)
    TextView patientBirthday;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.choose_type)
    TextView chooseType;
    @BindView(R.id.patient_idcard_type)
    ConstraintLayout patientIdcardType;
    @BindView(R.id.id_card)
    EditText idCard;

    @BindView(R.id.linear_id_card)
    LinearLayout linearIdCard;

    /**
     * Starts at the current time and is overwritten only together with the birthday label, so once
     * the label is non-empty (which clickButton requires) the value sent by submitData matches the
     * text shown.
     */
    Calendar birthday = Calendar.getInstance();
    /**
     * Position 0 is the ID-card type, which gets the format check and the name check; position 1
     * is the passport type.
     */
    PickerDialogHelper idcardTypeHelper = new PickerDialogHelper(new String[]{"身份证", "护照"});
    /**
     * Read by showInfo as the fallback for each field and by submitData to decide which page comes
     * next.
     */
    PatientDetail detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_patient_info_1;
    }

    @Override
    protected void build() {
        setTitle("填写患者信息");
        detail = UserUtils.getUserDetail();
        // Caps input at 10 characters for the name and 18 for the ID number; setFilters replaces
        // any filters the fields already had.
        patientName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        idCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        // Runs after detail is assigned because every fallback branch reads it.
        showInfo();
    }

    @SuppressLint("SetTextI18n")
    public void showInfo() {
        // For each field local data wins over detail; the keys match those written in submitData,
        // so coming back to this page shows what was last entered.
        if (getLocalData("patient_name") != null) {
            patientName.setText(((CharSequence) getLocalData("patient_name")));
        } else if (detail.patient_name != null) {
            patientName.setText((detail.patient_name));
        }
        if (getLocalData("patient_birthday") != null) {
            patientBirthday.setText(DateFormatUtils.formatDate(((Date) getLocalData("patient_birthday"))));
            birthday.setTime((Date) getLocalData("patient_birthday"));
        } else if (detail.patient_birthday != null) {
            patientBirthday.setText(DateFormatUtils.formatDate(detail.patient_birthday));
            birthday.setTime(detail.patient_birthday);
        }
        if (getLocalData("patient_sex") != null) {
            // The stored value is the checked button's label from submitData, so only a label
            // exactly equal to one of these two strings restores a selection; any other value
            // leaves both buttons unchecked.
            if ("男".equals(getLocalData("patient_sex"))) {
                rbMale.setChecked(true);
            } else if ("女".equals(getLocalData("patient_sex"))) {
                rbFemale.setChecked(true);
            }
        } else if ("男".equals(detail.patient_sex)) {
            rbMale.setChecked(true);
        } else if ("女".equals(detail.patient_sex)) {
            rbFemale.setChecked(true);
        }
        // A stored type sets both the label and the picker position; with no detail type the
        // ID-card type at position 0 is the default, and a detail type matching neither title
        // leaves label and position unchanged.
        if (getLocalData("patient_idtype") != null) {
            chooseType.setText((CharSequence) getLocalData("patient_idtype"));
            if(getLocalData("patient_idtype").equals("身份证")){
                idcardTypeHelper.setPosition(0);
            }else if(getLocalData("patient_idtype").equals("护照")){
                idcardTypeHelper.setPosition(1);
            }
        } else if(detail.patient_idtype == null){
                    idcardTypeHelper.setPosition(0);
                    chooseType.setText("身份证");
        }else {
            if(detail.patient_idtype.equals("身份证")){
                chooseType.setText(detail.patient_idtype);
                idcardTypeHelper.setPosition(0);
            }else if(detail.patient_idtype.equals("护照")){
                chooseType.setText(detail.patient_idtype);
                idcardTypeHelper.setPosition(1);
            }
        }
        if (getLocalData("patient_idcardnum") != null) {
            idCard.setText((CharSequence) getLocalData("patient_idcardnum"));
        } else if (detail.patient_idcardnum != null) {
            idCard.setText(detail.patient_idcardnum);
        }
    }

    @OnClick(R.id.constraint_birthday)
    protected void clickBirthday(View view) {
        // When the user confirms, the calendar is updated first and the label is formatted from
        // it, keeping the two in step.
        DatePickDialog dialog = new DatePickDialog(context);
        dialog.setMessageFormat("yyyy-MM-dd");
        //设置样式
        dialog.setType(DateType.TYPE_YMD);
        dialog.setYearLimt(200);
        //设置点击确定按钮回调
        dialog.setOnSureLisener(date -> {
            birthday.setTime(date);
            patientBirthday.setText(DateFormatUtils.formatDate(birthday.getTime()));
        });
        dialog.show();
    }

    @OnClick(R.id.patient_sex)
    public void clickSex() {
        // The listener is installed only when the group itself is clicked, and each click replaces
        // the previous listener; it checks the matching button and reports the change to the
        // analytics tracker.
        patientSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_male) {
                    rbMale.setChecked(true);
                } else if (checkedId == R.id.rb_female) {
                    rbFemale.setChecked(true);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
    }

    @OnClick(R.id.patient_idcard_type)
    public void clickCardType() {
        select();
    }

    private void select() {
        // Both methods read the helper's titles on every call, so the wheel lists exactly the
        // helper's entries in the same order as its positions.
        AbstractWheelTextAdapter adapter = new AbstractWheelTextAdapter(context, R.layout.adapter_wheel_text) {
            @Override
            protected CharSequence getItemText(int index) {
                return idcardTypeHelper.getTitles()[index];
            }

            @Override
            public int getItemsCount() {
                return idcardTypeHelper.getTitles().length;
            }
        };

        OnePickerDialog dialog = new OnePickerDialog(context, adapter, new OnePickerDialog.onSelectListener() {
            @Override
            public void onSelect(AbstractWheelTextAdapter adapter, int position) {
                // Stores the position that clickButton reads to choose its checks, then shows the
                // matching title.
                idcardTypeHelper.setPosition(position);
                String res = idcardTypeHelper.getTitles()[position];
                chooseType.setText(res);
            }
        });
        dialog.show();
        // Makes the wheel open on the currently chosen type.
        dialog.setPostion(idcardTypeHelper.getPosition());
    }


    @OnClick(R.id.button)
    public void clickButton() {
        // Checks run in order and the first failure shows its alert and returns; for example a
        // name of only spaces passes isEmpty but fails isBlank, giving the second alert.
        if (patientName.getText().toString().isEmpty()) {
            showAlert("请填写患者姓名");
            return;
        }
        if (StringUtils.isBlank(patientName.getText().toString())) {
            showAlert("请正确填写姓名");
            return;
        }
        // getCheckedRadioButtonId returns -1 when nothing is checked, so the lookup finds no view.
        if (patientSex.findViewById(patientSex.getCheckedRadioButtonId()) == null) {
            showAlert("请选择性别");
            return;
        }
        if (patientBirthday.getText().toString().isEmpty()) {
            showAlert("请选择出生日期");
            return;
        }
        if (chooseType.getText().toString().isEmpty()) {
            showAlert("请选择证件类型");
            return;
        }
        if (idCard.getText().toString().isEmpty()) {
            showAlert("请填写证件号码");
            return;
        }
        // Only the ID-card type gets the format check; a passport number just has to be non-empty.
        if (idcardTypeHelper.getPosition() == 0 && !FormatUtils.validateIdcard(idCard.getText().toString())) {

            showAlert("请填写正确的证件号码");
            return;
        }
        // ID cards are checked against the name before submitting; passports are submitted directly
        if (idcardTypeHelper.getPosition() == 0) {
            // Submission continues only when the remote result exists and its status is "01"; a
            // null result or any other status shows the mismatch alert. The lambda returns null to
            // satisfy the Kotlin function type.
            EasyToCallUtilsKt.checkIadCard(context, patientName.getText().toString(), idCard.getText().toString(), info -> {
                if (info != null && info.getStatus().equals("01")) {
                    submitData();
                } else {
                    showAlert("证件号码与姓名不符，请修改。");
                }
                return null;
            });
        } else {
            submitData();
        }

    }

    private void submitData() {
        // Cannot be null here because clickButton already required a checked button.
        RadioButton checkedRadioButton = patientSex.findViewById(patientSex.getCheckedRadioButtonId());
        // Saved before any navigation so that showInfo can restore these values if the page is
        // opened again.
        setLocalData("patient_name", patientName.getText().toString());
        setLocalData("patient_birthday", birthday.getTime());
        setLocalData("patient_sex", checkedRadioButton.getText().toString());
        setLocalData("patient_idtype", chooseType.getText().toString());
        setLocalData("patient_idcardnum", idCard.getText().toString());

        // Goes to the earliest page whose data is missing: with diseases present but
        // other_disease_history null, for example, the second branch opens
        // VideoPatientInfo3Fragment. startWithPop replaces this page in each case.
        if (detail.isDiseaseEmpty()) {
            startWithPop(new VideoPatientInfo2Fragment());

        }else if(detail.other_disease_history == null){
            startWithPop(new VideoPatientInfo3Fragment());

        }else if(detail.clinic_hospital == null){
            startWithPop(new VideoPatientInfo4Fragment());

        } else {
            // Reached only when all three later sections are filled; sends the six entered fields
            // with userId as patient_id.
            ApiService service = RetrofitTools.createApi(ApiService.class);
            ParamMap map = newParam();
            map.addParam("patient_id", userId);
            map.addParam("patient_name", patientName.getText().toString());
            map.addParam("patient_birthday", birthday.getTime());
            map.addParam("patient_sex", checkedRadioButton.getText().toString());
            map.addParam("patient_idtype", chooseType.getText().toString());
            map.addParam("patient_idcardnum", idCard.getText().toString());

            ant.run(service.setPatientDetail(map), new Callback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Shown once the save succeeds; confirming it replaces this page with
                    // VideoSubmit1Fragment.
                    AlertDialog3 dialog = AlertDialog3.showDialog(context, "视频问诊", "您填写的患者信息已经保存在“我的-健康档案-患者资料”中。如果您已经填写完整，下次将跳过填写过程。点击下一步开始视频问诊。", new AlertDialog3.OnOkListener() {
                        @Override
                        public boolean callback() {
                            startWithPop(new VideoSubmit1Fragment());
                            return true;
                        }
                    });
                    dialog.setOkLabel("下一步");
                    dialog.setTitle("视频问诊");
                }
            });
        }

    }
}
