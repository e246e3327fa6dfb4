/*
 * Builds a wrapping layout of selectable tags from a TagAdapter. Each item's view is wrapped in a
 * TagRemoteView container that takes the clicks, and containers are added in adapter order, so
 * child index equals item position. The selected positions live in the sorted set mSelectedItem:
 * doSelect toggles one container, enforces the mSelectedMax limit, and hands a copy of the set to
 * the OnSelectListener. onChanged and setAdapter clear that set and rebuild every child, then
 * re-apply the adapter's pre-checked positions. An optional trailing add button appends typed text
 * to the adapter's data, and the selection survives save and restore as a "|"-joined string.
 */
package com.torvitor.pinscomponentremoteprogram.view.flowlayout;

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

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.view.InputDialog;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Desc:可流式布局的TagLayout,显示数据的流式布局。
 */
public class TagFlowRemoteLayout extends FlowRemoteLayout implements
        TagAdapter.OnDataChangedListener {
    // 选中
    private static final String KEY_CHOOSE_POS = "key_choose_pos";
    /**
     * Bundle key that holds the superclass's saved state next to the selection string.
     */
    private static final String KEY_DEFAULT = "key_default";

    // 适配器 内部封装了获取数据，以及生成TagView的方法
    protected TagAdapter mTagAdapter;

    // 标签单击事件
    protected OnTagClickListener mOnTagClickListener;
    /**
     * Gets long presses on tags; it is only wired up if canDetect was true when executeAdapter
     * built the views.
     */
    protected OnDetectTagClickListener mOnDetectTagClickListener;
    // 选择的上限
    protected int mSelectedMax = -1;

    /**
     * Read only while children are built, so changing it through setCanDetect takes effect on the
     * next rebuild.
     */
    private boolean canDetect = false;

    /**
     * When true, each build selects the first tag unless the adapter already pre-checked it.
     */
    private boolean default_select_one = false;

    // 根据位置记录用户 选中的 标签 有序
    protected Set<Integer> mSelectedItem = new TreeSet<>();

    // 标签选择监听事件
    protected OnSelectListener mOnSelectListener;

    // 标签点击监听事件
    public interface OnTagClickListener {
        /**
         * Called after the tapped tag's selection has already been toggled; this layout ignores
         * the returned value.
         */
        boolean onTagClick(View view, int position, FlowRemoteLayout parent);
    }

    public void setOnAddTagClickListener(OnAddTagClickListener mOnAddTagClickListener) {
        this.mOnAddTagClickListener = mOnAddTagClickListener;
    }

    /**
     * Told after a label typed into the add-button dialog has been appended to the adapter's data.
     */
    protected OnAddTagClickListener mOnAddTagClickListener;

    public interface OnAddTagClickListener {
        void onAddTag(String label);
    }

    // 标签选择事件接口
    public interface OnSelectListener {
        /**
         * Receives a fresh copy of the selected positions, so changing it does not touch the
         * layout's own set.
         */
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnDetectTagClickListener {
        void onDetectTag(View view, int position);
    }

    /**
     * Width in dp given to each tag view inside its container; 0 means the tag fills the
     * container. For example, 80 becomes dip2px(80) pixels.
     */
    private int itemWidth;

    // 注册选择事件
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    // 注册点击事件
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnDetectTagClickListener(OnDetectTagClickListener onDetectTagClickListener) {
        this.mOnDetectTagClickListener = onDetectTagClickListener;
    }

    public TagFlowRemoteLayout(Context context) {
        this(context, null);
    }

    public TagFlowRemoteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowRemoteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults when an attribute is absent: no selection limit (-1), natural width, no add
        // button, no long-press handling, no default selection.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        itemWidth = ta.getInt(R.styleable.TagFlowLayout_item_width, 0);
        showAddButton = ta.getBoolean(R.styleable.TagFlowLayout_add_button, false);
        canDetect = ta.getBoolean(R.styleable.TagFlowLayout_can_detect, false);
        default_select_one = ta.getBoolean(R.styleable.TagFlowLayout_default_select_one, false);
        ta.recycle();
    }

    public void setCanDetect(boolean b) {
        canDetect = b;
    }

    /**
     * Like canDetect, only read while children are built, so a change appears after the next
     * rebuild.
     */
    protected boolean showAddButton = false;

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setMaxSelectCount(int count) {
        // A negative count (no limit) also clears any non-empty selection, because size is never
        // below zero. The views are unchecked and the listener is told.
        if (mSelectedItem.size() > count) {
            for (int pos : mSelectedItem) {
                // Works because child index equals adapter position.
                TagRemoteView view = (TagRemoteView) getChildAt(pos);
                if (view != null) {
                    setChildUnChecked(pos, view);
                }
            }
            mSelectedItem.clear();
            if (mOnSelectListener != null) {
                mOnSelectListener.onSelected(new HashSet<>(mSelectedItem));
            }
        }
        mSelectedMax = count;
    }

    /**
     * 返回被选中的角标
     *
     * @return
     */
    public Set<Integer> getSelectedIndex() {
        // A copy; as a HashSet its iteration order need not be ascending, unlike the TreeSet it
        // comes from.
        return new HashSet<>(mSelectedItem);
    }

    public <T> List<T> getSelectedList() {
        // Items come back in ascending position order. The cast is unchecked, so a wrong T only
        // fails later where an element is used.
        List<T> taglist = new ArrayList<>(mSelectedItem.size());
        for (int pos : mSelectedItem) {
            T tag = (T) mTagAdapter.getItem(pos);
            taglist.add(tag);
        }
        return taglist;
    }

    public <T> T getSelectedObject() {
        if (mSelectedItem.isEmpty()) {
            return null;
        }
        // The TreeSet is sorted, so this is the lowest selected position.
        int pos = mSelectedItem.iterator().next();
        return (T) mTagAdapter.getItem(pos);
    }

    public boolean isSelectNone() {
        return mSelectedItem.isEmpty();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before measuring, any container whose wrapped tag view is GONE is made GONE too, so it
        // takes no space. This loop never makes a container visible again.
        int cCount = getChildCount();
        for (int i1 = 0; i1 < cCount; i1++) {
            TagRemoteView tagViewContainer = (TagRemoteView) getChildAt(i1);
            if (tagViewContainer.getVisibility() == View.GONE) {
                continue;
            }
            if (tagViewContainer.getTagView().getVisibility() == View.GONE) {
                tagViewContainer.setVisibility(View.GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The adapter must not be null. This layout becomes its data-changed listener, and the
     * selection is cleared before the rebuild.
     */
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        mSelectedItem.clear();
        executeAdapter();
    }

    protected void executeAdapter() {
        // Every child is removed, including the add button, which is re-added last if enabled.
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        // Positions to start out checked. Each is drawn checked inside the loop but only added to
        // mSelectedItem after it.
        HashSet preCheckedList = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));

            final TagRemoteView tagViewContainer = new TagRemoteView(getContext());
            // Lets the tag view mirror its container's selected and pressed states, so its state
            // drawables react to the container.
            tagView.setDuplicateParentStateEnabled(true);
            // The container takes the tag's own layout params if it has any. Otherwise it wraps
            // its content with 5dp margins on every side.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int dp5 = dip2px(getContext(), 5);
                lp.setMargins(dp5, dp5, dp5, dp5);
                tagViewContainer.setLayoutParams(lp);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (itemWidth != 0) {
                lp = new ViewGroup.LayoutParams(dip2px(getContext(), itemWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tagView.setLayoutParams(lp);
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);
            // setChildChecked only changes the view and tells the adapter; the set is filled after
            // the loop.
            if (preCheckedList.contains(i)) {
                setChildChecked(i, tagViewContainer);
            }

            // 点击由外层容器处理
            tagView.setClickable(false);

            // The set is empty at this point, so doSelect always checks tag 0 here and notifies
            // the select listener.
            if (i == 0 && default_select_one && !tagViewContainer.isSelected()) {
                doSelect(tagViewContainer, i);
            }

            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle runs before the tag click listener, so that listener already sees
                    // the new selection.
                    doSelect(tagViewContainer, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagViewContainer, position, TagFlowRemoteLayout.this);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (canDetect) {
                tagViewContainer.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnDetectTagClickListener != null) {
                            mOnDetectTagClickListener.onDetectTag(tagViewContainer, position);
                        }
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
        // This can push the selection past mSelectedMax, because no limit is checked here.
        mSelectedItem.addAll(preCheckedList);

        if (showAddButton) {
            buildAddButton();
        }
    }

    /**
     * Adds a final 56x36dp container with an add icon. Tapping it opens an input dialog capped at
     * 20 characters, and the context must be an Activity because of the casts.
     */
    void buildAddButton() {
        ImageView addButton = new ImageView(getContext());
        addButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addButton.setImageResource(R.mipmap.icon_add_label);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.Companion.showDialog((Activity) getContext(), getContext().getString(R.string.add_tag), new InputDialog.OnOkListener() {
                    @Override
                    public boolean callback(String input) {
                        // Blank or whitespace-only input is rejected with a toast and false is
                        // returned.
                        if (StringUtils.isBlank(input)) {
                            RemoteUtilsKt.showToast(getContext(), getContext().getString(R.string.add_tag_cannot_empty));
                            return false;
                        } else {
                            // A duplicate is an exact, case-sensitive equals match against any
                            // existing item.
                            for (Object s : getAdapter().getmTagDatas()) {
                                if (input.equals(s)) {
                                    RemoteUtilsKt.showToast(getContext(), getContext().getString(R.string.cannot_add_same_tag));
                                    return false;
                                }
                            }
                            // The text is added straight to the adapter's own list, and then the
                            // adapter is asked to publish the change.
                            getAdapter().getmTagDatas().add(input);
                            getAdapter().notifyDataChanged();
                            if (mOnAddTagClickListener != null) {
                                mOnAddTagClickListener.onAddTag(input);
                            }
                            // Hiding the keyboard is best effort; any failure, such as there being
                            // no focused view, is swallowed.
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    }
                }).setMaxLength(20);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        final TagRemoteView tagViewContainer = new TagRemoteView(getContext());
        addButton.setDuplicateParentStateEnabled(true);
        int width = dip2px(getContext(), 56);
        int height = dip2px(getContext(), 36);
        int h16 =  dip2px(getContext(), 16);
        int v6 =  dip2px(getContext(), 6);
        int v8 =  dip2px(getContext(), 8);
        // Margins of 0 left, 8dp top and bottom, 16dp right, with 16dp horizontal and 6dp vertical
        // padding inside the background.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                width, height);
        llp.setMargins(0, v8, h16, v8);
        llp.gravity = Gravity.CENTER;
        tagViewContainer.setLayoutParams(llp);
        tagViewContainer.addView(addButton);
        tagViewContainer.setBackgroundResource(R.drawable.text_bg);
        tagViewContainer.setPadding(h16, v6, h16, v6);
        addView(tagViewContainer);
    }

    /**
     * 设置tag被选中
     *
     * @param position
     * @param tagViewContainer
     */
    public void setChildChecked(int position, TagRemoteView tagViewContainer) {
        // Changes only the view and the adapter callback; the caller must keep mSelectedItem in
        // step.
        tagViewContainer.setSelected(true);
        mTagAdapter.onSelected(position, tagViewContainer.getTagView());
    }

    /**
     * 设置tag被取消选中
     *
     * @param position
     * @param tagViewContainer
     */
    public void setChildUnChecked(int position, TagRemoteView tagViewContainer) {
        tagViewContainer.setSelected(false);
        mTagAdapter.unSelected(position, tagViewContainer.getTagView());
    }

    /*
     * 处理选中和事件触发
     */
    public void doSelect(TagRemoteView child, int position) {
        // Cases: with limit 1 and {2} selected, tapping 5 unchecks 2 and checks 5, giving {5}.
        // With limit 3 and {0,1,4}, tapping 6 returns with no change and no notification. Tapping
        // a selected tag always deselects it.
        if (!child.isSelected()) {
            if (mSelectedMax == 1 && mSelectedItem.size() == 1) {
                Iterator<Integer> iterator = mSelectedItem.iterator();
                Integer preIndex = iterator.next();
                TagRemoteView pre;
                pre = (TagRemoteView) getChildAt(preIndex);
                setChildUnChecked(preIndex, pre);
                setChildChecked(position, child);
                mSelectedItem.remove(preIndex);
                mSelectedItem.add(position);
            } else {
                // A limit of 0 or below means no limit in this branch.
                if (mSelectedMax > 0 && mSelectedItem.size() >= mSelectedMax) {
                    return;
                }
                setChildChecked(position, child);
                mSelectedItem.add(position);
            }
        } else {
            setChildUnChecked(position, child);
            // Set.remove takes an Object, so the int is boxed and the value is removed, not an
            // index.
            mSelectedItem.remove(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedItem));
        }
    }


    /**
     * 保存选中的tag
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DEFAULT, super.onSaveInstanceState());
        // For example, {1,3,7} is stored as "1|3|7", and no selection stores an empty string.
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


    /**
     * 恢复选中的tag
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String selectPos = bundle.getString(KEY_CHOOSE_POS);
            if (!TextUtils.isEmpty(selectPos)) {
                // split takes a regex, so the pipe must be escaped.
                String[] poses = selectPos.split("\\|");
                for (String pos : poses) {
                    int index = Integer.parseInt(pos);
                    mSelectedItem.add(index);

                    // getChildAt returns null if the children are not built yet, and then only the
                    // set is updated.
                    TagRemoteView tagView = (TagRemoteView) getChildAt(index);
                    if (tagView != null) {
                        setChildChecked(index, tagView);
                    }
                }
            }
            // The superclass gets back the state it saved under KEY_DEFAULT.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT));
            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public void onChanged() {
        // Any data change throws away the whole selection; the rebuild re-applies only the
        // adapter's pre-checked positions.
        mSelectedItem.clear();
        executeAdapter();
    }

    /**
     * Multiplies by the screen density and adds 0.5 to round positive values. For example, 5dp at
     * density 2.75 gives 13.75 + 0.5, truncated to 14px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
