/*
 * Lets the user pick one drug and one dose from two tag layouts, then hands the choice back to the
 * opening screen as a fragment result. build reads the date, category and event time passed in,
 * loads both tag lists from the cache or from the built-in arrays, and calls showInfo to bind
 * them. Tags the user adds are written back to the cache so they reappear on later visits. The
 * title-bar confirm button and the leave dialog both end in save, which checks the selections,
 * packs a Bundle and pops the fragment.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.diary.business.DiaryCategoryFactory;
import com.torvitor.gardaza.support.cache.CacheFactory;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.utils.JsonTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class AddDrugFragment extends BaseSupportToolbarFragment {

    @BindView(R.id.drug_parts)
    TagFlowLayout drugName;
    @BindView(R.id.rv_drugs)
    TagFlowLayout rvDrugs;

    String medicine;
    String number;
    String eventTime;
    /**
     * Default drug tags, used only when no list is cached under DBS_MEDICINE_NAME.
     */
    String[] medicineArray = {"美多芭（多巴丝肼片）", "息宁（卡左双多巴控释片）25mg/100mg", "息宁（卡左双多巴控释片）50mg/200mg", "达灵复（恩他卡朋双多巴片）", "森福罗（普拉克索片）0.25mg", "森福罗（普拉克索片）1mg", "盐酸罗普尼罗片", "甲磺酸雷沙吉兰片", "咪多吡（司来吉兰片）", "珂丹（恩他卡朋片）", "金刚烷胺片", "安坦（盐酸苯海索片)", "泰舒达（吡贝地尔缓释片）", "森福罗（普拉克索缓释片）0.375mg", "森福罗（普拉克索缓释片）0.75mg", "盐酸罗普尼罗缓释片", "优普洛（罗替高汀贴片）"};
    private List<String> medicineList = new ArrayList<>();
    /**
     * Default dose tags, used only when no list is cached under DBS_MEDICINE_NUBER.
     */
    String[] numberArray = {"1/4片", "1/2片", "3/4片", "1片", "1.25片", "1.5片", "1.75片", "2片", "3片", "3.5片", "4片", "5片"};
    private List<String> numberList = new ArrayList<>();
    Date keepDate;
    private int category;
    /**
     * Bundle keys read by the receiving screen: P_RESULT holds the combined text, P_EVENT the drug
     * and P_EVENT1 the dose.
     */
    public static final String P_RESULT = "result";//返回结果
    public static final String P_EVENT = "event";//事件
    public static final String P_EVENT1 = "event1";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dbs_add_drug;
    }

    @Override
    protected void build() {
        setTitle("服药情况");

        setTitleRight("确定");

        keepDate = (Date) getLocalData("keepDate");
        // The cast to int unboxes, so the caller must supply a category; a missing value throws a
        // NullPointerException here.
        category = (int) getLocalData("category");
        eventTime=(String)getLocalData("eventTime");

        String json = CacheFactory.getCache().getAsString(DiaryCategoryFactory.DBS_MEDICINE_NAME);
        String json2 = CacheFactory.getCache().getAsString(DiaryCategoryFactory.DBS_MEDICINE_NUBER);

        // A non-blank cached JSON array takes the place of the defaults and is parsed as a raw
        // List.
        if (StringUtils.isNotBlank(json)) {
            medicineList=JsonTools.fromJson(json, List.class);
        } else {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and user-added tags
            // must be appendable.
            medicineList=new ArrayList<>(Arrays.asList(medicineArray));
        }

        if (StringUtils.isNotBlank(json2)) {
            numberList=JsonTools.fromJson(json2, List.class);
        } else {
            numberList=new ArrayList<>(Arrays.asList(numberArray));
        }

        // Runs after both lists are loaded, since showInfo builds the adapters from them.
        showInfo();

        // 返回
        setTitleBack(v -> onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // The root view must be focusable and focused to receive the key events that the
            // listener below watches.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // 监听返回键
            view.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_UP handles each back press once rather than on both down
                // and up; the returned value decides whether the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false;
            });
        }
    }


    //退出提示事件
    public boolean onBackPressed() {
        // The save prompt appears only when both layouts have a selection; if either is empty, the
        // fragment closes without saving.
        if(drugName.isSelectNone()){
            pop();
            return true;
        }
        if(rvDrugs.isSelectNone()){
            pop();
            return true;
        }

        AlertDialog dialog = AlertDialog.showDialog(context, "是否保存所填内容？");
        dialog.setOkLabel("是");
        dialog.setCancelBtnLabel("否");

        dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {

            @Override
            public boolean callback() {
                save();
                return false;
            }
        });

        // Choosing 否 leaves without saving.
        dialog.setOnCancelListener(v -> pop());


        return true;
    }



    public void showInfo() {
        drugName.setAdapter(new StringTagAdapter(medicineList, true));
        rvDrugs.setAdapter(new StringTagAdapter(numberList, true));
        drugName.setOnAddTagClickListener(new TagFlowLayout.OnAddTagClickListener() {
            @Override
            public void onAddTag(String s) {
                // When medicineList holds more than 25 entries, the new tag s is removed from the
                // adapter's data and the layout is redrawn, so nothing is cached.
                if (medicineList.size() > 25) {
                    showAlert("标签添加已达上限");
                    drugName.getAdapter().getmTagDatas().remove(s);
                    drugName.getAdapter().notifyDataChanged();
                    return;
                }
                Set<Integer> set = new TreeSet<>();
                set.add(medicineList.indexOf(s));
                drugName.getAdapter().setSelectedList(set);
                List<String> list = drugName.getSelectedList();
                StringBuffer buffer = new StringBuffer();
                if (!list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append(list.get(i).toString().trim() +
                                ",");
                    }
                    // Joins the selected names and drops the trailing comma: ["A", "B"] gives
                    // "A,B," and then "A,B".
                    medicine = buffer.substring(0, buffer.length() - 1).toString();
                }

                // Persists the grown list so the added tag is offered on later visits.
                String json = JsonTools.toJson(medicineList);
                CacheFactory.getCache().put(DiaryCategoryFactory.DBS_MEDICINE_NAME, json);
            }
        });

        rvDrugs.setOnAddTagClickListener(new TagFlowLayout.OnAddTagClickListener() {
            @Override
            public void onAddTag(String s) {
                // Same limit and rollback as for drug names, applied to dose tags.
                if (numberList.size() > 25) {
                    showAlert("标签添加已达上限");
                    rvDrugs.getAdapter().getmTagDatas().remove(s);
                    rvDrugs.getAdapter().notifyDataChanged();
                    return;
                }

                Set<Integer> set = new TreeSet<>();
                set.add(numberList.indexOf(s));
                rvDrugs.getAdapter().setSelectedList(set);
                List<String> list = rvDrugs.getSelectedList();
                StringBuffer buffer = new StringBuffer();
                if (!list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append(list.get(i).toString().trim() +
                                ",");
                    }
                    number = buffer.substring(0, buffer.length() - 1).toString();
                }

                String json2 = JsonTools.toJson(numberList);
                CacheFactory.getCache().put(DiaryCategoryFactory.DBS_MEDICINE_NUBER, json2);
            }
        });
        //确定按钮保存
        setTitleRight(v -> {save();});
    }

    public void save() {


        if (drugName.isSelectNone()) {
            showToast("请选择本次服用的药品");
            return;
        }

        if (rvDrugs.isSelectNone()) {
            showToast("请选择本次服用药量");
            return;
        }

        // Each layout is read as a single selected object; the checks above ensure one exists.
        medicine = (String) drugName.getSelectedObject();
        number = (String) rvDrugs.getSelectedObject();

        Bundle bundle = new Bundle();
        // Combined text, for example drug "X" and dose "1片" give "X,1片;".
        bundle.putString(P_RESULT, medicine + "," + number + ";");
        bundle.putString(P_EVENT, medicine);
        bundle.putString(P_EVENT1, number);
        // The result is set before pop so it is attached when this fragment leaves.
        setFragmentResult(RESULT_OK, bundle);
        pop();
    }



}
