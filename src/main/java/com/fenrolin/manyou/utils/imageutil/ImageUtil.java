/*
 * Loads images into ImageViews with Glide, from a resource id or a URL, plain or cropped to a
 * circle.
 */
package com.fenrolin.manyou.utils.imageutil;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtil {

    public static void loadImg(Context context, int resId, ImageView imageView) {
        // Glide.with ties the request to the given context's lifecycle.
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadRoundImg(Context context, String url, ImageView imageView) {
        // circleCrop center-crops the image to a circle before it is shown.
        Glide.with(context).load(url).circleCrop().into(imageView);
    }
}
