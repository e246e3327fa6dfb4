/*
 * Edits a patient's profile: personal details, ID number, contact phones, demographic pickers, a
 * three-level region choice, and optional height and weight, then posts it all to the server.
 * build() reads the stored user detail and fills the form through showUserInfo(), which also seeds
 * the region path dataList1 when a full province/city/area triple is present. Tapping the region
 * bar opens a full-screen popup; loadData() and initData() then walk down the levels, fetching
 * provinces, cities or areas according to how many entries dataList1 holds. clickSave() validates
 * the form in two stages around an optional name/ID check, and submitData() sends the request and
 * closes the screen on success.
 */
package com.torvitor.gardaza.component.person.patient;

import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.bean.DateType;
import com.google.gson.reflect.TypeToken;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.common.view.address.City;
import com.torvitor.common.view.address.Province;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.buymedicine.model.UserInfoCheckBean;
import com.torvitor.gardaza.component.person.business.AddressAdapter;
import com.torvitor.gardaza.component.person.business.AddressArea;
import com.torvitor.gardaza.component.person.business.AddressNewBean;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.listerner.TextWatcherAdapter;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.CommonEditBarLayout;
import com.torvitor.gardaza.view.dialog.OnePickerDialog;
import com.torvitor.gardaza.view.dialog.PickerDialogHelper;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter;
import com.torvitor.utils.JsonTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public class PatientSetBaseInfoActivity extends BaseActivity
{

    /**
     * Stored profile loaded in build(); showUserInfo() reads it to fill the form, and nothing in
     * this class writes back to it.
     */
    PatientDetail detail;

    @BindView(R.id.patient_relation)
    CommonBarLayout patientRelation;
    @BindView(R.id.patient_name)
    CommonEditBarLayout patientName;
    @BindView(R.id.patient_sex)
    RadioGroup patientSex;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.patient_idcard_type)
    CommonBarLayout patientIdcardType;
    @BindView(R.id.patient_idcard)
    CommonEditBarLayout patientIdcard;
    @BindView(R.id.patient_birthday)
    CommonBarLayout patientBirthday;
    @BindView(R.id.patient_tel)
    CommonEditBarLayout patientTel;
    @BindView(R.id.patient_tel_backup)
    CommonEditBarLayout patientTelBackup;
    @BindView(R.id.patient_city)
    CommonBarLayout patientCity;
    @BindView(R.id.patient_address)
    CommonEditBarLayout patientAddress;
    @BindView(R.id.patient_relation_backup)
    CommonBarLayout patientRelationBackup;

    @BindView(R.id.patient_minzu)
    CommonBarLayout patientMinzu;
    @BindView(R.id.patient_education)
    CommonBarLayout patientEducation;
    @BindView(R.id.patient_occupation)
    CommonBarLayout patientOccupation;

    @BindView(R.id.patient_weight)
    CommonEditBarLayout patientWeight;
    @BindView(R.id.patient_height)
    CommonEditBarLayout patientHeight;
    @BindView(R.id.btn_save)
    Button button;

    /**
     * Each helper holds a fixed option list plus the last selected index. clickSave() relies on
     * position 0 of idcardTypeHelper being the option that gets ID-number validation.
     */
    PickerDialogHelper relationHelper = new PickerDialogHelper(new String[]{"本人", "夫妻", "患者父母", "患者子女", "亲戚", "朋友", "其他"});
    PickerDialogHelper idcardTypeHelper = new PickerDialogHelper(new String[]{"身份证", "护照"});
    PickerDialogHelper minzuHelper = new PickerDialogHelper(new String[]{"未知", "汉族", "回族", "满族", "壮族", "土家族", "维吾尔族", "蒙古族", "藏族", "其他"});
    PickerDialogHelper educationHelper = new PickerDialogHelper(new String[]{"未知", "本科", "研究生", "大专", "中专", "技校", "高中", "初中", "小学", "文盲"});
    PickerDialogHelper occupationHelper = new PickerDialogHelper(new String[]{"未知", "工人", "教师", "农民", "干部", "学生", "职员", "退休", "其他"});
    Province province;
    City city;
    List<Province> provinceList;
    /**
     * Indexed in parallel with barGroup: entry i is the option source for bar i. Both relation
     * bars, at 0 and 2, point to the same relationHelper, so they share one remembered wheel
     * position.
     */
    PickerDialogHelper[] helperGroup = new PickerDialogHelper[]{relationHelper, idcardTypeHelper, relationHelper, minzuHelper, educationHelper, occupationHelper};
    /**
     * The order of these ids must match helperGroup, because clickBaseInfo() turns a tapped bar
     * into an index into both arrays.
     */
    @BindViews({R.id.patient_relation, R.id.patient_idcard_type, R.id.patient_relation_backup, R.id.patient_minzu, R.id.patient_education, R.id.patient_occupation})
    CommonBarLayout[] barGroup;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_patient_set_baseinfo;
    }

    /**
     * Rebuilt on every initData() call, so any listeners set on earlier instances are dropped.
     */
    AddressAdapter adapter;
    AddressArea adapterArea;
    /**
     * Options shown at the current popup level; each loadData() response clears and refills it.
     */
    ArrayList<AddressNewBean> dataList = new ArrayList<>();
    /**
     * Selected region path, holding 0 to 3 entries (province, city, area) in that order. Its size
     * decides which level loadData() fetches and which codes submitData() sends.
     */
    ArrayList<AddressNewBean> dataList1 = new ArrayList<>();
    /**
     * Holds the birthday that gets submitted. It starts at the current time and is overwritten by
     * the stored birthday, the date picker, or the birth date parsed from an ID number.
     */
    Calendar birthday = Calendar.getInstance();

    @Override
    protected void build()
    {
        setTitle("基本信息");
        detail = UserUtils.getUserDetail();
        // Caps each field's input length. An 18-character ID number or an 11-digit phone number
        // fits its field exactly.
        patientName.setInputLength(10);
        patientIdcard.setInputLength(18);
        patientTel.setInputLength(11);
        patientTelBackup.setInputLength(11);
        patientAddress.setInputLength(200);
        patientWeight.setInputLength(5);
        patientHeight.setInputLength(5);
        // The phone keypad and number keypad help with entry, but submitData() still checks the
        // phones and parses height and weight.
        patientTel.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        patientTelBackup.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        patientWeight.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        patientHeight.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // This must run before the watcher is attached below, so that filling in the stored ID
        // number does not trigger the birthday parse.
        showUserInfo();

        patientIdcard.getEditText().addTextChangedListener(new TextWatcherAdapter(patientIdcard.getEditText(), new TextWatcherAdapter.TextWatcherListener()
        {
            @Override
            public void onTextChanged(EditText view, String s)
            {
                // Only the first ID type gets a parsed birth date, and only once FormatUtils
                // accepts the whole number; partial input returns early on each keystroke.
                if (idcardTypeHelper.getPosition() != 0 || !FormatUtils.validateIdcard(s))
                {
                    return;
                }

                // A birthday already shown, whether stored or picked, is never overwritten by the
                // ID number.
                if (!patientBirthday.isEmpty())
                {
                    return;
                }

                // Characters 6 to 13 are read as yyyyMMdd. For example, a number whose digits 6 to
                // 13 are 19900215 gives year 1990, month 2 and day 15.
                int year = Integer.valueOf(s.substring(6, 10));
                int month = Integer.valueOf(s.substring(10, 12));
                int day = Integer.valueOf(s.substring(12, 14));

                // Calendar months are zero-based, so month 2 is stored as 1; the field also
                // displays the reformatted date.
                birthday.set(year, month - 1, day);
                patientBirthday.setTextRight(DateFormatUtils.formatDate(birthday.getTime()));
            }
        }));
    }

    /**
     * Copies each stored field into its widget. Null text fields go straight to setTextRight,
     * while the birthday, address, weight and height are guarded.
     */
    public void showUserInfo()
    {
        patientRelation.setTextRight(detail.patient_relation);
        patientName.setTextRight(detail.patient_name);
        // If the stored sex matches neither radio label, neither button is checked, and
        // clickSave() will ask for one.
        if ("男".equals(detail.patient_sex))
        {
            rbMale.setChecked(true);
        }
        else if ("女".equals(detail.patient_sex))
        {
            rbFemale.setChecked(true);
        }
        patientIdcardType.setTextRight(detail.patient_idtype);
        // Restores the ID-type wheel position from the stored label, so the birthday watcher and
        // clickSave() see the right type. An unknown label leaves the helper's default position in
        // place.
        if (detail.patient_idtype!=null){
            if (detail.patient_idtype.equals("身份证")){
                idcardTypeHelper.setPosition(0);
            }else if (detail.patient_idtype.equals("护照")){
                idcardTypeHelper.setPosition(1);
            }

        }
        patientIdcard.setTextRight(detail.patient_idcardnum);
        if (detail.patient_birthday != null)
        {
            patientBirthday.setTextRight(DateFormatUtils.formatDate(detail.patient_birthday));
            birthday.setTime(detail.patient_birthday);
        }
        patientTel.setTextRight(detail.patient_tel);
        patientTelBackup.setTextRight(detail.contact_tel);
        patientRelationBackup.setTextRight(detail.contact_relation);
        // The region path is seeded only when all three codes are non-empty. The popup then opens
        // at the area level with the stored area marked; otherwise it starts at provinces.
        if (detail.province_code!=null&&detail.city_code!=null&&detail.area_code!=null&&!detail.province_code.isEmpty()&&!detail.city_code.isEmpty()&&!detail.area_code.isEmpty()){
            patientCity.setTextRight(detail.contact_province+" "+detail.contact_city+" "+detail.contact_area);
            dataList1.clear();
            AddressNewBean province = new AddressNewBean(detail.province_code,detail.contact_province,null,null,null,false);
            AddressNewBean city = new AddressNewBean(detail.city_code,detail.contact_city,null,null,null,false);
            AddressNewBean area = new AddressNewBean(detail.area_code,detail.contact_area,null,null,null,false);
            dataList1.add(province);
            dataList1.add(city);
            dataList1.add(area);

        }
        if (detail.contact_address != null)
        {
            patientAddress.setTextRight(detail.contact_address);
        }
        patientMinzu.setTextRight(detail.patient_nation);
        patientEducation.setTextRight(detail.patient_edu);
        patientOccupation.setTextRight(detail.patient_job);

        // Zero or missing values leave the field empty, which matches submitData() rejecting 0 and
        // sending null for empty fields.
        if (detail.patient_weight != null && detail.patient_weight > 0)
        {
            patientWeight.setTextRight(String.valueOf(detail.patient_weight));
        }
        if (detail.patient_height != null && detail.patient_height > 0)
        {
            patientHeight.setTextRight(String.valueOf(detail.patient_height));
        }
    }

    /**
     * Opens a year-month-day picker and writes the chosen date both to the Calendar that gets
     * submitted and to the displayed text.
     */
    @OnClick(R.id.patient_birthday)
    protected void clickBirthday(View view)
    {
        DatePickDialog dialog = new DatePickDialog(context);
        dialog.setType(DateType.TYPE_YMD);
        dialog.setMessageFormat("yyyy-MM-dd");
        // Limits how many years the picker lets the user scroll through.
        dialog.setYearLimt(200);
        dialog.setOnSureLisener(date -> {
            birthday.setTime(date);
            patientBirthday.setTextRight(DateFormatUtils.formatDate(birthday.getTime()));
        });
        dialog.show();
    }

    /**
     * One handler serves all six picker bars. The tapped view's position in barGroup selects the
     * matching helper.
     */
    @OnClick({R.id.patient_relation, R.id.patient_idcard_type, R.id.patient_relation_backup, R.id.patient_minzu, R.id.patient_education, R.id.patient_occupation})
    protected void clickBaseInfo(View view)
    {
        choose(ArrayUtils.indexOf(barGroup, view));
    }

    /**
     * showPop() must come first, because the loadData() callbacks reach initData(), which uses the
     * RecyclerViews and title view that showPop() assigns.
     */
    @OnClick(R.id.patient_city)
    protected void clickCity(View view)
    {
        showPop();
        loadData();
    }

    /**
     * Picks the level to fetch from the size of dataList1: 0 fetches provinces, 1 fetches the
     * cities of entry 0, and 2 or 3 fetch the areas of entry 1. Every branch replaces dataList and
     * rebuilds the popup lists through initData().
     */
    private void loadData() {
        // An empty path fetches the top level and sends no code.
        if (dataList1.isEmpty()) {
         //省份
            ParamMap map = newParam();

            ant.run(apiService.getProvinceList(map), new Callback<List<AddressNewBean>>() {
                @Override
                public void onSuccess(List<AddressNewBean> addressNewBeans) {
                    dataList.clear();
                    dataList.addAll(addressNewBeans);
                    initData(dataList);
                }
                @Override
                public boolean onAppError(HttpResponse<List<AddressNewBean>> t) {
                    // Returning true after showing the server message appears to mark the error as
                    // handled here.
                    showToast(t.message);
                    return true;
                }
            });
        } else if (dataList1.size() == 1){ // 城市
            // With one entry the province code keys the city list; for example, a path [P]
            // requests the cities of P.
            ParamMap map = newParam().addParam("province_code", dataList1.get(0).getCode());
            ant.run(apiService.getCityList(map), new Callback<List<AddressNewBean>>() {
                @Override
                public void onSuccess(List<AddressNewBean> addressNewBeans) {
                    dataList.clear();
                    dataList.addAll(addressNewBeans);
                    initData(dataList);
                }
                @Override
                public boolean onAppError(HttpResponse<List<AddressNewBean>> t) {
                    showToast(t.message);
                    return true;
                }
            });
        } else {
            // With two or three entries the city code at index 1 is used, so a path [P, C, A]
            // reloads C's areas and lets the user switch area.
            ParamMap map = newParam().addParam("city_code", dataList1.get(1).getCode());
            ant.run(apiService.getAreaList(map), new Callback<List<AddressNewBean>>() {
                @Override
                public void onSuccess(List<AddressNewBean> addressNewBeans) {
                    dataList.clear();
                    dataList.addAll(addressNewBeans);
                    initData(dataList);
                }
                @Override
                public boolean onAppError(HttpResponse<List<AddressNewBean>> t) {
                    showToast(t.message);
                    return true;
                }
            });
        }



    }

    /**
     * Builds fresh adapters for the option list and the breadcrumb row, sets the title for the
     * current level, and wires the click handlers that change dataList1 and reload.
     */
    private void initData(ArrayList<AddressNewBean> dataList)
    {
        // With a full path, only the option whose code matches the chosen area is flagged as
        // selected; every other item is explicitly cleared.
        if (dataList1.size() == 3) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getCode().equals(dataList1.get(2).getCode())) {
                    dataList.get(i).setSelectCode(true);
                }else {
                    dataList.get(i).setSelectCode(false);
                }
            }
        }
        adapter = new AddressAdapter(dataList);
        adapterArea = new AddressArea(context, dataList1);
        recycleSelect.setAdapter(adapter);
        recycleArea.setAdapter(adapterArea);
        // Level 0 hides the breadcrumb row and divider because there is nothing chosen yet to
        // show.
        if (dataList1.isEmpty()){
            selectAreaText.setText("选择省份/地区");
            recycleSelect.scrollToPosition(0);
            UiUtils.hide(areaDivider);
            UiUtils.hide(recycleArea);
        }else if (dataList1.size() == 1){
            selectAreaText.setText("选择城市");
            recycleSelect.scrollToPosition(0);
            UiUtils.show(areaDivider);
            UiUtils.show(recycleArea);
        }else if (dataList1.size() == 2){
            selectAreaText.setText("选择区/县");
            recycleSelect.scrollToPosition(0);
            UiUtils.show(areaDivider);
            UiUtils.show(recycleArea);
        }else {
            selectAreaText.setText("");
            UiUtils.show(areaDivider);
            UiUtils.show(recycleArea);
            for (int n = 0; n < dataList.size(); n++) {
                if (dataList.get(n).getCode().equals(dataList1.get(2).getCode())) {
                    recycleSelect.scrollToPosition(n);
                }
            }
        }

        // Tapping a breadcrumb cuts the path back to that level and reloads it. Position 0 clears
        // everything and goes back to provinces; position 1 keeps only the province and goes back
        // to cities; any other position drops the area.
        adapterArea.setOnClick(new AddressArea.OnClickListener() {
            @Override
            public void onClick(int position) {
                if (position==0){
                    dataList1.clear();
                }else if (position==1){
                    // At position 1 the path has 2 or 3 entries. A third entry is removed first so
                    // that index 1 is still valid for the next removal.
                    if (dataList1.size()!=2){
                        dataList1.remove(2);
                    }
                    dataList1.remove(1);
                }else {
                    dataList1.remove(2);
                }
                loadData();
            }
        });

        // Works out the level of the tapped option from the parent codes it carries. An item with
        // both a province and a city code is an area, one with only a province code is a city, and
        // one with neither is a province.
        adapter.setOnClick(new AddressAdapter.OnClickListener() {
            @Override
            public void onClick(AddressNewBean addressNewBean) {
                if (addressNewBean.getProvince_code()!=null&&!addressNewBean.getProvince_code().isEmpty()){
                    if (addressNewBean.getCity_code()!= null&&!addressNewBean.getCity_code().isEmpty()){
                        // Picking an area appends it to a two-entry path or replaces the area in a
                        // full path.
                        if (dataList1.size() == 2) {
                            dataList1.add(addressNewBean);
                        }else {
                            dataList1.set(2,addressNewBean);
                        }
                        // A chosen area completes the path, so the popup closes and its dismiss
                        // listener writes the new text to the region bar. loadData() below still
                        // runs afterwards.
                        popupWindow.dismiss();
                    }else {
                        // Picking a city fills or replaces index 1, and any area chosen under the
                        // old city is removed.
                        if (dataList1.size() == 1) {
                            dataList1.add(addressNewBean);
                        } else if (dataList1.size() == 2) {
                            dataList1.set(1,addressNewBean);
                        }else {
                            dataList1.remove(2);
                            dataList1.set(1,addressNewBean);
                        }
                    }
                }else {
                    // 选中省份，集合只保留这一项
                    dataList1.clear();
                    // The new one-entry path makes loadData() fetch this province's cities.
                    dataList1.add(addressNewBean);
                }
                loadData();

            }
        });
    }

    /**
     * These are reassigned by each showPop() call. initData() and the dismiss listener always act
     * on the most recently created popup.
     */
    PopupWindow popupWindow;
    private RecyclerView recycleArea;
    private RecyclerView recycleSelect;
    private TextView selectAreaText;
    private View areaDivider;

    /**
     * Builds and shows a full-screen region picker at the bottom of the screen and dims the status
     * bar while it is open. The dismiss listener restores the bar colors and writes the chosen
     * path into the region bar.
     */
    private void showPop()
    {
        View parent = LayoutInflater.from(context).inflate(R.layout.activity_patient_address_detail, null);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_address_select, null);
        // 给PopupView设置布局文件
        recycleArea = view.findViewById(R.id.recycleArea);
        recycleSelect = view.findViewById(R.id.recycleSelect);
        selectAreaText = view.findViewById(R.id.select_area_text);

        ImageView icon_cancel = view.findViewById(R.id.icon_cancel);
        LinearLayout outside = view.findViewById(R.id.outside);
        areaDivider = view.findViewById(R.id.view1);
        // These bar changes are undone in onDismiss, so every way of closing the popup has to go
        // through dismiss().
        setStatusBarBgColor(R.color.C_40000000);
        setToolbarBackground(R.color.C_transparent);
        setTitleLeftBackground(R.color.C_transparent, 0);

        recycleArea.setLayoutManager(new LinearLayoutManager(context));
        // The breadcrumb row and the option list each get a divider; the breadcrumb divider is
        // given a color.
        recycleArea.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, R.color.C_ffffff));

        recycleSelect.setLayoutManager(new LinearLayoutManager(context));
        recycleSelect.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL));
        // Width and height are set to MATCH_PARENT, so the popup covers the whole screen. The
        // close icon and the outside area are view children and dismiss it explicitly.
        popupWindow = new PopupWindow(view);
