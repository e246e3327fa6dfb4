/*
 * Lets the user pick a search term, either typed or chosen from a fixed set of disease tags, and a
 * service filter, then opens InquiryResultActivity with both. Picking a tag copies its label into
 * the search box and records its index in clickedPosition, so the clear button can uncheck that
 * tag later. The three filter tabs each set type to 0, 1 or 2 and restyle all three tabs so only
 * the tapped one looks selected. type is read only when a search starts, from either the keyboard
 * search action or the search button.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.List;

public class InquiryListActivity extends BaseActivity {


    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.all_service)
    TextView allService;
    @BindView(R.id.inquiry)
    TextView inquiry;
    @BindView(R.id.video)
    TextView video;
    @BindView(R.id.disease_symptom)
    TagFlowLayout diseaseSysptom;
    @BindView(R.id.disease_name)
    LinearLayout diseaseName;

    /**
     * Tag labels shown in the flow layout, in display order; positions reported by the adapter
     * index straight into this list.
     */
    private List<String> diseaseList = new ArrayList<String>() {
        {
            add("帕金森");
            add("帕金森综合征");
            add("肌张力障碍");
            add("特发性震颤");
            add("癫痫");
            add("抑郁");
            add("难治性OAB");
            add("间质性膀胱炎");
            add("神经源性膀胱");
            add("慢性顽固性疼痛");
        }
    };
    /**
     * Service filter sent with every search: 0 after the all-service tab, 1 after the inquiry tab,
     * 2 after the video tab; starts at 0.
     */
    int type = 0;
    /**
     * Index of the last tag picked, read by clearClick to uncheck that tag.
     */
    private int clickedPosition;
    /**
     * onSelected writes the chosen label into the search box and puts the cursor after its last
     * character; for example, picking position 4 places the cursor at that label's length.
     */
    StringTagAdapter stringTagAdapter = new StringTagAdapter(diseaseList,false) {
        @Override
        public void onSelected(int position, View view) {
            clickedPosition = position;
            etSearch.setText(diseaseList.get(position));
            etSearch.setSelection(diseaseList.get(position).length());
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_list;
    }

    @Override
    protected void build() {
        hideToolbar();
        // Focus is requested so the search box is active as soon as the screen opens.
        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        diseaseSysptom.setAdapter(stringTagAdapter);
        // The first tag's label is prefilled, so clickedPosition starts at 0 to match it.
        clickedPosition = 0;
        etSearch.setText(diseaseList.get(0));
        etSearch.setSelection(diseaseList.get(0).length());
        // The keyboard's search action hides the input method and then launches the results screen
        // with the current text and type; returning false leaves the event unconsumed.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtils.hideInputMethod(this, etSearch);
                InquiryResultActivity.startActivity(context, type, etSearch.getText().toString());
            }
            return false;
        });

    }

    @OnClick(R.id.clear_btn)
    public void clearClick() {
        // Unchecks the child at clickedPosition, cast to TagView, and then empties the box;
        // clickedPosition is not reset, so a second clear targets the same index.
        diseaseSysptom.setChildUnChecked(clickedPosition,
                (TagView) diseaseSysptom.getChildAt(clickedPosition));
        etSearch.setText("");
    }

    @OnClick(R.id.cancel_search)
    public void cancelClick() {
        finish();
    }


    @OnClick(R.id.tv_search)
    public void search() {
        // Same launch as the keyboard search action, but the input method is not hidden first.
        InquiryResultActivity.startActivity(context, type, etSearch.getText().toString());
    }

    @OnClick(R.id.inquiry)
    public void inquiryClick() {
        // The selected tab gets corner_4_f2f7ff with C_3072F6 text, and the other two get
        // corner_4_f4f4f4 with C_626366 text.
        type = 1;
        inquiry.setBackgroundResource(R.drawable.corner_4_f2f7ff);
        allService.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        video.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        inquiry.setTextColor(getResources().getColor(R.color.C_3072F6));
        allService.setTextColor(getResources().getColor(R.color.C_626366));
        video.setTextColor(getResources().getColor(R.color.C_626366));
    }


    @OnClick(R.id.all_service)
    public void AllServiceClick() {
        type = 0;
        allService.setBackgroundResource(R.drawable.corner_4_f2f7ff);
        inquiry.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        video.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        allService.setTextColor(getResources().getColor(R.color.C_3072F6));
        inquiry.setTextColor(getResources().getColor(R.color.C_626366));
        video.setTextColor(getResources().getColor(R.color.C_626366));
    }

    @OnClick(R.id.video)
    public void videoClick() {
        type = 2;
        video.setBackgroundResource(R.drawable.corner_4_f2f7ff);
        inquiry.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        allService.setBackgroundResource(R.drawable.corner_4_f4f4f4);
        video.setTextColor(getResources().getColor(R.color.C_3072F6));
        allService.setTextColor(getResources().getColor(R.color.C_626366));
        inquiry.setTextColor(getResources().getColor(R.color.C_626366));
    }
}
