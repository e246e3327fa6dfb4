/*
 * Customises the IM kit's recent-contacts list for inquiries. It supplies the callback the base
 * fragment uses and replaces the empty-state text and image. Unread-count changes are forwarded
 * over EventBus as EventImNotice. Tapping a conversation opens InquiryMessageActivity for that
 * contact.
 */
package com.torvitor.gardaza.component.myDoctor;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.home.business.EventImNotice;
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity;

import org.greenrobot.eventbus.EventBus;

public class IMSessionListFragment extends RecentContactsFragment {

    @Override
    protected void initCallBack() {
        callback = new RecentContactsCallback() {

            @Override
            public void onUnreadCountChange(int unreadCount) {
                EventBus.getDefault().post(new EventImNotice(unreadCount));
            }

            @Override
            public void onItemClick(RecentContact recent) {
                InquiryMessageActivity.startSession(getActivity(), recent.getContactId());
            }

            @Override
            public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                // Both digest hooks return null, so no custom summary text is supplied for
                // attachments or tip messages.
                return null;
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                return null;
            }

            @Override
            public void onRecentContactsLoaded() {

            }
        };
    }

    @Override
    protected void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // These are set after the base refresh, so they are reapplied on every data change.
        emptyHint.setText("暂无问诊");
        emptyImg.setImageResource(R.mipmap.empty_no_contact);
    }
}
