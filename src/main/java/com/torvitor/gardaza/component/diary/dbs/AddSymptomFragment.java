/*
 * Collects one symptom description from four tag layouts and returns it as a fragment result: the
 * symptom, one or more body parts, a severity and a change. build reads the values passed in,
 * fills the part, severity and change lists from fixed arrays, loads the symptom list from the
 * cache or its defaults, and then binds all four in showInfo. The user can add tags only to the
 * symptom layout, and those additions are cached. save checks every layout, builds a
 * DbsSymptomBean plus a text summary, and pops the fragment; the back key and the back button go
 * through the same save prompt.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment;
import com.torvitor.gardaza.component.diary.business.DbsSymptomBean;
import com.torvitor.gardaza.component.diary.business.DiaryCategory;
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

public class AddSymptomFragment extends BaseSupportToolbarFragment {
    @BindView(R.id.symptom_info)
    TagFlowLayout symptomInfo;
    @BindView(R.id.symptom_parts)
    TagFlowLayout symptomParts;
    @BindView(R.id.symptom_degree)
    TagFlowLayout symptomDegree;
    @BindView(R.id.symptom_change)
    TagFlowLayout symptomChange;

    String tag1;
    String tag2;
    String tag3;
    String tag4;
    /**
     * Default symptom tags, replaced by any non-blank list cached under DBS_SYSMPTOM.
     */
    String[] array1 = {"僵直", "震颤", "运动迟缓", "步态障碍", "乏力", "异动", "疼痛", "肌张力障碍", "肢体抽搐", "麻木", "视物模糊", "构音障碍", "吞咽困难",};
    private List<String> list1 = new ArrayList<>();
    /**
     * Body parts: the only layout that save reads as a multi-selection.
     */
    String[] array2 = {"全身", "四肢", "左侧", "右侧", "面部", "颈部", "腰背部", "腹部", "上肢","下肢","其他"};
    private List<String> list2 = new ArrayList<>();
    String[] array3 = {"无", "轻度", "中度", "重度", "无法忍受"};
    private List<String> list3 = new ArrayList<>();

    String[] array4 = {"出现", "消失", "减轻", "加重"};
    private List<String> list4 = new ArrayList<>();

    List<DiaryCategory> diaryCategoryList;
    DbsSymptomBean dbsSymptomBean;
    Date keepDate;
    private int category;
    String eventTime;
    /**
     * Bundle keys; save fills only P_RESULT and P_EVENT.
     */
    public static final String P_RESULT = "result";//返回结果
    public static final String P_EVENT = "event";//事件
    public static final String P_EVENT1 = "event1";
    public static final String P_EVENT2 = "event2";
    public static final String P_EVENT3 = "event3";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_symptom;
    }

    @Override
    protected void build() {
        keepDate=(Date) getLocalData("keepDate");
        // Unboxing cast: the caller must pass a category, or this line throws.
        category=(int) getLocalData("category");
        eventTime=(String)getLocalData("eventTime");
        setTitle("症状描述");

        setTitleRight("确定");

        // Must run before showInfo, which builds adapters from list2 to list4; list1 is loaded
        // afterwards, below.
        initData();

        // 返回
        setTitleBack(v ->  onBackPressed());
        // The listener overload attaches save to the confirm label set above.
        setTitleRight(v -> {save();});

        String json = CacheFactory.getCache().getAsString(DiaryCategoryFactory.DBS_SYSMPTOM);
        if (StringUtils.isNotBlank(json)) {
            list1 = JsonTools.fromJson(json, List.class);
        } else {
            list1 = new ArrayList<>(Arrays.asList(array1));
        }

        showInfo();
    }
    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // 监听返回键
            view.setOnKeyListener((v, keyCode, event) -> {
                // Handles each back press once, on key release.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false;
            });
        }
    }

    //退出提示事件
    public boolean onBackPressed() {
        // The save prompt is shown only when all four layouts have a selection; any empty one
        // closes the fragment without saving.
        if(symptomInfo.isSelectNone()){
            pop();
            return true;
        }
        if(symptomParts.isSelectNone()){
            pop();
            return true;
        }
        if(symptomDegree.isSelectNone()){
            pop();
            return true;
        }
        if(symptomChange.isSelectNone()){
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

        dialog.setOnCancelListener(v -> pop());

        return true;
    }


    public void showInfo() {
        symptomInfo.setAdapter(new StringTagAdapter(list1, true));
        symptomParts.setAdapter(new StringTagAdapter(list2, true));
        symptomDegree.setAdapter(new StringTagAdapter(list3, true));
        symptomChange.setAdapter(new StringTagAdapter(list4, true));

        // part is empty here, so the set passed below is empty and no body part starts out
        // selected.
        List<String> part = new ArrayList<>();

        Set<Integer> set = new TreeSet<>();
        for (String ss : part) {
            set.add(list2.indexOf(ss));
        }
        symptomParts.getAdapter().setSelectedList(set);
        symptomInfo.setOnAddTagClickListener(new TagFlowLayout.OnAddTagClickListener() {
            @Override
            public void onAddTag(String s) {
                // Above 25 symptom tags, the new tag is removed from the adapter again and the
                // layout is redrawn; nothing is cached.
                if (list1.size() > 25) {
                    showAlert("添加已达上限");
                    symptomInfo.getAdapter().getmTagDatas().remove(s);
                    symptomInfo.getAdapter().notifyDataChanged();
                    return;
                }

                Set<Integer> set = new TreeSet<>();
                set.add(list1.indexOf(s));
                symptomInfo.getAdapter().setSelectedList(set);
                List<String> list = symptomInfo.getSelectedList();
                StringBuffer buffer = new StringBuffer();
                if (!list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append(list.get(i).toString().trim() + ",");
                    }
                    // Comma-joined selection with the last comma removed, so "A,B," becomes "A,B";
                    // save later overwrites tag1.
                    tag1 = buffer.substring(0, buffer.length() - 1).toString();
                }

                // Caches the grown list so the new symptom appears on later visits.
                String json = JsonTools.toString(list1);
                CacheFactory.getCache().put(DiaryCategoryFactory.DBS_SYSMPTOM, json);
            }
        });
    }

    public void save() {
        if (symptomInfo.isSelectNone()) {
            showToast("请选择您的症状");
            return;
        }
        if (symptomParts.isSelectNone()) {
            showToast("请选择您的症状部位");
            return;
        }

        if (symptomDegree.isSelectNone()) {
            showToast("请选择您的症状程度");
            return;
        }
        if (symptomChange.isSelectNone()) {
            showToast("请选择您的症状变化");
            return;
        }

        // Parts are the only multi-select value; the other three come from getSelectedObject.
        List<String> list = symptomParts.getSelectedList();
        StringBuffer buffer = new StringBuffer();
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                buffer.append(list.get(i).toString().trim() + ",");
            }
            tag1 = (String) symptomInfo.getSelectedObject();
            tag2 = buffer.substring(0, buffer.length() - 1).toString();
            tag3 = (String) symptomDegree.getSelectedObject();
            tag4=(String) symptomChange.getSelectedObject();

            DbsSymptomBean dbsSymptomBean=new DbsSymptomBean();
            // Copies the selected parts into the array form that the bean stores.
            String[] ms=new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ms[i]=list.get(i);
            }
            dbsSymptomBean.setSymptom(tag1);
            dbsSymptomBean.setPosition(ms);
            dbsSymptomBean.setDegree(tag3);
            dbsSymptomBean.setChange(tag4);

            Bundle bundle = new Bundle();
            // For example, symptom 震颤, parts 左侧 and 右侧, degree 轻度 and change 加重 give
            // "震颤,左侧,右侧,轻度,加重;".
            bundle.putString(P_RESULT, tag1+","+tag2+","+tag3+","+tag4+";");
            // The structured bean is sent under P_EVENT alongside the text summary.
            bundle.putSerializable(P_EVENT, dbsSymptomBean);
            setFragmentResult(RESULT_OK, bundle);
            pop();

        } else {
            // Reached when the parts layout reports a selection but its selected list is empty.
            showAlert("请选择您的症状部位");
        }
    }

    /**
     * Appends to the field lists, so calling it more than once would duplicate every entry; build
     * calls it once.
     */
    public void initData() {
        for (String s : array2) {
            list2.add(s);
        }
        for (String s : array3) {
            list3.add(s);
        }
        for (String s : array4) {
            list4.add(s);
        }
    }

}
