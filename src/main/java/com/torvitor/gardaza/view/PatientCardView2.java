/*
 * Card layout that inflates its own views, binds fourteen text views by id, and writes seven
 * values of a PatientCardInfo (hospital, phone, product name, serial, doctor, product type,
 * operation date) into the m-prefixed views. Null values are first replaced in the info object, so
 * every view receives a string.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.person.business.PatientCardInfo;

/**
 * @Description:植入卡
 */
public class PatientCardView2 extends ConstraintLayout {


    @BindView(R.id.hospital_name)
    TextView hospitalName;
    @BindView(R.id.telephone)
    TextView telephone;
    @BindView(R.id.product_name)
    TextView productName;
    @BindView(R.id.serial)
    TextView serial;
    @BindView(R.id.doctor_name)
    TextView doctorName;
    @BindView(R.id.product_type)
    TextView productType;
    @BindView(R.id.operation_date)
    TextView operationDate;
    @BindView(R.id.mHospitalTv)
    TextView mHospitalTv;
    @BindView(R.id.mPhoneTv)
    TextView mPhoneTv;
    @BindView(R.id.mProductNameTv)
    TextView mProductNameTv;
    @BindView(R.id.mSerialTv)
    TextView mSerialTv;
    @BindView(R.id.mDoctorNameTv)
    TextView mDoctorNameTv;
    @BindView(R.id.mProductTypeTv)
    TextView mProductTypeTv;
    @BindView(R.id.mOperationDateTv)
    TextView mOperationDateTv;

    public PatientCardView2(Context context) {
        super(context);
        init();
    }

    public PatientCardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatientCardView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation must precede ButterKnife.bind, because the lookups only find views already
        // added under this card.
        inflate(getContext(), R.layout.view_patient_card2, this);

        ButterKnife.bind(this);

        // At construction the view has not been laid out, so its height is 0 and the listener gets
        // registered.
        if (getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Zero-height layout passes leave the listener in place until a real size
                    // arrives, after which it removes itself.
                    if (getHeight() == 0) {
                        return;
                    }

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * info must not be null. Missing values are replaced in the passed object itself, so the
     * caller sees the substitutions afterwards: a null product name becomes "-", and each other
     * checked null field becomes an empty string.
     */
    public void setPatientInfo(PatientCardInfo info) {
        if (info.product_name == null) {
            info.product_name = "-";
        }
        if (info.hospital_phone == null) {
            info.hospital_phone = "";
        }
        if (info.product_name == null) {
            info.product_name = "";
        }
        if (info.product_serial == null) {
            info.product_serial = "";
        }
        if (info.doctor_name == null) {
            info.doctor_name = "";
        }
        if (info.product_type == null) {
            info.product_type = "";
        }
        if (info.hospital_name == null) {
            info.hospital_name = "";
        }
        if (info.operation_date == null) {
            info.operation_date = "";
        }


        // For example, an info with product_name and doctor_name both null shows "-" as the
        // product and a blank doctor line.
        mHospitalTv.setText(info.hospital_name);
        mPhoneTv.setText(info.hospital_phone);
        mProductNameTv.setText(info.product_name);
        mSerialTv.setText(info.product_serial);
        mDoctorNameTv.setText(info.doctor_name);
        mProductTypeTv.setText(info.product_type);
        mOperationDateTv.setText(info.operation_date);

    }
}
