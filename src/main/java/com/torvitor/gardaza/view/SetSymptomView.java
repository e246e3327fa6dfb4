/*
 * Shows a title over a tag flow layout of symptom strings and reports which tags are picked.
 * setTags installs the adapter, the selection limit and a listener that keeps resutl in step with
 * the picks. getValue does not use resutl; it reads the layout's selected list directly.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitor.pins_android_log.log.PinsLog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

public class SetSymptomView extends RelativeLayout {
    View view;

    private TextView tvTitle;
    public TagFlowLayout flowlayoutTag;

    private String resutl;//选择的所有症状
    private List<String> tagList;

    public SetSymptomView(Context context) {
        this(context, null);
    }

    public SetSymptomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.view_set_symptom, this);
        tvTitle = findViewById(R.id.tv_title);
        flowlayoutTag = findViewById(R.id.flowlayout_tag);
    }

    public void setTitle(String title, int count) {
        tvTitle.setText(title);
    }

    public void setTitle(String title, int count, String titleColor) {
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor(titleColor));
    }

    public void setTags(int max, final List<String> list) {
        this.tagList = list;
        resutl = "";
        flowlayoutTag.removeAllViews();
        // Old tag views are removed before the new adapter is set, and max caps how many tags the
        // layout lets the user pick.
        flowlayoutTag.setAdapter(new StringTagAdapter(list, true));
        flowlayoutTag.setMaxSelectCount(max);
        flowlayoutTag.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Rebuilds the joined text on every change: picks 0 and 2 of a, b, c give a、c once
                // the trailing separator is cut. The set's iteration order decides the order of
                // the names.
                resutl = "";
                for (int i : selectPosSet) {
                    resutl += list.get(i) + "、";
                }
                if (resutl.length() > 0) {
                    resutl = resutl.substring(0, resutl.length() - 1);
                }
                PinsLog.log(resutl);
            }
        });
    }

    public String getValue() {
        String value = "";
        // Joins the selected items with 、 and no trailing separator; with nothing selected, the
        // result is an empty string.
        List list = flowlayoutTag.getSelectedList();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                value = value + (String) list.get(i);
            } else {
                value = value + (String) list.get(i) + "、";
            }
        }
        return value;
    }

    public void setTagVisible(int visible) {
        flowlayoutTag.setVisibility(visible);
        // The title is marked selected exactly when the tags are visible.
        tvTitle.setSelected(visible == VISIBLE);
    }

    public void setSelectList(Set<Integer> selectList) {
        // The adapter is notified after its selection changes so the tags redraw with the new
        // state.
        flowlayoutTag.getAdapter().setSelectedList(selectList);
        flowlayoutTag.getAdapter().notifyDataChanged();
    }

    /**
     * Overwrites the joined text directly; the next selection change rebuilds it from the picks.
     */
    public void setResultString(String result) {
        this.resutl = result;
    }
}
