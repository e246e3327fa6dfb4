package com.torvitor.gardaza.component.remotectrl;

import com.torvitor.gardaza.base.BaseFragment;

import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * 基类
 */
public abstract class BaseOldVideoFragment extends BaseFragment {
    /**
     * 设置本地视频质量的方法
     *
     * @param configuration 本地视频设置的参数
     */
    public abstract void setParam(VideoEncoderConfiguration configuration);

    /**
     * 设置远程视频质量的方法
     *
     * @param data  数据
     * @param level 质量
     */
    public abstract void setRemoteData(String data, int level);

    /**
     * 加入频道
     *
     * @param targetUid 视频通话对用的id
     */
    public abstract void joinChannel(int targetUid);

    /**
     * 结束视频通话
     */
    public abstract void finishVideo();

    /**
     * 离开频道
     */
    public abstract void leaveChannel();

    /**
     * 切换摄像头
     */
    public abstract void switchCamera();

}
