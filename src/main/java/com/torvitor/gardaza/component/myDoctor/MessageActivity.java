/*
 * Acts as a pass-through screen for IM notification taps. It reads the message list from the
 * notification extra, opens an inquiry chat for each message, then closes itself.
 */
package com.torvitor.gardaza.component.myDoctor;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity;
import com.torvitor.gardaza.utils.ImUtils;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void build() {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        for (int i = 0; i < messages.size(); i++) {
            String sessionId = messages.get(i).getSessionId();
            // Each session id is mapped to a doctor id, so several messages open several chat
            // screens, and an empty list opens none.
            int doctorId = ImUtils.getDoctorIdFromIM(sessionId);
            InquiryMessageActivity.start(context, doctorId);
        }
        finish();
    }
}
