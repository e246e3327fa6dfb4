/*
 * Shows an adapter's items as selectable tags in a flow layout and tracks which positions are
 * chosen. setAdapter registers this view as the adapter's change listener. executeAdapter then
 * wraps each adapter view in a TagView container, so each child index equals its adapter position,
 * and an optional add button is appended last. Clicks go through doSelect, which applies the
 * max-count, single-swap and keep-one rules, updates mSelectedItem, the views' selected state and
 * the adapter callbacks, then reports a copy of the set. A data change clears the selection and
 * rebuilds the children, and selected positions are saved as a pipe-joined string.
 */
package com.torvitor.gardaza.view.flowlayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private static final String KEY_CHOOSE_POS = "key_choose_pos";
    private static final String KEY_DEFAULT = "key_default";

    /**
     * Receives the text of a tag that the add button's dialog has just put into the adapter data.
     */
    public interface OnAddTagClickListener {
        void onAddTag(String str);
    }

    /**
     * Gets a copy of the selected positions after each selection change, including the clear done
     * by setMaxSelectCount.
     */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    /**
     * Called after doSelect has already run for the click; the boolean it returns is not used
     * here.
     */
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * Fired on a long press, but only for children built while canDetect was set.
     */
    public interface OnDetectTagClickListener {
        void onDetectTag(View view, int position);
    }

    private boolean canDetect = false;
    /**
     * When set, position 0 is selected through doSelect on each rebuild unless it is already
     * pre-checked.
     */
    private boolean default_select_one = false;
    protected TagAdapter mTagAdapter;

    /**
     * 是否是最少选中一个
     */
    private boolean selectAsLeastOne = false;

    /**
     * A positive value caps additions in doSelect, and a value of 1 makes a new click replace the
     * current choice.
     */
    protected int mSelectedMax = -1;//-1为不限制数量

    protected boolean showAddButton = false;

    /**
     * Sorted positions of the selected children; the TreeSet order decides which item
     * getSelectedObject returns and the order of the saved string.
     */
    protected Set<Integer> mSelectedItem = new TreeSet<>();

    protected OnTagClickListener mOnTagClickListener;
    protected OnSelectListener mOnSelectListener;
    protected OnAddTagClickListener mOnAddTagClickListener;
    protected OnDetectTagClickListener mOnDetectTagClickListener;

    public void setOnAddTagClickListener(OnAddTagClickListener onAddTagClickListener) {
        mOnAddTagClickListener = onAddTagClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnDetectTagClickListener(OnDetectTagClickListener onDetectTagClickListener) {
        mOnDetectTagClickListener = onDetectTagClickListener;
    }

    /**
     * Width in dp for each inner tag view; 0 lets the tag fill its container.
     */
    private int itemWidth;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // styleable indices: 0 show add, 1 can detect, 2 default select one, 3 item width, 4 max select
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(4, -1);
        itemWidth = ta.getInt(3, 0);
        showAddButton = ta.getBoolean(0, false);
        canDetect = ta.getBoolean(1, false);
        default_select_one = ta.getBoolean(2, false);

        ta.recycle();
    }

    /**
     * Like showAddButton, this is read only in executeAdapter, so it must be set before setAdapter
     * or a data change to take effect.
     */
    public void setCanDetect(boolean canDetect) {
        this.canDetect = canDetect;
    }

    /**
     * 至少选择一个
     *
     * @param selectAsLeastOne
     */
    public void setSelectAsLeastOne(boolean selectAsLeastOne) {
        this.selectAsLeastOne = selectAsLeastOne;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    /**
     * When more than count are held, every selection is dropped, not only the excess; the views
     * are unchecked and the listener is told.
     */
    public void setMaxSelectCount(int count) {
        // For example, with positions {1,3,4} and count 2 all three are unchecked and the set ends
        // empty; with count 3 nothing changes except the stored max.
        if (mSelectedItem.size() > count) {
            for (int pos : mSelectedItem) {
                // Children are looked up by position, which matches the child index because tags
                // are added in adapter order.
                TagView view = (TagView) getChildAt(pos);
                if (view != null) {
                    setChildUnChecked(pos, view);
                }
            }
            mSelectedItem.clear();
            if (null != mOnSelectListener) {
                mOnSelectListener.onSelected(new HashSet<>(mSelectedItem));
            }
        }
        mSelectedMax = count;
    }

    public Set<Integer> getSelectedIndex() {
        return new HashSet<>(mSelectedItem);
    }

    /**
     * Items come out in ascending position order; T must match the adapter's item type or the
     * unchecked cast fails where the item is used.
     */
    public <T> List<T> getSelectedList() {
        List<T> selectList = new ArrayList<>(mSelectedItem.size());
        for (int selectPos : mSelectedItem) {
            selectList.add((T) mTagAdapter.getItem(selectPos));
        }
        return selectList;
    }

    /**
     * Returns the item at the lowest selected position, or null when nothing is selected.
     */
    public <T> T getSelectedObject() {
        if (mSelectedItem.isEmpty()) {
            return null;
        }
        return (T) mTagAdapter.getItem(mSelectedItem.iterator().next());
    }

    public boolean isSelectNone() {
        return mSelectedItem.isEmpty();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TagView tagView = (TagView) getChildAt(i);
            if (tagView.getVisibility() == View.GONE)
                continue;
            // A container hidden here stays GONE until the children are rebuilt, even if its inner
            // view becomes visible again.
            if (tagView.getTagView().getVisibility() == View.GONE) {
                tagView.setVisibility(View.GONE);
            }
        }
        // The parent then measures with the updated visibility, so hidden tags take no space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        // Clearing before the build matters because doSelect for default_select_one reads
        // mSelectedItem, and the pre-checked positions are added afresh at the end.
        mSelectedItem.clear();
        executeAdapter();
    }

    protected void executeAdapter() {
        // Every child is rebuilt, so selected states on old views are lost; only preCheckedList
        // and default_select_one bring selections back.
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        HashSet<Integer> preCheckedList = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));

            final TagView finalTagViewContainer = new TagView(getContext());
            tagView.setDuplicateParentStateEnabled(true);
            // The container takes the adapter view's own layout params, or wrap-content with 5 dp
            // margins on each side; the inner view is then set to fill the container or to be
            // itemWidth dp wide.
            if (tagView.getLayoutParams() != null) {
                finalTagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = dip2px(getContext(), 5);
                lp.setMargins(margin, margin, margin, margin);
                finalTagViewContainer.setLayoutParams(lp);
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            if (itemWidth != 0) {
                lp = new ViewGroup.LayoutParams(dip2px(getContext(), itemWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tagView.setLayoutParams(lp);

            finalTagViewContainer.addView(tagView);
            addView(finalTagViewContainer);

            // Pre-checked views are marked here but enter mSelectedItem only after the loop, so
            // the doSelect call for position 0 does not count them.
            if (preCheckedList.contains(i))
                setChildChecked(i, finalTagViewContainer);//设置默认状态

            tagView.setClickable(false);//disable sub view touch event

            // Position 0 is skipped when it is already selected; otherwise doSelect selects it and
            // fires the select listener during the build.
            if (i == 0 && default_select_one && !finalTagViewContainer.isSelected()) {
                doSelect(finalTagViewContainer, i);
            }

            final int position = i;
            finalTagViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection runs first, so the tag click listener sees the updated state.
                    doSelect(finalTagViewContainer, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(finalTagViewContainer, position, TagFlowLayout.this);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if (canDetect)
                finalTagViewContainer.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnDetectTagClickListener != null) {
                            mOnDetectTagClickListener.onDetectTag(finalTagViewContainer, position);
                        }
                        return true;
                    }
                });
        }
        // Pre-checked positions are merged after any default selection, and the TreeSet ignores a
        // duplicate 0.
        mSelectedItem.addAll(preCheckedList);

        // Appended last, so positions 0 to count-1 stay aligned with child indices.
        if (showAddButton)
            buildAddButton();
    }

    void buildAddButton() {
        final ImageView tagView = new ImageView(getContext());
        tagView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tagView.setImageResource(R.mipmap.icon_add_label);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext must be an Activity here, because it is cast both for the dialog and
                // for the focused window.
                InputDialog.showDialog((Activity) getContext(), "新增标签", new InputDialog.OnOkListener() {
                    @Override
                    public boolean callback(String s) {
                        // Blank input or text equal to an existing item gets a toast and false.
                        // Accepted text is added to the adapter data, the adapter is notified, and
                        // then the add listener is called.
                        if (StringUtils.isBlank(s)) {
                            UiUtils.showToast(getContext(), "请输入有效内容");
                            return false;
                        }
                        //重复检测
                        for (Object item : getAdapter().getmTagDatas()) {
                            if (s.equals(item)) {
                                UiUtils.showToast(getContext(), "请勿重复添加");
                                return false;
                            }
                        }

                        getAdapter().getmTagDatas().add(s);
                        getAdapter().notifyDataChanged();
                        if (mOnAddTagClickListener != null)
                            mOnAddTagClickListener.onAddTag(s);
                        // Hiding the keyboard is best effort; any exception, such as when no view
                        // has focus, is swallowed.
                        try {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                })
                        .setMaxLength(20);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        final TagView tagViewContainer = new TagView(getContext());
        tagView.setDuplicateParentStateEnabled(true);

        // The add button is a fixed 56 by 36 dp tile with 16 dp horizontal and 6 dp vertical
        // padding, 8 dp top and bottom margins and a 16 dp right margin.
        int tagTextHigh = dip2px(getContext(), 36);
        int tagTextWidth = dip2px(getContext(), 56);
        int hp = dip2px(getContext(), 16);
        int vp = dip2px(getContext(), 6);
        int hmp = dip2px(getContext(), 8);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tagTextWidth, tagTextHigh);
        lp.setMargins(0, hmp, hp, hmp);
        lp.gravity = Gravity.CENTER;
        tagViewContainer.setLayoutParams(lp);

        tagViewContainer.addView(tagView);
        tagViewContainer.setBackgroundResource(R.drawable.text_bg);
        tagViewContainer.setPadding(hp, vp, hp, vp);
        addView(tagViewContainer);
    }


    /**
     * Marks the container selected and lets the adapter restyle the inner view; it leaves
     * mSelectedItem alone, so callers must keep the set in step.
     */
    public void setChildChecked(int position, TagView view) {
        view.setSelected(true);
        mTagAdapter.onSelected(position, view.getTagView());
    }

    public void setChildUnChecked(int position, TagView view) {
        view.setSelected(false);
        mTagAdapter.unSelected(position, view.getTagView());
    }

    /**
     * For an unselected child, when the max is 1 and one item is chosen, the old item is unchecked
     * and the new one takes its place; otherwise the click is ignored once a positive max is
     * reached. A selected child is unchecked unless selectAsLeastOne is set and it is the only
     * selection. For example, with max 2 and {0,3}, clicking 5 does nothing and no listener fires.
     */
    public void doSelect(TagView child, int position) {
        if (!child.isSelected()) {
            if (mSelectedMax == 1 && mSelectedItem.size() == 1) {
                Integer preIndex = mSelectedItem.iterator().next();
                TagView preView = (TagView) getChildAt(preIndex);
                setChildUnChecked(preIndex, preView);
                setChildChecked(position, child);
                mSelectedItem.remove(preIndex);
                mSelectedItem.add(position);
            } else {
                if (mSelectedMax > 0 && mSelectedItem.size() >= mSelectedMax)
                    return;

                setChildChecked(position, child);
                mSelectedItem.add(position);
            }
        } else {
            //最少选中一个
            if (selectAsLeastOne && mSelectedItem.size() == 1) {
                return;
            }

            setChildUnChecked(position, child);
            mSelectedItem.remove(position);
        }
        // Reached only when the set may have changed; the early returns above skip the
        // notification.
        if (null != mOnSelectListener) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedItem));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEFAULT, super.onSaveInstanceState());
        // Positions are joined with '|' in ascending order, so {0,2,5} becomes "0|2|5" once the
        // trailing separator is cut; with no selection an empty string is saved.
        String selectPos = "";
        if (mSelectedItem.size() > 0) {
            for (int key : mSelectedItem) {
                selectPos += key + "|";
            }
            selectPos = selectPos.substring(0, selectPos.length() - 1);
        }
        bundle.putString(KEY_CHOOSE_POS, selectPos);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String mSelectPos = bundle.getString(KEY_CHOOSE_POS);
            // Positions are added to the existing set, and their children are checked if they
            // exist; positions whose children are not built yet are only recorded.
            if (!TextUtils.isEmpty(mSelectPos)) {
                String[] split = mSelectPos.split("\\|");
                for (String pos : split) {
                    int index = Integer.parseInt(pos);
                    mSelectedItem.add(index);

                    TagView tagView = (TagView) getChildAt(index);
                    if (tagView != null) {
                        setChildChecked(index, tagView);
                    }
                }
            }
            // The parent's own state was stored under its own key and is unwrapped before being
            // passed up.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onChanged() {
        mSelectedItem.clear();
        executeAdapter();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5 dp at density 2.0 gives 5*2+0.5 = 10.5, truncated to 10,
        // and at density 2.75 it gives 14.25, truncated to 14.
        return (int) (dpValue * scale + 0.5F);
    }
}
