/*
 * Turns the chat screen for one inquiry into a screen that stamps every outgoing message with
 * routing fields and opens or closes typing according to the latest inquiry state. onCreateView
 * registers the fragment for events and onDestroy unregisters it. In between, onEvent stores each
 * CheckInquiryBean it receives, and sendMessage later reads that bean to add the inquiry id.
 */
package com.torvitor.gardaza.component.inquiry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.component.inquiry.model.CheckInquiryBean;
import com.torvitor.gardaza.component.inquiry.order.OrderStatus;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UserUtils;

import org.greenrobot.eventbus.Subscribe;

public class InquiryMessageFragment extends MessageFragment {
    CheckInquiryBean checkInquiryBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ThirdPartyUtils.registerEvent(this);
        setWaterMarkText(UserUtils.getUserId());
        return view;
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        ParamMap paramMap = new ParamMap();
        paramMap.addParam("module", 501);
        paramMap.addParam("author_from", 3);
        paramMap.addParam("from_id", message.getFromAccount());
        // The field stays null until the first CheckInquiryBean event arrives, so messages sent
        // before then carry no data_id.
        if (checkInquiryBean != null) {
            paramMap.addParam("data_id", checkInquiryBean.inquiry_id);
        }
        // The same map is used both as the remote extension and as the push payload.
        message.setRemoteExtension(paramMap);
        message.setPushPayload(paramMap);
        return super.sendMessage(message);
    }

    @Subscribe
    public void onEvent(CheckInquiryBean checkInquiryBean) {
        this.checkInquiryBean = checkInquiryBean;
        // The doctor-name literal keeps input open whatever the status. Otherwise only PROCESSING
        // or TO_BE_SERVICED orders allow typing, and every other status hides the whole panel.
        if ("医生助理".equals(checkInquiryBean.doctor_name)) {
            inputPanel.showInput();
        } else if (OrderStatus.PROCESSING == checkInquiryBean.status
                || OrderStatus.TO_BE_SERVICED == checkInquiryBean.status) {
            inputPanel.showInput();
        } else {
            inputPanel.hideAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThirdPartyUtils.unRegisterEvent(this);
    }
}
