/*
 * Card layout showing hospital, telephone, product name, serial, doctor, product type, operation
 * date, wire model and electrode model from a PatientCardInfo in nine bound text views.
 * Construction inflates the layout, binds the views and registers a one-time layout listener. Once
 * the card has a nonzero height, all nine views get the same pixel text size derived from it.
 * setPatientInfo only writes text, so it and the sizing can happen in either order.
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

public class PatientCardView4 extends ConstraintLayout {


    @BindView(R.id.mHospitalTv)
    TextView mHospitalTv;
    @BindView(R.id.mPhoneTv)
    TextView mPhoneTv;
    @BindView(R.id.mProductNameTv)
    TextView mProductNameTv;
    @BindView(R.id.mDoctorNameTv)
    TextView mDoctorNameTv;
    @BindView(R.id.mProductTypeTv)
    TextView mProductTypeTv;
    @BindView(R.id.mOperationDateTV)
    TextView mOperationDateTV;
    @BindView(R.id.mSerialTv)
    TextView mSerialTv;
    @BindView(R.id.extensionWire)
    TextView extensionWire;
    @BindView(R.id.electrodeTypeTv)
    TextView electrodeTypeTv;

    public PatientCardView4(Context context) {
        super(context);
        init();
    }

    public PatientCardView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCardView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Binding after inflation is required because the lookups only find views that already
        // exist under this card.
        inflate(getContext(), R.layout.view_patient_card4, this);

        ButterKnife.bind(this);

        if (getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes with zero height are ignored, leaving the listener registered
                    // for the next pass.
                    if (getHeight() == 0) {
                        return;
                    }

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fillText();
                }
            });
        }
    }

    /**
     * info must be non-null and is changed in place: a null product name becomes "-", and each
     * other checked null field becomes an empty string, so every displayed field is non-null
     * before the views are set.
     */
    public void setPatientInfo(PatientCardInfo info) {
        if (info.product_name==null){
            info.product_name = "-";
        }
        if (info.hospital_phone==null){
            info.hospital_phone = "";
        }
        if (info.product_name==null){
            info.product_name = "";
        }
        if (info.product_serial==null){
            info.product_serial = "";
        }
        if (info.doctor_name==null){
            info.doctor_name = "";
        }
        if (info.product_type==null){
            info.product_type = "";
        }
        if (info.wire_model==null){
            info.wire_model = "";
        }
        if (info.electrode_model==null){
            info.electrode_model = "";
        }
        if (info.hospital_name==null){
            info.hospital_name = "";
        }
        if (info.operation_date==null){
            info.operation_date = "";
        }
        mHospitalTv.setText(info.hospital_name);
        mPhoneTv.setText(info.hospital_phone);
        mProductNameTv.setText(info.product_name);
        mSerialTv.setText(info.product_serial);

        mDoctorNameTv.setText(info.doctor_name);
        mProductTypeTv.setText(info.product_type);
        mOperationDateTV.setText(info.operation_date);
        // The wire model goes to the extensionWire view and the electrode model to
        // electrodeTypeTv; for example, an info with wire_model null leaves the extension wire
        // line blank.
        extensionWire.setText(info.wire_model);
        electrodeTypeTv.setText(info.electrode_model);
    }

    private void fillText() {
        // Uses 5.3% of the card height in raw pixels, so a 600 px card gives 31.8 px text for
        // every field; pixel units ignore density and font scale.
        float textSize = (float) (getHeight() * 0.053);

        mHospitalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mPhoneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mProductNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mSerialTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mDoctorNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mProductTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mOperationDateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        extensionWire.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        electrodeTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
