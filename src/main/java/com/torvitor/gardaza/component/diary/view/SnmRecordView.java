/*
 * Shows records as two parallel columns, time and capacity, inside an inflated layout. Each
 * addRecord call appends one TextView to each column, so the i-th child of llTime and the i-th
 * child of llCapacity form one record. removeAllViews clears both columns together so they stay
 * paired, and the inflated frame itself is kept.
 */
package com.torvitor.gardaza.component.diary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;

public class SnmRecordView extends RelativeLayout {

    private Context context;
    private View view;
    private LinearLayout llTime;
    private LinearLayout llCapacity;



    public SnmRecordView(Context context) {
        this(context, null);
    }

    public SnmRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.view_snm_record, this);

        llTime = view.findViewById(R.id.ll_time);
        llCapacity = view.findViewById(R.id.ll_capacity);
    }
    /**
     * 动态添加数据
     */
    @SuppressLint("ResourceAsColor")
    public void addRecord(String time, String capacity) {
        TextView tvTime = new TextView(context);
        tvTime.setTextAppearance(context, R.style.pee_view);
        // The color is applied after the style so it overrides any color the style sets.
        tvTime.setTextColor(ContextCompat.getColor(context,R.color.C_212121));
        tvTime.setText(time);

        TextView tvCapacity = new TextView(context);
        tvCapacity.setTextAppearance(context, R.style.pee_view);
        tvCapacity.setTextColor(ContextCompat.getColor(context,R.color.C_212121));
        tvCapacity.setText(capacity);

        // Both cells get the same vertical margins, so rows in the two columns are spaced alike.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, UiUtils.dip2px(context, 3), 0, UiUtils.dip2px(context, 3));
        llTime.addView(tvTime, layoutParams);
        llCapacity.addView(tvCapacity, layoutParams);
    }

    /**
     * 清空所有记录
     */
    @Override
    public void removeAllViews() {
        // Clearing only one column would leave unpaired cells and shift every later time/capacity
        // pairing.
        llTime.removeAllViews();
        llCapacity.removeAllViews();
    }

}
