/*
 * Binds one prescription list row. getItemLayoutRes supplies the row layout, and bindViewData
 * fills it from a PrescriptionListBean through bindRemoteViewData. The doctor-name and diagnosis
 * lines come from formatted string resources with their first three characters recolored, the
 * creation date is formatted, and a null status shows as empty text. A row click goes to the
 * optional onItemClickListener, set from outside with setOnItemClickListener, and is then passed
 * to the auto-track helper.
 */
package com.torvitor.gardaza.component.prescription.viewmodel;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.torvitor.base.recyclerview.BaseRecyclerAdapter;
import com.torvitor.base.recyclerview.IBaseRecyclerDataBinder;
import com.torvitor.base.recyclerview.OnItemClickListener;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PrescriptionDataBinder implements IBaseRecyclerDataBinder<PrescriptionListBean> {

    /**
     * Null until setOnItemClickListener is called. The row click handler reads it on every click,
     * so it can be set or cleared after rows are already bound.
     */
    OnItemClickListener<PrescriptionListBean> onItemClickListener;

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_prescription;
    }

    @Override
    public void bindViewData(BaseRecyclerAdapter.ViewHolder holder, PrescriptionListBean data, int pos) {
        bindRemoteViewData(holder, data, pos);
    }

    private void bindRemoteViewData(BaseRecyclerAdapter.ViewHolder holder, PrescriptionListBean bean, int pos) {
        TextView tvDiagnosis = (TextView) holder.get(R.id.tv_diagnosis);
        TextView tvMedicine = (TextView) holder.get(R.id.tv_medicine);
        // This id comes from another module's R class, not this app's.
        TextView tvTime = (TextView) holder.get(com.netease.nim.uikit.R.id.tv_time);
        TextView tvStatus = (TextView) holder.get(R.id.tv_status);

        // The span always covers characters 0 to 3, whatever the doctor name is, so only the fixed
        // start of the formatted text changes color. The formatted text must have at least three
        // characters for setSpan to accept that range.
        SpannableString spannableString2=new SpannableString(getString(R.string.prescription_doctor_name, bean.getDoctorName()));
        spannableString2.setSpan(new ForegroundColorSpan(SystemTools.getApplication().getResources().getColor(R.color.C_626366)),0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDiagnosis.setText(spannableString2);
        SpannableString spannableString=new SpannableString(getString(R.string.diagnosis_and_content, bean.getDiseasesName()));
        spannableString.setSpan(new ForegroundColorSpan(SystemTools.getApplication().getResources().getColor(R.color.C_626366)),0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMedicine.setText(spannableString);
        tvTime.setText(DateFormatUtils.format(bean.getCreatedate()));
        // A null status is set as "" so the row does not keep the status text of the item it last
        // showed.
        if (bean.getStatusName() == null) {
            tvStatus.setText("");
        } else {
            tvStatus.setText(bean.getStatusName());
        }
        // The listener captures this bind's bean and pos. A later bind replaces it, so a click
        // reports the item most recently bound to this view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(bean, pos);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Formats the resource with one argument using the application context, so the binder needs no
     * Context of its own.
     */
    private String getString(int id, String stringExtra) {
        return SystemTools.getApplication().getString(id, stringExtra);
    }

    public OnItemClickListener<PrescriptionListBean> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<PrescriptionListBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
