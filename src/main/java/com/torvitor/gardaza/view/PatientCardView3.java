/*
 * Inflates the third patient card layout into itself, binds six text views by id, and fills the
 * name, telephone and address views from setPatientInfo. After the first layout with a nonzero
 * height, it sets all six views to one pixel text size derived from that height.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;

public class PatientCardView3 extends ConstraintLayout {
    @BindView(R.id.patientCard_nameText)
    TextView nameText;
    @BindView(R.id.patientCard_telephoneText)
    TextView telephoneText;
    @BindView(R.id.patientCard_addressText)
    TextView addressText;

    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;

    public PatientCardView3(Context context) {
        super(context);
        init();
    }

    public PatientCardView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCardView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Must precede ButterKnife.bind, which searches the children this call adds.
        inflate(getContext(), R.layout.view_patient_card3, this);

        ButterKnife.bind(this);

        if (getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A zero height means no real measurement yet, so the listener keeps waiting
                    // for a later layout pass.
                    if (getHeight() == 0) {
                        return;
                    }

                    // Removing the listener before sizing keeps fillText to a single run; later
                    // resizes leave the text size as set here.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fillText();
                }
            });
        }
    }

    public void setPatientInfo(String name, String telephone, String address){
        nameText.setText(name);
        telephoneText.setText(telephone);
        addressText.setText(address);
    }

    private void fillText(){
        // Uses 6% of the card height in pixels, so a 400 px tall card yields 24 px text; pixel
        // units bypass density and user font scaling.
        float textSize = (float) (getHeight() * 0.06);

        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        telephoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
