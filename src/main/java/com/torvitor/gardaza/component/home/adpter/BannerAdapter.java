/*
 * Single-row banner section: one pager of article pictures, with a row of dot indicators. The
 * constructor builds one MyPagerAdapter over the same picture list, and each holder created
 * attaches that shared pager adapter. notifyPictureChange refreshes the pager after the caller
 * changes the list. Binding rebuilds the dots and adds a page listener only when the dot count no
 * longer matches the picture count, and that listener recolors the dots as the selected page
 * changes.
 */
package com.torvitor.gardaza.component.home.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.discovery.business.ArticlePictureBean;
import com.torvitor.gardaza.view.AutoScrollViewPager;
import com.torvitor.gardaza.view.Dot;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<ArticlePictureBean> mData;
    private LayoutHelper mHelper;
    /**
     * Created once and shared by every holder, so notifyPictureChange reaches whichever pager is
     * showing it.
     */
    private MyPagerAdapter myPagerAdapter;

    public BannerAdapter(Context context, List<ArticlePictureBean> data, LayoutHelper layoutHelper) {
        this.mContext = context;
        this.mData = data;
        this.mHelper = layoutHelper;
        this.myPagerAdapter = new MyPagerAdapter(mContext, data);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_banner, parent, false);
        return new RecyclerViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        RecyclerViewItemHolder recyclerViewItemHolder = (RecyclerViewItemHolder) holder;
        // Dots and page listener are set up only when the dot count differs from the picture
        // count. A rebind with an unchanged count leaves them as they are.
        if (!(recyclerViewItemHolder.llDots.getChildCount() == mData.size())) {
            // Clears the old dots so the loop can build exactly mData.size() new ones; the first
            // dot starts highlighted to match page 0.
            recyclerViewItemHolder.llDots.removeAllViews();
            for (int i = 0; i < mData.size(); i++) {
                Dot dot = new Dot(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so these margins are 5 px, not dp.
                params.setMargins(5, 5, 5, 5);
                dot.setDotColor(i == 0 ? R.color.C_1A75D2 : R.color.C_F1F8FF);
                recyclerViewItemHolder.llDots.addView(dot, params);
            }

            // The listener is added in the same branch as the dot rebuild, for example on the
            // first bind when the dot count goes from 0 to 3 pictures.
            recyclerViewItemHolder.loopviewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (recyclerViewItemHolder.llDots == null) {
                        return;
                    }
                    // Page position highlights dot position and dims the rest. This relies on dots
                    // and pages having the same count.
                    for (int pos = 0; pos < recyclerViewItemHolder.llDots.getChildCount(); pos++) {
                        ((Dot)recyclerViewItemHolder.llDots.getChildAt(pos)).setDotColor(pos == position ? R.color.C_1A75D2 : R.color.C_F1F8FF);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Call after changing the list given to the constructor. Only the pager refreshes here; the
     * dots change on the next bind, and only if their count differs.
     */
    public void notifyPictureChange() {
        myPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The whole banner is a single item, so the count is fixed at one.
        return 1;
    }

    private class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
        AutoScrollViewPager loopviewpager;
        LinearLayout llDots;

        RecyclerViewItemHolder(View view) {
            super(view);
            this.loopviewpager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
            this.llDots = (LinearLayout) view.findViewById(R.id.ll_dots);
            // Set once on the new pager: a pager off the window (a rebind) makes no page on setAdapter.
            this.loopviewpager.setAdapter(myPagerAdapter);
        }
    }


}
