/*
 * Compact card showing only the patient name and product serial from a PatientCardInfo. Both text
 * views are sized once to a share of the card's first nonzero layout height.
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
import com.torvitor.gardaza.component.person.business.PatientCardInfo;

public class PatientCardView5 extends ConstraintLayout {


    @BindView(R.id.mPatientNameTv)
    TextView mPatientNameTv;
    @BindView(R.id.mSerialTv)
    TextView mSerialTv;

    public PatientCardView5(Context context) {
        super(context);
        init();
    }

    public PatientCardView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCardView5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflate first so the binding can find mPatientNameTv and mSerialTv among the new
        // children.
        inflate(getContext(), R.layout.view_patient_card5, this);

        ButterKnife.bind(this);

        if (getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Zero height means the card is not measured yet; the listener stays until a
                    // real layout arrives, then removes itself before sizing.
                    if (getHeight() == 0) {
                        return;
                    }

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fillText();
                }
            });
        }
    }

    public void setPatientInfo(PatientCardInfo info) {
        // Values are passed on without null substitution, unlike the fuller cards, and info must
        // not be null.
        mPatientNameTv.setText(info.user_name);
        mSerialTv.setText(info.product_serial);

    }

    private void fillText() {
        // Uses 5.3% of the height in pixels, so a 400 px card gives 21.2 px text.
        float textSize = (float) (getHeight() * 0.053);
        mPatientNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mSerialTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
