package com.torvitor.gardaza.support.im.extension;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
 * Turns a custom message's JSON, {"type": n, "data": {...}}, into the attachment whose view holder
 * draws it. Types 1 (rating), 2 and 5 (prescription) and 3 (inquiry form) are the ones the
 * notification and recent-contact labels name; the other cards take the numbers below. A type
 * not listed, or JSON that can't be read, gives a plain DefaultAttachment.
 */
public class CustomAttachParser implements MsgAttachmentParser {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_PRESCRIPTION = 2;
    public static final int TYPE_INTRODUCE = 3;
    public static final int TYPE_TIP = 4;
    public static final int TYPE_PRESCRIPTION_2 = 5;
    public static final int TYPE_TIP2 = 6;
    public static final int TYPE_COUPON = 7;
    public static final int TYPE_AGORA_VIDEO_CALL = 8;
    public static final int TYPE_ADVICE = 9;

    private static final Gson GSON = new Gson();

    @Override
    public MsgAttachment parse(String attach) {
        AttachmentBean<Object> bean = new AttachmentBean<>();
        JsonElement data = null;
        try {
            JsonObject json = GSON.fromJson(attach, JsonObject.class);
            bean.type = json.has("type") ? json.get("type").getAsInt() : 0;
            data = json.get("data");
        } catch (Exception e) {
            return new DefaultAttachment(bean);
        }
        try {
            switch (bean.type) {
                case TYPE_COMMENT:
                    bean.data = GSON.fromJson(data, InquiryCommentBean.class);
                    return new InquiryCommentAttachment(bean);
                case TYPE_PRESCRIPTION:
                case TYPE_PRESCRIPTION_2:
                    bean.data = GSON.fromJson(data, InquiryPrescriptionBean.class);
                    return new InquiryPrescriptionAttachment(bean);
                case TYPE_INTRODUCE:
                    bean.data = GSON.fromJson(data, InquiryIntroduceBean.class);
                    return new InquiryIntroduceAttachment(bean);
                case TYPE_TIP:
                    bean.data = GSON.fromJson(data, TipBean.class);
                    return new TipAttachment(bean);
                case TYPE_TIP2:
                    bean.data = GSON.fromJson(data, Tip2Bean.class);
                    return new Tip2Attachment(bean);
                case TYPE_COUPON:
                    bean.data = GSON.fromJson(data, CouponImBean.class);
                    return new CouponAttachment(bean);
                case TYPE_AGORA_VIDEO_CALL:
                    bean.data = GSON.fromJson(data, AgoraVideoCallBean.class);
                    return new AgoraVideoCallAttachment(bean);
                case TYPE_ADVICE:
                    bean.data = GSON.fromJson(data, AdviceImBean.class);
                    return new AdviceAttachment(bean);
                default:
                    bean.data = data == null ? null : data.toString();
                    return new DefaultAttachment(bean);
            }
        } catch (Exception e) {
            bean.data = null;
            return new DefaultAttachment(bean);
        }
    }
}
