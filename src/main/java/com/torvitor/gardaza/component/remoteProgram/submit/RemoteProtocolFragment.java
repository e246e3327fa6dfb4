package com.torvitor.gardaza.component.remoteProgram.submit;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo;
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.inquiry.submit.InternetProtocolActivity;
import com.torvitor.gardaza.component.inquiry.submit.PrivacyProtocolActivity;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;

/**
 * Agreement step of a remote-programming booking (the legacy path, opened through
 * ComponentUtils.openFragmentOnLogin). It shows the doctor chosen in
 * CurrentDoctorRemoteInfo.reserveDoctorBean with the price; once the service and privacy protocols
 * are accepted it opens ReserveActivity2, the time-slot choice.
 */
public class RemoteProtocolFragment extends BaseSupportFragment {
    CheckBox cbAgree;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_inquiry_agreement;
    }

    @Override
    protected void build() {
        setTitle("远程程控");
        cbAgree = rootView.findViewById(R.id.cb_agree);
        // The agreement flag is per user and shared with the other protocol pages; once agreed the
        // box stays checked.
        if (SpTools.getBoolean("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), false)) {
            cbAgree.setChecked(true);
            cbAgree.setClickable(false);
        }
        RemoteReserveDoctorBean bean = CurrentDoctorRemoteInfo.INSTANCE.getReserveDoctorBean();
        if (bean != null) {
            showInfo(bean);
        }
        rootView.findViewById(R.id.protocol).setOnClickListener(
                v -> ComponentUtils.openActivityOnLogin(context, InternetProtocolActivity.class));
        rootView.findViewById(R.id.privacy).setOnClickListener(
                v -> ComponentUtils.openActivityOnLogin(context, PrivacyProtocolActivity.class));
        rootView.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            if (!cbAgree.isChecked()) {
                UiUtils.showToast(getContext(), "您需要同意《服务协议》和《隐私政策》");
                return;
            }
            SpTools.saveProp("KEY_HOSPITAL_PROTOCOL_READ" + UserUtils.getUserId(), true);
            startActivity(new Intent(context, ReserveActivity2.class));
            context.finish();
        });
    }

    private void showInfo(RemoteReserveDoctorBean bean) {
        ImageUtils.displayRound((ImageView) rootView.findViewById(R.id.doctor_image), bean.getFace_url(), R.mipmap.icon_default_doctor);
        ((TextView) rootView.findViewById(R.id.doctor_name)).setText(bean.getDoctor_name());
        TextView position = rootView.findViewById(R.id.doctor_position);
        position.setText(bean.getOffice() == null || bean.getPosition() == null ? "" : bean.getPosition() + "·" + bean.getOffice());
        ((TextView) rootView.findViewById(R.id.doctor_hospital)).setText(bean.getHospital_name() == null ? "" : bean.getHospital_name());
        TextView price = rootView.findViewById(R.id.price);
        TextView preferentialPrice = rootView.findViewById(R.id.preferential_price);
        // A package makes the visit free: the usual price (the discount one when shown) is struck
        // through beside "0元". Without one, a shown discount strikes through the original price.
        if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null || bean.getShow_discount() == 1) {
            UiUtils.show(preferentialPrice);
            price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            price.setTextColor(getResources().getColor(R.color.C_BABABA));
            if (CurrentDoctorInfoHolder.INSTANCE.getPackageId() != null) {
                preferentialPrice.setText("0元");
                price.setText(FormatUtils.getMoneyFormatNewSymbol(bean.getShow_discount() == 1 ? bean.getDiscount_price() : bean.getOriginal_price()));
            } else {
                preferentialPrice.setText(FormatUtils.getMoneyFormatNewSymbol(bean.getDiscount_price()));
                price.setText(FormatUtils.getMoneyFormatNewSymbol(bean.getOriginal_price()));
            }
        } else {
            UiUtils.hide(preferentialPrice);
            price.setTextColor(getResources().getColor(R.color.C_212121));
            price.setText(FormatUtils.getMoneyFormatNewSymbol(bean.getOriginal_price()));
        }
    }
}
