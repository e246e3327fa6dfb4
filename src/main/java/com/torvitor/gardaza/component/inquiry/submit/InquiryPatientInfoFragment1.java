/*
 * Collects a patient's name, sex, birth date, ID type and ID number before an inquiry and decides
 * which screen comes next. build sets input limits and calls showInfo, which prefills each field
 * from values saved locally or, failing that, from the user's PatientDetail. On the button,
 * clickButton validates the fields in order; for the first ID type it also runs an asynchronous
 * remote name check, and only a passing result reaches submitData. submitData saves the values
 * locally under the keys that showInfo reads, then opens the first unfinished step or saves the
 * data to the server. The birthday Calendar and the picker position in idcardTypeHelper are shared
 * by prefill, the pickers and submit.
 */
package com.torvitor.gardaza.component.inquiry.submit;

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
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.buymedicine.model.UserInfoCheckBean;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.AlertDialog3;
import com.torvitor.gardaza.view.dialog.OnePickerDialog;
import com.torvitor.gardaza.view.dialog.PickerDialogHelper;
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class InquiryPatientInfoFragment1 extends BaseSupportToolbarFragment {
    @BindView(R.id.constraint)
    LinearLayout constraintName;
    @BindView(R.id.constraint_birthday)
    ConstraintLayout constraintBirthday;
    @BindView(R.id.linear_id_card)
    LinearLayout linearIdCard;
    @BindView(R.id.patient_idcard_type)
    ConstraintLayout patientIdcardType;
    @BindView(R.id.id_card)
    EditText idCard;
    @BindView(R.id.choose_type)
    TextView chooseType;
    @BindView(R.id.mHeaderContent)
    TextView mHeaderContent;
    /**
     * Starts at the current time; the birth date label is what validation checks, while this
     * Calendar is the value that gets saved and sent.
     */
    Calendar birthday = Calendar.getInstance();
    @BindView(R.id.patient_name)
    EditText patientName;
    @BindView(R.id.patient_birthday)
    TextView patientBirthday;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.patient_sex)
    RadioGroup patientSex;
    /**
     * Position 0 selects the first title, which gets the local format check and the remote name
     * check; position 1 skips both.
     */
    PickerDialogHelper idcardTypeHelper = new PickerDialogHelper(new String[]{"身份证","护照"});
    @BindView(R.id.button)
    Button button;
    /**
     * Set in build and read without a null check by showInfo and submitData, so build must run
     * before either of them.
     */
    PatientDetail detail;

    @Override
    protected void build() {
        setTitle("填写患者信息");
        detail = UserUtils.getUserDetail();
        // Each filter array replaces any filters set in the layout, capping the name at 10
        // characters and the ID number at 18.
        patientName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        idCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        // Must come after detail is assigned above.
        showInfo();
    }

    /**
     * Inquiry types 501 and 502 each get their own header text; any other type leaves the header
     * as set in the layout.
     */
    public void showInfo(){
        if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType()==501){
            mHeaderContent.setText("图文问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        }else if (CurrentDoctorInfoHolder.INSTANCE.getInquiryType()==502){
            mHeaderContent.setText("视频问诊前，请先补充患者信息，可以帮助医生更快的给出更准确的诊断结果，信息仅供医生可见。");
        }
        // For each field, a locally saved value wins over detail; if neither is present, the field
        // keeps its layout default.
        if (getLocalData("patient_name") != null) {
            patientName.setText((CharSequence) getLocalData("patient_name"));
        } else if (detail.patient_name != null) {
            patientName.setText(detail.patient_name);
        }
        if (getLocalData("patient_birthday") != null) {
            patientBirthday.setText(DateFormatUtils.formatDate(((Date)getLocalData("patient_birthday"))));
            // The Calendar is set together with the label, so a later submit saves the same date
            // that is shown.
            birthday.setTime(((Date)getLocalData("patient_birthday")));
        } else if(detail.patient_birthday!=null) {
            patientBirthday.setText(DateFormatUtils.formatDate(detail.patient_birthday));
            birthday.setTime(detail.patient_birthday);
        }
        // A saved sex value that matches neither string leaves both buttons unchecked; it does not
        // fall back to detail.
        if (getLocalData("patient_sex") != null) {
            if ("男".equals(getLocalData("patient_sex"))) {
                rbMale.setChecked(true);
            } else if ("女".equals(getLocalData("patient_sex"))) {
                rbFemale.setChecked(true);
            }
        } else {
            if ("男".equals(detail.patient_sex)) {
                rbMale.setChecked(true);
            } else if ("女".equals(detail.patient_sex)) {
                rbFemale.setChecked(true);
            }
        }

        // A saved type that matches neither title is still shown, but the picker position is left
        // as it was.
        if (getLocalData("patient_idtype")!=null){
            chooseType.setText((CharSequence)getLocalData("patient_idtype"));
            if (getLocalData("patient_idtype").equals("身份证")){
                idcardTypeHelper.setPosition(0);
            }else if (getLocalData("patient_idtype").equals("护照")){
                idcardTypeHelper.setPosition(1);
            }
        }else {
            // With no type in detail, the first title is the default; an unrecognised type leaves
            // both the label and the position unchanged.
            if (detail.patient_idtype == null) {
                idcardTypeHelper.setPosition(0);
                chooseType.setText("身份证");
            } else {
                if (detail.patient_idtype.equals("身份证")) {
                    chooseType.setText(detail.patient_idtype);
                    idcardTypeHelper.setPosition(0);
                } else if (detail.patient_idtype.equals("护照")) {
                    chooseType.setText(detail.patient_idtype);
                    idcardTypeHelper.setPosition(1);
                }
            }
        }

        if (getLocalData("patient_idcardnum")!=null){
            idCard.setText((CharSequence)getLocalData("patient_idcardnum"));
        }else if (detail.patient_idcardnum!=null){
            idCard.setText(detail.patient_idcardnum);
        }

    }

    @OnClick(R.id.constraint_birthday)
    protected void clickBirthday(View v){
        DatePickDialog dialog = new DatePickDialog(context);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setType(DateType.TYPE_YMD);
        // The dialog's year range is limited to 200.
        dialog.setYearLimt(200);
        // The selected date updates both the Calendar that gets saved and the label that
        // validation checks.
        dialog.setOnSureLisener(date -> {
            birthday.setTime(date);
            patientBirthday.setText(DateFormatUtils.formatDate(birthday.getTime()));
        });
        dialog.show();
    }

    @OnClick(R.id.patient_sex)
    public void clickSex(){
        // The listener is installed only when the group itself is clicked, so sex changes made
        // before that click are not reported to the analytics helper.
        patientSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_male) {
                    rbMale.setChecked(true);
                } else if (i == R.id.rb_female) {
                    rbFemale.setChecked(true);
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, i);
            }
        });
    }

    @OnClick(R.id.patient_idcard_type)
    public void clickCardType(View v){
        select();
    }

    /**
     * The wheel shows the helper's titles; choosing an entry stores its index as the position and
     * shows its title as the type label.
     */
    private void select(){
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
                idcardTypeHelper.setPosition(position);
                String cardType = idcardTypeHelper.getTitles()[position];
                chooseType.setText(cardType);
            }
        });
        dialog.show();
        // The wheel is moved to the current position after the dialog is shown, so it opens on the
        // type already chosen.
        dialog.setPostion(idcardTypeHelper.getPosition());
    }

    @OnClick(R.id.button)
    public void clickButton(){
        // The checks run in this order and stop at the first failure; a name of only spaces passes
        // the empty check but fails the blank check below.
        if (patientName.getText().toString().isEmpty()){
            showAlert("请填写患者姓名");
            return;
        }
        if(StringUtils.isBlank(patientName.getText().toString())){
            showAlert("请正确填写姓名");
            return;
        }
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById returns
        // null for that id, which triggers the alert.
        RadioButton radioButton = patientSex.findViewById(patientSex.getCheckedRadioButtonId());
        if (radioButton==null){
            showAlert("请选择性别");
            return;
        }
        if (patientBirthday.getText().toString().isEmpty()){
            showAlert("请选择出生日期");
            return;
        }
        if (chooseType.getText().toString().isEmpty()){
            showAlert("请选择证件类型");
            return;
        }
        if (idCard.getText().toString().isEmpty()){
            showAlert("请填写证件号码");
            return;
        }
        // Only the first ID type gets the local format check; the second type goes straight to
        // submitData.
        if (idcardTypeHelper.getPosition()==0){
            if (!FormatUtils.validateIdcard(idCard.getText().toString())) {
                showAlert("请填写正确的证件号码");
                return;
            }
        }
        if (idcardTypeHelper.getPosition()==0){
            // The remote check runs asynchronously; submitData runs only when the callback
            // receives a bean whose status is "01", while a null bean or any other status shows
            // the mismatch alert.
            EasyToCallUtilsKt.checkIadCard(context, patientName.getText().toString(), idCard.getText().toString(), new Function1<UserInfoCheckBean, Unit>() {
                @Override
                public Unit invoke(UserInfoCheckBean userInfoCheckBean) {
                    if (userInfoCheckBean == null) {
                        showAlert("证件号码与姓名不符，请修改。");
                    } else if (userInfoCheckBean.getStatus().equals("01")) {
                        submitData();
                    } else {
                        showAlert("证件号码与姓名不符，请修改。");
                    }
                    // Returning null satisfies the Function1 signature, whose result type is Unit.
                    return null;
                }
            });
        }else {
            submitData();
        }

    }

    /**
     * Routing: if the disease data is empty, open step 2; otherwise, if other_disease_history is
     * null, open step 3; otherwise, if the clinic hospital or the record URL is blank or the
     * record fails checkInquiry, open step 4; only when none of these hold are the values sent to
     * the server.
     */
    private void submitData(){
        // clickButton has already checked that a radio button is selected before this method is
        // reached.
        RadioButton radioButton = patientSex.findViewById(patientSex.getCheckedRadioButtonId());
        setLocalData("patient_name",patientName.getText().toString());
        // The birth date is stored as a Date, matching the cast in showInfo.
        setLocalData("patient_birthday",birthday.getTime());
        setLocalData("patient_sex", radioButton.getText().toString());
        setLocalData("patient_idtype",chooseType.getText().toString());
        setLocalData("patient_idcardnum",idCard.getText().toString());
        if (detail.isDiseaseEmpty()){
            startWithPop(new InquiryPatientInfoFragment2());
        }else{
            if (detail.other_disease_history==null){
                startWithPop(new InquiryPatientInfoFragment3());
            }else{
                if (StringUtils.isBlank(detail.clinic_hospital) || StringUtils.isBlank(detail.record_url) || !UiUtils.checkInquiry(detail.record_url)) {
                    startWithPop(new InquiryPatientInfoFragment4());
                }else{
                    ApiService apiService = RetrofitTools.createApi(ApiService.class);
                    ParamMap params = newParam();
                    params.addParam("patient_id",userId);
                    params.addParam("patient_name",patientName.getText().toString());
                    // The birth date is passed as a Date, not as the formatted label text.
                    params.addParam("patient_birthday",birthday.getTime());
                    params.addParam("patient_sex",radioButton.getText().toString());
                    params.addParam("patient_idtype",chooseType.getText().toString());
                    params.addParam("patient_idcardnum",idCard.getText().toString());
                    // Only success is handled here; type 502 selects one inquiry label, and any
                    // other type selects the other, both for the dialog title and for its message.
                    ant.run(apiService.setPatientDetail(params), new Callback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            String inquiryName = CurrentDoctorInfoHolder.INSTANCE.getInquiryType()==502 ? "视频问诊" : "图文问诊";
                            AlertDialog3 dialog3= AlertDialog3.showDialog(context, inquiryName, "您填写的患者信息" + "已经保存在“我的-健康档案-患者资料”中。" +
                                    "如果您已经填写完整，下次将跳过填写过程。" +
                                    "点击下一步开始" + inquiryName + "。", new AlertDialog3.OnOkListener() {
                                @Override
                                public boolean callback() {
                                    // Confirming the dialog opens the inquiry submission screen in
                                    // place of this fragment.
                                    startWithPop(new InquirySubmit1Fragment());
                                    return true;
                                }
                            });
                            dialog3.setOkLabel("下一步");
                            dialog3.setTitle(inquiryName);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_patient_info_1;
    }
}
