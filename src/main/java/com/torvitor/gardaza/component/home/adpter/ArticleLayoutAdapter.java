/*
 * Shows an article list as one section of a vlayout DelegateAdapter page, or a single placeholder
 * row when the list is empty. getItemCount and getItemViewType both check the list size, so an
 * empty list gives exactly one VIEW_TYPE_EMPTY row. onCreateViewHolder inflates that row with a
 * plain holder, and onBindViewHolder leaves it untouched. A non-empty list gets
 * RecyclerViewItemHolder rows filled from ArticleBean fields; the last row gets a rounded-bottom
 * background, and a click on any row opens the article detail screen. The adapter keeps the
 * caller's list reference, so changes the caller makes appear after a notify call.
 */
package com.torvitor.gardaza.component.home.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.discovery.ArticleDetailActivity;
import com.torvitor.gardaza.component.discovery.business.ArticleBean;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleLayoutAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutHelper mHelper;
    /**
     * The constructor replaces this initial list with the caller's list, so every count and lookup
     * reads the caller's list.
     */
    private List<ArticleBean> mArticleList = new ArrayList<>();

    /**
     * VIEW_TYPE_EMPTY is returned only when the list has no entries, for the single placeholder
     * row.
     */
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    public ArticleLayoutAdapter(Context context, List<ArticleBean> articles, LayoutHelper layoutHelper) {
        this.mContext = context;
        this.mHelper = layoutHelper;
        this.mArticleList = articles;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Returns the helper passed to the constructor, so whoever builds the adapter chooses this
        // section's layout.
        return mHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_article_empty, parent, false);
            // The empty row has no data to bind, so an anonymous holder is enough;
            // onBindViewHolder skips it because it fails the RecyclerViewItemHolder check.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_list102, parent, false);
        return new RecyclerViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewItemHolder) {
            RecyclerViewItemHolder recyclerViewItemHolder = (RecyclerViewItemHolder) holder;
            // position indexes the list directly; the placeholder row fails the instanceof check
            // above, so get is never called on an empty list.
            ArticleBean articleBean = mArticleList.get(position);
            recyclerViewItemHolder.title.setText(articleBean.getTitle());
            ImageUtils.displayRound15(recyclerViewItemHolder.imageview, articleBean.getImage_src(), R.mipmap.icon_default);
            recyclerViewItemHolder.abstractx.setText(articleBean.getArticle_abstract());
            recyclerViewItemHolder.source.setText(articleBean.getSource());
            recyclerViewItemHolder.time.setText(DateFormatUtils.formatDateDot(articleBean.getPublish_date()));
            // Rows are recycled, so both branches must set the background. With 5 articles,
            // position 4 gets the rounded-bottom drawable; if that holder is later reused at
            // position 2, it gets back the background captured when the holder was made.
            if (position == mArticleList.size() - 1) {
                recyclerViewItemHolder.container.setBackgroundResource(R.drawable.corner_8_bottom_ffffff);
            } else {
                recyclerViewItemHolder.container.setBackground(recyclerViewItemHolder.defaultBackground);
            }
            // Restores the divider visibility captured at creation, which undoes a hide done by an
            // earlier click on this recycled holder.
            if (recyclerViewItemHolder.line != null) {
                recyclerViewItemHolder.line.setVisibility(recyclerViewItemHolder.defaultLineVisibility);
            }
            recyclerViewItemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides this row's divider as the row is opened; the next bind of this holder
                    // shows it again.
                    UiUtils.hide(recyclerViewItemHolder.line);
                    // Reads the list when the click happens, using the position captured when the
                    // row was bound.
                    ArticleDetailActivity.startActivity(mContext, mArticleList.get(position).getId());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Agrees with getItemCount: an empty list has one placeholder row at position 0.
        if (mArticleList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mArticleList.size() == 0) {
            // Reports one placeholder row instead of zero, so the section still shows its empty
            // layout.
            return 1;
        }
        return mArticleList.size();
    }


    private class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;
        private ImageView imageview;
        private TextView title;
        private TextView abstractx;
        private TextView source;
        private TextView time;
        private View line;
        /**
         * defaultBackground and defaultLineVisibility record the inflated state, so
         * onBindViewHolder can reset recycled rows to it.
         */
        private Drawable defaultBackground;
        private int defaultLineVisibility;

        RecyclerViewItemHolder(View view) {
            super(view);
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.title = (TextView) view.findViewById(R.id.title);
            this.imageview = (ImageView) view.findViewById(R.id.imageview);
            this.abstractx = (TextView) view.findViewById(R.id.abstractx);
            this.source = (TextView) view.findViewById(R.id.source);
            this.time = (TextView) view.findViewById(R.id.time);
            // The divider id comes from another module's R class; when the layout has no such
            // view, line is null and defaultLineVisibility falls back to VISIBLE.
            this.line = view.findViewById(com.netease.nim.uikit.R.id.view_line);
            this.defaultBackground = container.getBackground();
            this.defaultLineVisibility = line == null ? View.VISIBLE : line.getVisibility();
        }
    }
}
