// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served and whose ads can't be had.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    void render();

    View getExpressAdView();
}
