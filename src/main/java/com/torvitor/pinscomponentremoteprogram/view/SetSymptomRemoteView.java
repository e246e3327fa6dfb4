/*
 * RelativeLayout showing a title above a TagFlowRemoteLayout of selectable string tags. setTags
 * must run first: it installs the adapter and the selection limit that setSelectList and getValue
 * then work on. The selected tags are read back as a single string joined with 、.
 */
package com.torvitor.pinscomponentremoteprogram.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pins_android_log.log.PinsLog;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.StringTagAdapter;
import com.torvitor.pinscomponentremoteprogram.view.flowlayout.TagFlowRemoteLayout;

import java.util.List;
import java.util.Set;

public class SetSymptomRemoteView extends RelativeLayout {

    public TagFlowRemoteLayout flowlayoutTag;
    private TextView tvTitle;
    private String resutl;
    private List<String> tagList;
    View view;

    public SetSymptomRemoteView(Context context) {
        this(context, null);
    }

    public SetSymptomRemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout to the view itself, so the findViewById
        // calls below search its children.
        view = LayoutInflater.from(context).inflate(R.layout.view_set_symptom_remote, this);
        tvTitle = findViewById(R.id.tv_title);
        flowlayoutTag = (TagFlowRemoteLayout) findViewById(R.id.flowlayout_tag);
    }

    /**
     * Sets only the text; the title keeps its current color.
     */
    public void setTitle(String title, int colorHexValue) {
        tvTitle.setText(title);
    }

    public void setTitle(String title, int colorHexValue, String t) {
        tvTitle.setText(title);
        // The color comes from the string t rather than the int, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        tvTitle.setTextColor(Color.parseColor(t));
    }

    public void setTags(int maxlength, List<String> data) {
        tagList = data;
        resutl = "";
        flowlayoutTag.removeAllViews();
        StringTagAdapter adapter = new StringTagAdapter(data, true);
        flowlayoutTag.setAdapter(adapter);
        // maxlength is passed to the layout as its maximum selection count.
        flowlayoutTag.setMaxSelectCount(maxlength);
        flowlayoutTag.setOnSelectListener(new TagFlowRemoteLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectList) {
                resutl = "";
                // Rebuilds resutl from the selected indices in the set's iteration order, e.g. {0,
                // 2} over [a, b, c] gives a、c; the trailing 、 is a single character, so one
                // character is dropped.
                for (Integer key : selectList) {
                    resutl += data.get(key) + "、";
                }
                if (resutl.length() > 0) {
                    resutl = resutl.substring(0, resutl.length() - 1);
                }
                PinsLog.log(resutl);
            }
        });

    }


    /**
     * 获取选中值
     *
     * @return
     */
    public String getValue() {
        List<String> list = flowlayoutTag.getSelectedList();
        String value = "";
        // Joins the layout's selected list with 、 and no trailing separator; when nothing is
        // selected the result is an empty string.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                value += list.get(i);
            } else {
                value += list.get(i) + "、";
            }
        }
        return value;
    }

    /**
     * 控制tags可见
     *
     * @param visibility
     */
    public void setTagVisible(int visibility) {
        flowlayoutTag.setVisibility(visibility);
        // The title is marked selected exactly when the tags are shown.
        tvTitle.setSelected(visibility == View.VISIBLE);
    }


      /**
     * 设置选中
     * @param selectList
     */
    public void setSelectList(Set<Integer> selectList){
        flowlayoutTag.getAdapter().setSelectedList(selectList);
        // notifyDataChanged makes the layout redraw so that the new selection shows.
        flowlayoutTag.getAdapter().notifyDataChanged();
    }


    public void setResultString(String result) {
        this.resutl = result;
    }

}
