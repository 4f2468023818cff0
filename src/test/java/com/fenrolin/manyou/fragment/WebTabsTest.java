/*
 * Drives MainActivity under Robolectric and checks its two web tabs, the earth page in
 * middle_webwv_lay and the sky page in three_webwv_lay. Each WebView is reached through the
 * X5WebView wrapper inside the tab's layout, and the test then works on its ShadowWebView. It
 * reads the last loaded URL, calls the chrome and web clients directly as the engine would, and
 * pulls out the "android" JavaScript interface, a MyJsBridge, to call it as the page's scripts
 * would. Every dialog or started screen is read through AppTest's helpers right after the call
 * that should produce it.
 */
package com.fenrolin.manyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.HomeViewActivity;
import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.activity.VipActivity;
import com.fenrolin.manyou.base.X5WebView;
import com.fenrolin.manyou.receiver.MyJsBridge;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class WebTabsTest extends AppTest {

    /**
     * Takes the layout's first child as the X5WebView and unwraps the platform WebView with
     * getView; the cast fails if anything else sits first in that layout.
     */
    private static WebView web(Activity activity, int lay) {
        return (WebView) ((X5WebView) ((ViewGroup) activity.findViewById(lay)).getChildAt(0)).getView();
    }

    /**
     * Robolectric's getNextStartedActivity gives null when nothing was started since the last
     * read, so this throws instead of returning a name in that case.
     */
    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void earthPageGetsTheVipFlagAndItsBridgeOpensScreensAndWarnings() {
        String uuid = login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView web = web(activity, R.id.middle_webwv_lay);
        ShadowWebView page = shadowOf(web);
        // The VIP flag is set only after the startup answers are in, so the later '1' can't come
        // from data fetched at launch; it has to be read once loading reaches 100.
        waitForAnswers();
        server.setVip(uuid, 1, "2030-01-01");
        assertEquals("https://app-server.example/jingdian_my/html/earth3.html", page.getLastLoadedUrl());
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.webmiddle_progressbar).getVisibility());
        // The bridge call reaches the page asynchronously, so this waits for the URL instead of
        // asserting it at once.
        waitFor(() -> "javascript:getUserInfo('1')".equals(page.getLastLoadedUrl()));

        MyJsBridge bridge = (MyJsBridge) page.getJavascriptInterface("android");
        bridge.toHomeView();
        assertEquals(HomeViewActivity.class.getName(), started());
        // The warning dialog's huiyuan_tv button opens VipActivity and closes the dialog, while
        // close_tv only closes it.
        bridge.showWarn();
        Dialog warn = dialog();
        click(warn, R.id.huiyuan_tv);
        assertEquals(VipActivity.class.getName(), started());
        assertFalse(warn.isShowing());
        bridge.showWarn();
        click(dialog(), R.id.close_tv);
        assertFalse(dialog().isShowing());

        // A second showEnlarge while the dialog is up returns the same dialog; once it is closed,
        // the next call builds a new one.
        bridge.showEnlarge();
        Dialog enlarge = dialog();
        bridge.showEnlarge();
        assertSame(enlarge, dialog());
        click(enlarge, R.id.close_lay);
        assertFalse(enlarge.isShowing());
        bridge.showEnlarge();
        assertNotSame(enlarge, dialog());
        click(dialog(), R.id.vip_to_tv);
        assertEquals(VipActivity.class.getName(), started());
        bridge.showEnlarge();
        // The cached scan value is expected to be 1 while the activity lives and back to 0 after
        // destroy.
        assertEquals(1, SharePManager.getCache_Scan());

        // A link on another host drops the bridge, and the app-server earth page adds it back, so
        // the bridge is present only on that page.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/earth3.html");
        assertNull(page.getJavascriptInterface("android"));
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://app-server.example/jingdian_my/html/earth3.html");
        assertNotNull(page.getJavascriptInterface("android"));
        controller.destroy();
        assertEquals(0, SharePManager.getCache_Scan());
    }

    @Test
    public void skyPageSwapsTheMapLinkForTheSkyEarth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] loaded = new String[1];
        // Records the sky tab's URL when the fragment starts, before answers arrive; a later start
        // overwrites it, so it holds the URL from the most recent start.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                loaded[0] = web(activity, R.id.three_webwv_lay).getUrl();
            }
        }, false);
        click(activity, R.id.tab_rb_fs);
        assertEquals("https://www.meet99.com/sky", loaded[0]);
        waitForAnswers();
        WebView web = web(activity, R.id.three_webwv_lay);
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        // Only the map link is swapped for sky-earth.html; other links on the same host load
        // unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.meet99.com/map");
        assertEquals("https://m.meet99.com/sky-earth.html", web.getUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.meet99.com/star");
        assertEquals("https://m.meet99.com/star", web.getUrl());
    }
}
