package com.torvitor.gardaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torvitor.gardaza.component.diagnosis.business.DbsChartMedicine;
import com.torvitor.gardaza.component.diagnosis.business.DbsChartOnoff;
import com.torvitor.gardaza.component.diagnosis.business.DbsChartSymptom;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a DBS diary on a 24-hour axis: the on/off periods as a band (on green, off grey,
 * the checked one darker), the symptoms as bars below it (taller for a higher degree), and the
 * medicines as marks at their times. The items' start, end and time are seconds of the day.
 */
public class DbsChartView extends View {
    private static final float DAY = 24 * 60 * 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<DbsChartSymptom> symptoms = new ArrayList<>();
    private List<DbsChartOnoff> onoffs = new ArrayList<>();
    private List<DbsChartMedicine> medicines = new ArrayList<>();
    private int onoffPosition = -1;

    public DbsChartView(Context context) {
        this(context, null);
    }

    public DbsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<DbsChartSymptom> symptoms, List<DbsChartOnoff> onoffs, List<DbsChartMedicine> medicines) {
        this.symptoms = symptoms != null ? symptoms : new ArrayList<>();
        this.onoffs = onoffs != null ? onoffs : new ArrayList<>();
        this.medicines = medicines != null ? medicines : new ArrayList<>();
        // the items' times in seconds of the day, from their "HH:mm" texts
        this.symptoms.forEach(DbsChartSymptom::init);
        this.onoffs.forEach(DbsChartOnoff::init);
        this.medicines.forEach(DbsChartMedicine::init);
        invalidate();
    }

    /**
     * Redraws with the on/off periods' checked flags; position is the period just tapped.
     */
    public void setOnoffPosition(int position) {
        onoffPosition = position;
        invalidate();
    }

    private float x(float seconds) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * Math.max(0, Math.min(DAY, seconds)) / DAY;
    }

    private static int degreeLevel(String degree) {
        try {
            return Math.max(1, Math.min(4, Integer.parseInt(degree)));
        } catch (NumberFormatException | NullPointerException e) {
            return 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float bandHeight = height / 4;
        float axisY = top + height;

        paint.setColor(0xFFE8EAED);
        canvas.drawRect(x(0), axisY - 2, x(DAY), axisY, paint);
        for (int hour = 0; hour <= 24; hour += 6) {
            canvas.drawRect(x(hour * 3600) - 1, axisY - 8, x(hour * 3600) + 1, axisY, paint);
        }

        for (int i = 0; i < onoffs.size(); i++) {
            DbsChartOnoff onoff = onoffs.get(i);
            int color = onoff.on ? 0xFF7ED321 : 0xFFC4C6CC;
            if (onoff.check) {
                color = onoff.on ? 0xFF417505 : 0xFF606266;
            }
            paint.setColor(color);
            canvas.drawRect(x(onoff.start), top, x(onoff.end), top + bandHeight, paint);
        }

        float symptomBase = axisY - 4;
        float symptomMax = height - bandHeight * 1.5f;
        for (DbsChartSymptom symptom : symptoms) {
            int level = degreeLevel(symptom.degree);
            paint.setColor(Color.argb(120 + level * 30, 0x1A, 0x75, 0xD2));
            canvas.drawRect(x(symptom.start), symptomBase - symptomMax * level / 4, x(symptom.end), symptomBase, paint);
        }

        paint.setColor(0xFFF5A623);
        float markY = top + bandHeight * 1.25f;
        for (DbsChartMedicine medicine : medicines) {
            canvas.drawCircle(x(medicine.time), markY, bandHeight / 4, paint);
        }
    }
}
