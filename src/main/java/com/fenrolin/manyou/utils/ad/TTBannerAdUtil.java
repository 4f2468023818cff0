/*
 * Loads one banner express ad into a container and shows or hides the surrounding layout depending
 * on the result. The activity, container, parent layout and ad loader are given once in the
 * constructor. Each loadExpressAd call then requests a fresh ad. Its callback swaps the
 * container's content and sets the parent layout's visibility, so the layout stays as it was until
 * the SDK answers.
 */
package com.fenrolin.manyou.utils.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * banner广告：加载失败时隐藏广告区域
 */
public class TTBannerAdUtil {
    private Activity activity;
    private FrameLayout container;
    private RelativeLayout parentLay;
    private TTAdNative adNative;

    public TTBannerAdUtil(Activity activity, FrameLayout container, RelativeLayout parentLay, TTAdNative adNative) {
        this.activity = activity;
        this.container = container;
        this.parentLay = parentLay;
        this.adNative = adNative;
    }

    /**
     * The accepted width is the screen width in dp. For example, 1080 px at density 3.0 gives 360.
     * Only the width is taken from the screen, and one ad is requested.
     */
    public void loadExpressAd(String codeId) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(dm.widthPixels / dm.density, 0)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On any failure the whole parent layout is hidden and any earlier ad view is
                // removed, so no empty ad area stays on screen.
                parentLay.setVisibility(View.GONE);
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null list goes down the same path as a failure, hiding the ad area.
                if (ads == null || ads.isEmpty()) {
                    onError(0, "no ad");
                    return;
                }
                // Only the first ad is used; the slot asks for a single one.
                TTNativeExpressAd ad = ads.get(0);
                ad.render();
                parentLay.setVisibility(View.VISIBLE);
                // Clearing the container first keeps one ad view inside it when loadExpressAd runs
                // again.
                container.removeAllViews();
                container.addView(ad.getExpressAdView());
            }
        });
    }
}
