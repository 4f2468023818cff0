/*
 * Opens the agreement page and then the privacy page from the settings rows, and checks that each
 * page shows its own title and loads its own URL string resource into a WebView. The back button
 * is checked on the first page.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NormalH5ActivityTest extends AppTest {

    /**
     * Clicks the row on a new SetActivity, then builds NormalH5Activity from the intent that click
     * started. It checks the title text, and checks that the WebView, the first child of
     * normal_h5_lay, last loaded the string resource url. It returns the page so the caller can go
     * on using it.
     */
    private Activity openFromSettings(int row, String title, int url) {
        click(Robolectric.buildActivity(SetActivity.class).setup().get(), row);
        Activity page = Robolectric.buildActivity(NormalH5Activity.class, nextStarted()).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.normal_h5_lay)).getChildAt(0);
        assertEquals(app.getString(url), shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void theAgreementAndThePrivacyPagesLoadTheirUrlAndBackCloses() {
        Activity agreement = openFromSettings(R.id.xieyi_lay, "用户协议", R.string.yonghuxieyi);
        click(agreement, R.id.back_lay);
        assertTrue(agreement.isFinishing());
        // The second page is only checked for its title and URL. Its back button is not clicked.
        openFromSettings(R.id.yinsi_lay, "隐私政策", R.string.yinsizhengce);
    }
}
