/*
 * Renders an "inquiry information" card bubble showing the patient name, disease name and inquiry
 * content, and opens the inquiry form detail when tapped. inflateContentView caches the views once
 * per holder, and bindContentView fills them from the message's InquiryIntroduceBean on each bind.
 * The card is drawn as a left or right bubble with the backgrounds given here, and no read receipt
 * is shown.
 */
package com.torvitor.gardaza.support.im.extension.introduce;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.inquiry.InquiryFormDetailActivity;
import com.torvitor.gardaza.support.im.extension.AttachmentBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class InquiryIntroduceViewHolder extends MsgViewHolderBase {

    ViewGroup commentLayout;

    private TextView tvTitle;
    private View rootView;
    private TextView tvPatientName, tvDiseaseName, tvInquiryContent;

    @Override
    protected int getContentResId() {
        return R.layout.layout_im_inquiry_prescription;
    }

    @Override
    protected void inflateContentView() {
        commentLayout = view.findViewById(R.id.comment_layout);
        rootView = view.findViewById(R.id.ll_prescription);
        tvPatientName = view.findViewById(R.id.tv_patient_name);
        // The disease name is shown in the view whose id is tv_date.
        tvDiseaseName = view.findViewById(R.id.tv_date);
        tvInquiryContent = view.findViewById(R.id.tv_inquiry_content);
        // The title view comes from the UI kit's resources, not the app's.
        tvTitle = view.findViewById(com.netease.nim.uikit.R.id.tv_title);

    }

    @Override
    protected void bindContentView() {
        tvTitle.setText("问诊信息");
        // The attachment must be an InquiryIntroduceAttachment holding an InquiryIntroduceBean,
        // since both are cast without a check.
        InquiryIntroduceAttachment attachment = (InquiryIntroduceAttachment) message.getAttachment();
        AttachmentBean attachmentBean = attachment.getAttachmentBean();
        tvPatientName.setText(((InquiryIntroduceBean) attachmentBean.data).patient_name);
        // Removes every '[', ']' and '"' and stores the result back into the bean. For example,
        // ["Flu","Cold"] becomes Flu,Cold. Because the cleaned value is kept, later binds of the
        // same message find nothing left to strip. A null name skips the strip and is passed to
        // setText as null.
        if (((InquiryIntroduceBean) attachmentBean.data).disease_name != null) {
            ((InquiryIntroduceBean) attachmentBean.data).disease_name = ((InquiryIntroduceBean) attachmentBean.data).disease_name.replaceAll("[\\[\\]\"]", "");
        }
        tvDiseaseName.setText(((InquiryIntroduceBean) attachmentBean.data).disease_name);
        tvInquiryContent.setText(((InquiryIntroduceBean) attachmentBean.data).inquiry_content);
        // The bean is read again when tapped, so the listener uses the bean's values at click
        // time.
        rootView.setOnClickListener(v -> {
            int inquiry_id = ((InquiryIntroduceBean) attachmentBean.data).inquiry_id;
            int type = ((InquiryIntroduceBean) attachmentBean.data).type;
            // introduce_type 2 calls the int overload with 2; any other value, including the
            // default 0, calls the boolean overload with true.
            if (((InquiryIntroduceBean) attachmentBean.data).introduce_type == 2) {
                InquiryFormDetailActivity.startActivity(context, inquiry_id, 2);
            } else {
                InquiryFormDetailActivity.startActivity(context, inquiry_id, true);
            }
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
        return R.drawable.nim_text_message_left;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_white_message_right;
    }


    public InquiryIntroduceViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
}
