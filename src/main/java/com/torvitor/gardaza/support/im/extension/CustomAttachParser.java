package com.torvitor.gardaza.support.im.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.torvitor.gardaza.support.im.extension.Advice.AdviceAttachment;
import com.torvitor.gardaza.support.im.extension.Advice.AdviceImBean;
import com.torvitor.gardaza.support.im.extension.agora.AgoraVideoCallAttachment;
import com.torvitor.gardaza.support.im.extension.agora.AgoraVideoCallBean;
import com.torvitor.gardaza.support.im.extension.comment.InquiryCommentAttachment;
import com.torvitor.gardaza.support.im.extension.comment.InquiryCommentBean;
import com.torvitor.gardaza.support.im.extension.coupon.CouponAttachment;
import com.torvitor.gardaza.support.im.extension.coupon.CouponImBean;
import com.torvitor.gardaza.support.im.extension.introduce.InquiryIntroduceAttachment;
import com.torvitor.gardaza.support.im.extension.introduce.InquiryIntroduceBean;
import com.torvitor.gardaza.support.im.extension.prescription.InquiryPrescriptionAttachment;
import com.torvitor.gardaza.support.im.extension.prescription.InquiryPrescriptionBean;
import com.torvitor.gardaza.support.im.extension.tip.Tip2Attachment;
import com.torvitor.gardaza.support.im.extension.tip.Tip2Bean;
import com.torvitor.gardaza.support.im.extension.tip.TipAttachment;
import com.torvitor.gardaza.support.im.extension.tip.TipBean;

/**
 * Turns a custom message's JSON back into its attachment, by "type": 1 inquiry review, 2 and 5
 * prescription, 3 inquiry form, 4 tip, 6 second tip style, 7 coupon, 8 video call, 9 doctor's
 * advice. Any other type, or data that doesn't parse, gives a DefaultAttachment (a notice).
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        JSONObject json;
        try {
            json = JSON.parseObject(attach);
        } catch (Exception e) {
            return new DefaultAttachment(new AttachmentBean<>(0, attach));
        }
        if (json == null) {
            return new DefaultAttachment(new AttachmentBean<>(0, null));
        }
        int type = json.getIntValue("type");
        JSONObject data = json.getJSONObject("data");
        try {
            switch (type) {
                case 1:
                    return new InquiryCommentAttachment(bean(type, data, InquiryCommentBean.class));
                case 2:
                case 5:
                    return new InquiryPrescriptionAttachment(bean(type, data, InquiryPrescriptionBean.class));
                case 3:
                    return new InquiryIntroduceAttachment(bean(type, data, InquiryIntroduceBean.class));
                case 4:
                    return new TipAttachment(bean(type, data, TipBean.class));
                case 6:
                    return new Tip2Attachment(bean(type, data, Tip2Bean.class));
                case 7:
                    return new CouponAttachment(bean(type, data, CouponImBean.class));
                case 8:
                    return new AgoraVideoCallAttachment(bean(type, data, AgoraVideoCallBean.class));
                case 9:
                    return new AdviceAttachment(bean(type, data, AdviceImBean.class));
                default:
                    return new DefaultAttachment(new AttachmentBean<>(type, data));
            }
        } catch (Exception e) {
            return new DefaultAttachment(new AttachmentBean<>(type, data));
        }
    }

    private static <T> AttachmentBean<T> bean(int type, JSONObject data, Class<T> beanClass) {
        return new AttachmentBean<>(type, data == null ? null : data.toJavaObject(beanClass));
    }
}
