/*
 * Inflates the sixth card layout into itself and binds it; a layout listener waits for the first
 * nonzero height and then unregisters itself.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.person.business.PatientCardInfo;

public class PatientCardView6 extends ConstraintLayout {

    public PatientCardView6(Context context) {
        super(context);
        init();
    }

    public PatientCardView6(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCardView6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation comes before binding so any binding lookup sees the layout's children.
        inflate(getContext(), R.layout.view_patient_card6, this);

        ButterKnife.bind(this);

        // Height is still 0 during construction, before any layout pass, so the listener is
        // registered here.
        if (getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Zero-height layout passes keep the listener registered for a later pass.
                    if (getHeight() == 0) {
                        return;
                    }

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void setPatientInfo(PatientCardInfo info) {

    }
}
