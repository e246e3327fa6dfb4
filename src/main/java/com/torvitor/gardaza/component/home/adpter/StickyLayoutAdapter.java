/*
 * Single-row tab bar with three text tabs that choose which article category the host loads. A tab
 * click restyles all three tabs through setCheckedAttribute, then passes a fixed type code to the
 * registered LoadArticle listener and reports the click. registerLoadArticleListener must be
 * called before the row can be clicked, because the handlers call the listener directly. The
 * selected look before the first click comes from the layout, since binding sets no initial state.
 */
package com.torvitor.gardaza.component.home.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class StickyLayoutAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutHelper mHelper;
    /**
     * Receives the type code of the tapped tab; registerLoadArticleListener sets it, and each new
     * call replaces it.
     */
    private LoadArticle loadArticleListener;

    /**
     * Callback to the host: articleType is 101, 102 or 103, depending on which tab was tapped.
     */
    public interface LoadArticle {
        void changeArticleType(int articleType);
    }

    public StickyLayoutAdapter(Context context, LayoutHelper layoutHelper) {
        this.mContext = context;
        this.mHelper = layoutHelper;
    }

    public void registerLoadArticleListener(LoadArticle listener) {
        loadArticleListener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_tab, parent, false);
        return new RecyclerViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        RecyclerViewItemHolder recyclerViewItemHolder = (RecyclerViewItemHolder) holder;
        // Each handler passes its own TextView, so setCheckedAttribute knows which tab to
        // highlight. disease_science sends 101, patient_story 102 and news_activity 103.
        recyclerViewItemHolder.diseaseScience.setOnClickListener(view -> {
            setCheckedAttribute(recyclerViewItemHolder, recyclerViewItemHolder.diseaseScience);
            loadArticleListener.changeArticleType(101);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        recyclerViewItemHolder.patientStory.setOnClickListener(view -> {
            setCheckedAttribute(recyclerViewItemHolder, recyclerViewItemHolder.patientStory);
            loadArticleListener.changeArticleType(102);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        recyclerViewItemHolder.newsActivity.setOnClickListener(view -> {
            setCheckedAttribute(recyclerViewItemHolder, recyclerViewItemHolder.newsActivity);
            loadArticleListener.changeArticleType(103);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void setCheckedAttribute(RecyclerViewItemHolder holder, TextView textView) {
        // Walks all three tabs. The matching one gets the selected colour, bold type and its
        // indicator; the others get the normal colour and style. Tapping patient_story, for
        // example, bolds it, shows iv_2 and hides iv_1 and iv_3.
        for (TextView tv : holder.list) {
            if (tv == textView) {
                tv.setTextColor(mContext.getResources().getColor(R.color.C_18191A));
                tv.setTypeface(null, Typeface.BOLD);
                // The switch picks the indicator from the view id, so each tab id must stay paired
                // with its iv_1, iv_2 or iv_3 image. The indicators of unselected tabs are hidden
                // only through the selected tab's case.
                switch (tv.getId()) {
                    case R.id.disease_science:
                        UiUtils.show(holder.iv_1);
                        UiUtils.hide(holder.iv_2);
                        UiUtils.hide(holder.iv_3);
                        break;
                    case R.id.patient_story:
                        UiUtils.hide(holder.iv_1);
                        UiUtils.show(holder.iv_2);
                        UiUtils.hide(holder.iv_3);
                        break;
                    case R.id.news_activity:
                        UiUtils.hide(holder.iv_1);
                        UiUtils.hide(holder.iv_2);
                        UiUtils.show(holder.iv_3);
                        break;
                }
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.C_939599));
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One row only: the tab bar itself.
        return 1;
    }

    private class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the three tabs in a fixed order for setCheckedAttribute to loop over; the
         * constructor fills it after the lookups.
         */
        List<TextView> list = new ArrayList<>(3);
        TextView diseaseScience, patientStory, newsActivity;
        ImageView iv_1, iv_2, iv_3;

        RecyclerViewItemHolder(View view) {
            super(view);
            this.diseaseScience = (TextView) view.findViewById(R.id.disease_science);
            this.patientStory = (TextView) view.findViewById(R.id.patient_story);
            this.newsActivity = (TextView) view.findViewById(R.id.news_activity);
            this.iv_1 = (ImageView) view.findViewById(R.id.iv_1);
            this.iv_2 = (ImageView) view.findViewById(R.id.iv_2);
            this.iv_3 = (ImageView) view.findViewById(R.id.iv_3);
            list.add(diseaseScience);
            list.add(patientStory);
            list.add(newsActivity);
        }
    }


}
