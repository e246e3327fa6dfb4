/*
 * Shows a list of text entries inside an inflated layout. The constructor inflates view_snm_pee
 * into this view and finds the ll_value container. Each addValue call appends one styled TextView.
 * removeAllViews empties only that container, so the inflated frame stays in place.
 */
package com.torvitor.gardaza.component.diary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;

public class SnmPeeView extends LinearLayout {
    Context context;
    private View view;
    private LinearLayout llValue;

    public SnmPeeView(Context context) {
        this(context, null);
    }

    public SnmPeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as the root attaches the layout and returns this view itself, so the lookup
        // below searches the inflated children.
        view = LayoutInflater.from(context).inflate(R.layout.view_snm_pee, this);

        llValue = view.findViewById(R.id.ll_value);
    }

    /**
     * 动态添加数据
     *
     */
    @SuppressLint("ResourceAsColor")
    public void addValue(String value) {
        TextView tv_value = new TextView(context);
        tv_value.setTextAppearance(context, R.style.pee_view);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, UiUtils.dip2px(context, 3), 0, UiUtils.dip2px(context, 3));
        tv_value.setLayoutParams(layoutParams);
        // The color is set after the text appearance so that it overrides any color the style
        // defines.
        tv_value.setTextColor(ContextCompat.getColor(context, R.color.C_212121));
        tv_value.setText(value);
        llValue.addView(tv_value);
    }

    /**
     * 清空所有记录
     */
    @Override
    public void removeAllViews() {
        llValue.removeAllViews();
    }
}
