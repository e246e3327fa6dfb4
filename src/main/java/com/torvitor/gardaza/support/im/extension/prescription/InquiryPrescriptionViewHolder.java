/*
 * Renders a prescription card bubble with the patient name and diagnosis, and opens
 * PrescriptionDetailActivity for the prescription when tapped. inflateContentView caches the
 * views, and bindContentView fills them from the message's InquiryPrescriptionBean and installs
 * the click listener. R here is the UI kit's resource class, so app resources are named fully
 * qualified.
 */
package com.torvitor.gardaza.support.im.extension.prescription;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.torvitor.gardaza.component.prescription.PrescriptionDetailActivity;
import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class InquiryPrescriptionViewHolder extends MsgViewHolderBase {

    private TextView tvTitle;
    private View rootView;
    private TextView tvPatientName, tvContent;

    public InquiryPrescriptionViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return com.torvitor.gardaza.R.layout.layout_im_prescription;
    }

    @Override
    protected void inflateContentView() {
        // tv_title is looked up through the UI kit's R, while the other ids use the app's R.
        tvTitle = view.findViewById(R.id.tv_title);
        rootView = view.findViewById(com.torvitor.gardaza.R.id.ll_prescription);
        tvPatientName = view.findViewById(com.torvitor.gardaza.R.id.tv_patient_name);
        tvContent = view.findViewById(com.torvitor.gardaza.R.id.content);
    }

    @Override
    protected void bindContentView() {
        tvTitle.setText("处方单");
        InquiryPrescriptionAttachment attachment = (InquiryPrescriptionAttachment) message.getAttachment();
        AttachmentBean attachmentBean = attachment.getAttachmentBean();
        tvPatientName.setText(((InquiryPrescriptionBean) attachmentBean.data).patient_name);
        // The label is joined to diseases_name by string concatenation, so a null name is shown as
        // the text "null" after the label.
        tvContent.setText("诊断：" + ((InquiryPrescriptionBean) attachmentBean.data).diseases_name);
        rootView.setOnClickListener(v -> {
            // With formulary_id 0 no page is opened, but the click is still tracked before
            // returning.
            if (((InquiryPrescriptionBean) attachmentBean.data).formulary_id == 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The context is taken from the tapped view rather than the holder's context field.
            PrescriptionDetailActivity.startActivity(rootView.getContext(), ((InquiryPrescriptionBean) attachmentBean.data).formulary_id);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return com.torvitor.gardaza.R.drawable.nim_text_message_left;
    }

    @Override
    protected int rightBackground() {
        return com.torvitor.gardaza.R.drawable.nim_white_message_right;
    }
}
