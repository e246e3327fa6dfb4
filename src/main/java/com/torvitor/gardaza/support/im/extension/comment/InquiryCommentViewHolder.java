/*
 * Renders a centered chat row for an inquiry-comment message and opens InquiryMarkActivity for
 * that inquiry when the row is tapped. The base holder inflates the layout from getContentResId.
 * inflateContentView then caches the clickable container, and bindContentView installs the
 * listener on it. No read receipt is shown for these rows.
 */
package com.torvitor.gardaza.support.im.extension.comment;

import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.inquiry.order.InquiryMarkActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class InquiryCommentViewHolder extends MsgViewHolderBase {
    ViewGroup commentLayout;

    @Override
    protected int getContentResId() {
        return R.layout.layout_im_inquiry_comment;
    }

    @Override
    protected void inflateContentView() {
        commentLayout = view.findViewById(R.id.comment_layout);
    }

    @Override
    protected void bindContentView() {
        // The attachment is read inside the listener, at click time. It must be an
        // InquiryCommentAttachment whose bean data is an InquiryCommentBean, since both casts
        // happen here.
        commentLayout.setOnClickListener(v -> {
            InquiryCommentAttachment attachment = (InquiryCommentAttachment) message.getAttachment();
            int inquiry_id = ((InquiryCommentBean) attachment.getAttachmentBean().data).inquiry_id;

            InquiryMarkActivity.startActivity(context,inquiry_id, 501);
            // The click is reported to the Sensors Data auto-tracker after the activity is
            // started.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        // Returning true marks this as a middle item. The tip holders do the same; the introduce
        // and prescription holders return false.
        return true;
    }

    public InquiryCommentViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }
}
