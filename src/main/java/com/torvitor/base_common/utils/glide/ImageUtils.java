package com.torvitor.base_common.utils.glide;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.torvitor.base_common.R;
import com.torvitor.base_common.utils.ScreenUtil;

/**
 * Loads image URLs into ImageViews with Glide. A null URL shows the default image, when one is
 * given.
 */
public class ImageUtils {
    static RequestOptions requestOptions = new RequestOptions()
            .error(R.mipmap.ic_global_img_default)
            .centerCrop()
            .autoClone();

    static RequestOptions requestOptionsNoScaleType = new RequestOptions()
            .error(R.mipmap.ic_global_img_default)
            .autoClone();

    private static void init(ImageView imageView) {
        if (imageView.getVisibility() == View.GONE) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public static void display(ImageView imageView, String imgUrl) {
        init(imageView);
        if (imgUrl == null) return;
        Glide.with(imageView.getContext()).load(imgUrl).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void display(ImageView imageView, String imgUrl, int defaultImageId) {
        init(imageView);
        if (imgUrl == null) {
            imageView.setImageResource(defaultImageId);
            return;
        }
        Glide.with(imageView.getContext()).load(imgUrl)
                .apply(requestOptions.placeholder(defaultImageId).error(defaultImageId)).into(imageView);
    }

    public static void displayNoScaleType(ImageView imageView, String imgUrl) {
        init(imageView);
        if (imgUrl == null) return;
        Glide.with(imageView.getContext()).load(imgUrl).apply(requestOptionsNoScaleType)
                .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    /**
     * Center-cropped with corners of radiusDp.
     */
    private static void displayRound(ImageView imageView, String imgUrl, int defaultId, int radiusDp) {
        init(imageView);
        if (imgUrl == null) {
            imageView.setImageResource(defaultId);
            return;
        }
        Glide.with(imageView).load(imgUrl)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ScreenUtil.dip2px(radiusDp)))
                        .placeholder(defaultId).error(defaultId))
                .into(imageView);
    }

    public static void displayRound(ImageView imageView, String imgUrl, int defaultId) {
        displayRound(imageView, imgUrl, defaultId, 10);
    }

    public static void displayRound8(ImageView imageView, String imgUrl, int defaultId) {
        displayRound(imageView, imgUrl, defaultId, 8);
    }

    public static void displayRound15(ImageView imageView, String imgUrl, int defaultId) {
        displayRound(imageView, imgUrl, defaultId, 15);
    }

    public static void displayRound25(ImageView imageView, String imgUrl, int defaultId) {
        displayRound(imageView, imgUrl, defaultId, 25);
    }
}