// 宽度铺满
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置PopupWindow的内容View
        popupWindow.setContentView(view);
// 设置PopupWindow的焦点
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
// 显示PopupWindow，其中：
// 第一个参数是PopupWindow的父View
// 第二个参数是PopupWindow相对父View的位置
// 第三个参数是PopupWindow归于父View的横向位置
// 第四个参数是PopupWindow归于父View的纵向位置
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        icon_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String s = "";
                // Joins the chosen names, each with two leading spaces. For example, a path [A, B,
                // C] gives "  A  B  C", and an empty path leaves the bar blank.
                for (int i = 0; i < dataList1.size(); i++) {
                    s += "  "+dataList1.get(i).getName();
                }
                patientCity.setTextRight(s);

                setStatusBarBgColor(R.color.C_transparent);
                setToolbarBackground(R.color.C_transparent);
                setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray);
            }
        });
    }

    /**
     * Stage one of validation. It checks the relation, a non-blank name, the sex, the ID type and
     * the ID number, then either runs the name/ID check or goes straight to submitData() for the
     * stage-two checks and the request.
     */
    @OnClick(R.id.btn_save)
    protected void clickSave()
    {
        if (patientRelation.isEmpty())
        {
            showAlert("请选择您与患者的关系");
            return;
        }
        if (patientName.isEmpty())
        {
            showAlert("请填写患者姓名");
            return;
        }
        // isEmpty() alone can pass a name made only of spaces, so a blank check follows.
        if (StringUtils.isBlank(patientName.getString())){
            showAlert("请正确填写姓名");
            return;
        }
        // With no button checked, the id passed in is -1, so findViewById returns null and this
        // alert fires.
        if (patientSex.findViewById(patientSex.getCheckedRadioButtonId()) == null)
        {
            showAlert("请选择性别");
            return;
        }
        if (patientIdcardType.isEmpty())
        {
            showAlert("请选择证件类型");
            return;
        }
        if (patientIdcard.isEmpty())
        {
            showAlert("请填写证件号码");
            return;
        }
        // Only the first ID type is checked for format and against the name; the other type skips
        // both checks.
        if (idcardTypeHelper.getPosition() == 0)
        {
            if (!FormatUtils.validateIdcard(patientIdcard.getString()))
            {
                showAlert("请填写正确的证件号码");
                return;
            }

            // submitData() is reached only from inside this callback, and only when the returned
            // status is the string "01". A null result or any other status shows the mismatch
            // alert.
            EasyToCallUtilsKt.checkIadCard(context, patientName.getString(), patientIdcard.getString(), new Function1<UserInfoCheckBean, Unit>() {
                @Override
                public Unit invoke(UserInfoCheckBean userInfoCheckBean) {
                    if (userInfoCheckBean != null){
                        if (userInfoCheckBean.getStatus().equals("01")){
                            submitData();
                        }else {
                            showAlert("证件号码与姓名不符，请修改。");
                        }
                    }else {
                        showAlert("证件号码与姓名不符，请修改。");
                    }
                    return null;
                }
            });

        }else {

            submitData();
        }


    }

    /**
     * Stage-two validation followed by the request. Birthday and main phone are required, the
     * backup phone is checked only when present, and height and weight must not parse to zero.
     */
    private void submitData(){
        if (patientBirthday.isEmpty())
        {
            showAlert("请选择出生日期");
            return;
        }
        if (patientTel.isEmpty())
        {
            showAlert("请填写常用电话");
            return;
        }
        if (!FormatUtils.checkTelephoneNumber(patientTel.getString()))
        {
            showAlert("请填写正确的常用电话");
            return;
        }
        // The backup phone is optional, but if present it must pass the same check as the main
        // phone.
        if (!patientTelBackup.isEmpty())
        {
            if (!FormatUtils.checkTelephoneNumber(patientTelBackup.getString()))
            {
                showAlert("请填写正确的紧急联系人电话");
                return;
            }
        }

        // Values like "0" or "000" parse to 0 and are rejected, while an empty field skips the
        // check entirely.
        if (!patientWeight.isEmpty() && Integer.parseInt(patientWeight.getString()) == 0)
        {
            showAlert("请填写正确的体重");
            return;
        }
        if (!patientHeight.isEmpty() && Integer.parseInt(patientHeight.getString()) == 0)
        {
            showAlert("请填写正确的身高");
            return;
        }

        ApiService service = RetrofitTools.createApi(ApiService.class);
        ParamMap map = newParam();
        map.addParam("patient_id", userId);
        map.addParam("patient_relation", patientRelation.getString());
        map.addParam("patient_name", patientName.getString());
        // The sex value sent is the checked button's own label text, which is safe here because
        // stage one already confirmed that a button is checked.
        map.addParam("patient_sex", ((RadioButton) patientSex.findViewById(patientSex.getCheckedRadioButtonId())).getText());
        // The birthday is sent from the Calendar rather than from the displayed text.
        map.addParam("patient_birthday", birthday.getTime());
        map.addParam("patient_idtype", patientIdcardType.getString());
        map.addParam("patient_idcardnum", patientIdcard.getString());
        map.addParam("patient_tel", patientTel.getString());
        map.addParam("patient_nation", patientMinzu.getString());
        map.addParam("patient_edu", patientEducation.getString());
        map.addParam("patient_job", patientOccupation.getString());
        // Missing path levels are sent as empty strings. For example, a path [P, C] sends C's code
        // and name but blank area_code and contact_area.
        if (dataList1.size() > 2) {
            map.addParam("area_code", dataList1.get(2).getCode());
            map.addParam("contact_area", dataList1.get(2).getName());
        }else {
            map.addParam("area_code", "");
            map.addParam("contact_area", "");
        }
        if (dataList1.size() > 1){
            map.addParam("city_code", dataList1.get(1).getCode());
            map.addParam("contact_city", dataList1.get(1).getName());
        }else {
            map.addParam("city_code", "");
            map.addParam("contact_city", "");
        }
        if (dataList1.size()>0){
            map.addParam("contact_province", dataList1.get(0).getName());
            map.addParam("province_code", dataList1.get(0).getCode());
        }else {
            map.addParam("contact_province", "");
            map.addParam("province_code", "");
        }
        map.addParam("contact_address", patientAddress.getString());
        map.addParam("contact_relation", patientRelationBackup.getString());
        map.addParam("contact_tel", patientTelBackup.getString());
        // An empty height or weight is sent as an explicit null instead of an empty string.
        if (patientHeight.isEmpty()) {
            map.addParam("patient_height", null);
        } else {
            map.addParam("patient_height", patientHeight.getString());
        }
        if (!patientWeight.isEmpty()) {
            map.addParam("patient_weight", patientWeight.getString());
        } else {
            map.addParam("patient_weight", null);
        }


        // On success the screen closes. On an application error the server message is shown and
        // the form stays open for correction.
        ant.run(service.setPatientDetail(map), new Callback<Object>()
        {
            @Override
            public void onSuccess(Object result)
            {
                finish();
            }
            @Override
            public boolean onAppError(HttpResponse<Object> response)
            {
                showToast(response.message);
                return true;
            }
        });
    }

    /**
     * Shows a one-column wheel listing the titles of helperGroup[index]. Choosing an entry stores
     * its index in that helper and puts its text on barGroup[index].
     */
    private void choose(final int index)
    {
        // The adapter reads titles from the helper on demand, so the wheel always reflects that
        // helper's array.
        AbstractWheelTextAdapter wheelAdapter = new AbstractWheelTextAdapter(context, R.layout.adapter_wheel_text)
        {
            @Override
            public int getItemsCount()
            {
                return helperGroup[index].getTitles().length;
            }

            @Override
            protected CharSequence getItemText(int i)
            {
                return helperGroup[index].getTitles()[i];
            }
        };
        OnePickerDialog dialog = new OnePickerDialog(context, wheelAdapter, new OnePickerDialog.onSelectListener()
        {
            @Override
            public void onSelect(AbstractWheelTextAdapter adapter, int i)
            {
                helperGroup[index].setPosition(i);
                String s = helperGroup[index].getTitles()[i];
                barGroup[index].setTextRight(s);
            }
        });
        // The saved position is applied after show(), so the wheel opens at the last choice.
        dialog.show();
        dialog.setPostion(helperGroup[index].getPosition());
    }

    /**
     * Finds the Province and City whose area names equal the two arguments, loading and caching
     * the full province list from assets on first use.
     */
    private void loadProvince(String provinceCode, String cityCode)
    {
        // The asset is parsed only once; later calls reuse provinceList.
        if (provinceList == null)
        {
            try
            {
                InputStream inputStream = getAssets().open("address.txt");
                // The buffer is sized from available() and filled in one read, then decoded as
                // UTF-8 JSON into a list of Province.
                byte[] bytes = new byte[inputStream.available()];
                IOUtils.read(inputStream, bytes);
                provinceList = JsonTools.fromJson(new String(bytes, "UTF-8"), new TypeToken<List<Province>>() {});
            }
            catch (IOException e)
            {
                LogUtils.e("加载省市区数据出错", e);
            }
        }
        // A null province name only makes sure the list is loaded.
        if (provinceCode == null)
        {
            return;
        }
        // The loop does not stop at a match, so if two provinces share a name, the last one wins.
        for (Province provinceItem : provinceList)
        {
            if (provinceCode.equals(provinceItem.getAreaName()))
            {
                province = provinceItem;
            }
        }
        if (province == null)
        {
            return;
        }
        // Cities are searched only within the matched province; again the last matching name is
        // kept.
        for (City cityItem : province.getCities())
        {
            if (cityCode.equals(cityItem.getAreaName()))
            {
                city = cityItem;
            }
        }
    }
}
