/*
 * Loads remote images into ImageViews with Glide, reusing shared RequestOptions. The options cover
 * center-crop with a default error image, a variant with no scale type, and GlideRoundTransform
 * with the arguments 10, 15, 25 and 8; the circle crop is built on each call. Every display method
 * first makes a GONE view visible. It then either handles a null URL itself or starts a Glide
 * request tied to the view's context.
 */
package com.torvitor.gardaza.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.glide.GlideRoundTransform;

public class ImageUtils {
    /**
     * autoClone makes any later change, such as placeholder(), return a copy, so settings made for
     * one call do not leak into this shared instance.
     */
    static RequestOptions requestOptions = new RequestOptions()
            .error(R.mipmap.ic_global_img_default)
            .centerCrop()
            .autoClone();

    static RequestOptions requestOptionsNoScaleType = new RequestOptions()
            .error(R.mipmap.ic_global_img_default)
            .autoClone();

    /**
     * One cross-fade transition, shared by display and displayNoScaleType.
     */
    static TransitionOptions transitionOptions = new DrawableTransitionOptions()
            .crossFade();

    static RequestOptions roundTransformOption = new RequestOptions()
            .transform(new GlideRoundTransform(10))
            .autoClone();

    static RequestOptions roundTransformOption15 = new RequestOptions()
            .transform(new GlideRoundTransform(15))
            .autoClone();

    static RequestOptions roundTransformOption25 = new RequestOptions()
            .transform(new GlideRoundTransform(25))
            .autoClone();

    static RequestOptions roundTransformOption8 = new RequestOptions()
            .transform(new GlideRoundTransform(8))
            .autoClone();
    /**
     * Only GONE is changed, so an INVISIBLE view stays invisible.
     */
    private static void init(ImageView imageView) {
        if (imageView.getVisibility() == View.GONE) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 居中显示
     *
     * @param imageView
     * @param imgUrl
     */
    public static void display(ImageView imageView, String imgUrl) {
        init(imageView);

        // A null URL leaves the image the view already shows, while an empty string is still
        // passed to Glide.
        if (imgUrl == null) return;

        Glide.with(imageView.getContext())
                .load(imgUrl)
                .apply(requestOptions)
                .transition(transitionOptions)
                .into(imageView);
    }


    /**
     * 居中显示, 并显示未加载前的默认图
     *
     * @param imageView
     * @param imgUrl
     */
    public static void display(ImageView imageView, String imgUrl, int defaultImageId) {
        init(imageView);

        // A null URL shows the default image at once and starts no request.
        if (imgUrl == null) {
            imageView.setImageResource(defaultImageId);
            return;
        }

        // Placeholder and error both use defaultImageId, and autoClone keeps them out of the
        // shared requestOptions. No cross-fade is applied on this path.
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .apply(requestOptions.placeholder(defaultImageId).error(defaultImageId))
                .into(imageView);
    }


    /**
     * 不指定缩放类型显示
     *
     * @param imageView
     * @param imgUrl
     */
    public static void displayNoScaleType(ImageView imageView, String imgUrl) {
        init(imageView);

        if (imgUrl == null) return;

        Glide.with(imageView.getContext())
                .load(imgUrl)
                .apply(requestOptionsNoScaleType)
                .transition(transitionOptions)
                .into(imageView);

    }

    public static void displayRound(ImageView imageview, String imgUrl, int defaultId) {
        init(imageview);

        if (imgUrl == null) {
            imageview.setImageResource(defaultId);
            return;
        }

        // roundTransformOption sets no error image, so defaultId serves as the error image. No
        // center-crop is applied here, unlike in display.
        Glide.with(imageview)
                .load(imgUrl)
                .apply(roundTransformOption)
                .error(defaultId)
                .into(imageview);

    }

    /**
     * 图片圆角15
     *
     * @param imageview
     * @param imgUrl    图片加载地址
     * @param defaultId 默认图片
     */
    public static void displayRound15(ImageView imageview, String imgUrl, int defaultId) {
        init(imageview);
        if (imgUrl == null) {
            imageview.setImageResource(defaultId);
            return;
        }
        // Same flow as displayRound, using the transform built with 15.
        Glide.with(imageview)
                .load(imgUrl)
                .apply(roundTransformOption15)
                .error(defaultId)
                .into(imageview);
    }

    public static void displayRound25(ImageView imageview, String imgUrl, int defaultId) {
        init(imageview);

        if (imgUrl == null) {
            imageview.setImageResource(defaultId);
            return;
        }

        Glide.with(imageview)
                .load(imgUrl)
                .apply(roundTransformOption25)
                .error(defaultId)
                .into(imageview);

    }
    /**
     *  图片圆角8
     * @param imageview
     * @param imgUrl
     * @param defaultId
     */
    public static void displayRound8(ImageView imageview, String imgUrl, int defaultId) {
        init(imageview);

        if (imgUrl == null) {
            imageview.setImageResource(defaultId);
            return;
        }

        // Here error is set before apply, but roundTransformOption8 sets no error image, so
        // defaultId still applies.
        Glide.with(imageview)
                .load(imgUrl)
                .error(defaultId)
                .apply(roundTransformOption8)
                .into(imageview);

    }

    public static void displayCircle(ImageView imageview, String imgUrl, int defaultId) {
        init(imageview);

        if (imgUrl == null) {
            imageview.setImageResource(defaultId);
            return;
        }

        // The CircleCrop options are created on each call rather than shared.
        Glide.with(imageview)
                .load(imgUrl)
                .error(defaultId)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageview);
    }


    /**
     * 压缩图片
     *
     * @param bm 原图
     * @return 压缩后的图片
     */
    public static Bitmap compress(Bitmap bm) {
        // 设置缩放参数
        final Matrix matrix = new Matrix();
        // Each pass scales both sides to 80%, which keeps about 64% of the pixels.
        matrix.setScale(0.8f, 0.8f);
        Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
        // 如果图片的大小大于200K,继续压缩
        if (bm.getByteCount() / 1024 > 200) {
            return compress(resizeBmp);
        }
        return resizeBmp;
    }
}
