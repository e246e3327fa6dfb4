package com.torvitor.gardaza.support.im.extension.actions;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.R;

import java.io.File;

/**
 * Sends a picture from the phone.
 */
public class ImageSelectAction extends MediaSelectAction {

    public ImageSelectAction() {
        super(R.mipmap.ic_im_image, R.string.im_action_image, "image/*");
    }

    @Override
    protected IMMessage createMessage(String account, File file) {
        return MessageBuilder.createImageMessage(account, SessionTypeEnum.P2P, file);
    }
}
