// Stand-in for codbking PickTime's DatePickDialog (com.codbking.widget): a dialog with year/month/day (and hour/minute)
// wheels, a line showing the picked date in the given format, and a button that hands the date to the listener.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickDialog extends Dialog {
    private DateType type = DateType.TYPE_YMDHM;
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private int yearLimit = 10;
    private int nowToMinYear = -1;
    private Date startDate = new Date();
    private OnSureLisener onSureLisener;
    private CharSequence title;
    private TextView titleView, messageView;
    private final List<NumberPicker> wheels = new ArrayList<>();

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setType(DateType type) { this.type = type; }
    public void setMessageFormat(String format) { this.messageFormat = format; }
    public void setYearLimt(int yearLimit) { this.yearLimit = yearLimit; }
    public void setNowToMiniYear(int years) { this.nowToMinYear = years; }
    public void setStartDate(Date date) { if (date != null) this.startDate = date; }
    public void setOnSureLisener(OnSureLisener listener) { this.onSureLisener = listener; }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF333333);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF1A75D2);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        LinearLayout row = new LinearLayout(context);
        Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        c.setTime(startDate);
        int minYear = nowYear - (nowToMinYear >= 0 ? nowToMinYear : yearLimit);
        int maxYear = Math.max(nowYear + yearLimit, c.get(Calendar.YEAR));
        minYear = Math.min(minYear, c.get(Calendar.YEAR));
        wheel(row, minYear, maxYear, c.get(Calendar.YEAR));
        wheel(row, 1, 12, c.get(Calendar.MONTH) + 1);
        wheel(row, 1, 31, c.get(Calendar.DAY_OF_MONTH));
        if (type == DateType.TYPE_YMDHM) {
            wheel(row, 0, 23, c.get(Calendar.HOUR_OF_DAY));
            wheel(row, 0, 59, c.get(Calendar.MINUTE));
        }
        root.addView(row);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            dismiss();
            if (onSureLisener != null) onSureLisener.onSure(picked());
        });
        buttons.addView(cancel);
        buttons.addView(sure);
        root.addView(buttons);
        setContentView(root);
        update();
    }

    private void wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setOnValueChangedListener((p, o, n) -> update());
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.add(picker);
    }

    /** Keeps the day wheel within the month and shows the picked date. */
    private void update() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels.get(0).getValue(), wheels.get(1).getValue() - 1, 1);
        wheels.get(2).setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        messageView.setText(new SimpleDateFormat(messageFormat).format(picked()));
    }

    private Date picked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels.get(0).getValue(), wheels.get(1).getValue() - 1, wheels.get(2).getValue());
        if (wheels.size() > 3) {
            c.set(Calendar.HOUR_OF_DAY, wheels.get(3).getValue());
            c.set(Calendar.MINUTE, wheels.get(4).getValue());
        }
        return c.getTime();
    }
}
