/*
 * Pager adapter that turns each ArticlePictureBean into a page with a picture, an optional title,
 * and a click that opens the article. instantiateItem inflates a new page and adds it to the
 * container, and destroyItem removes it. The inflated view is itself the key object, and
 * isViewFromObject matches it by identity. The adapter keeps the caller's list reference, so the
 * owner must call notifyDataSetChanged after changing the list.
 */
package com.torvitor.gardaza.component.home.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.netease.nim.uikit.common.ui.imageview.RecImageView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.discovery.ArticleDetailActivity;
import com.torvitor.gardaza.component.discovery.business.ArticlePictureBean;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<ArticlePictureBean> mData;

    public MyPagerAdapter(Context context, List<ArticlePictureBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // The page count follows the shared list directly, so it changes as soon as the list does;
        // the pager sees the new count after notifyDataSetChanged.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_discovery_pic, null);
        RecImageView recordImg = (RecImageView) view.findViewById(com.lihang.R.id.image);
        TextView txtContent = (TextView) view.findViewById(com.lihang.R.id.text);
        // Title text is set only when show_title is nonzero; otherwise the text the layout
        // supplies stays.
        if (mData.get(position).getShow_title() != 0) {
            txtContent.setText(mData.get(position).getTitle());
        }
        ImageUtils.display(recordImg, mData.get(position).getBanner_img(), R.mipmap.icon_default);
        // An 8 dp corner radius, converted to pixels for this device.
        recordImg.setRectAdius(UiUtils.dip2px(mContext, 8.0F));
        recordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the bean when the click happens, using the position captured when the
                // page was built.
                ArticleDetailActivity.startActivity(mContext, mData.get(position).getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
