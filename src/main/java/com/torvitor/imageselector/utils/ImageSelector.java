package com.torvitor.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.torvitor.imageselector.ImageSelectorActivity;

/**
 * Lets the user pick pictures or videos from the phone. The picked files' paths come back to
 * onActivityResult as the string list "select_result".
 */
public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera = true;
        private int mediaType;
        private int maxSelectCount = 9;

        /**
         * Kept for callers; the phone's picker decides whether it offers the camera.
         */
        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /**
         * 0 pictures and videos, 1 pictures, 2 videos.
         */
        public Builder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setSingle(boolean single) {
            if (single) {
                maxSelectCount = 1;
            }
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            start(activity, requestCode, Integer.MAX_VALUE);
        }

        /**
         * @param maxVideoSeconds videos longer than this are left out
         */
        public void start(Activity activity, int requestCode, int maxVideoSeconds) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_MEDIA_TYPE, mediaType);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxSelectCount);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_VIDEO_SECONDS, maxVideoSeconds);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
