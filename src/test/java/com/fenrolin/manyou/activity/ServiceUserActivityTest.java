/*
 * Tests the customer-service screen. Each contact row is shown or hidden by flags the server
 * returns. The QQ and WeChat rows copy their value to the clipboard and open the matching app when
 * it is installed, and the phone row opens the dialer.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ServiceUserActivityTest extends AppTest {
    /**
     * Set by open and read by every helper, so each test must call open first.
     */
    private Activity activity;

    /**
     * Logs in, builds the screen, and waits until the given row is GONE. That is the sign that the
     * server's flags have been applied, since the layout state before that does not match them.
     */
    private void open(int hidden) {
        login();
        activity = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        waitFor(() -> shown(hidden) == View.GONE);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Clicks a row when the target app is not installed. It checks that the copy toast appeared,
     * that the last toast asks for the app to be installed, and that no activity was started. It
     * returns the copied clipboard text.
     */
    private String copy(int id, String copied, String missing) {
        click(activity, id);
        assertTrue(ShadowToast.showedToast(copied));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(missing, toast());
        assertNull(nextStarted());
        return text;
    }

    /**
     * Registers an activity with a MAIN/LAUNCHER filter under pkg so the package manager can
     * resolve a launch intent for that package. It then clicks the row and returns the package of
     * the started intent.
     */
    private String opened(int id, String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        click(activity, id);
        return nextStarted().getComponent().getPackageName();
    }

    @Test
    public void rowsFollowTheStandInsFlags() {
        open(R.id.gongzhonghao_kefu_lay);
        assertEquals(View.VISIBLE, shown(R.id.qq_kefu_lay));
        assertEquals(View.VISIBLE, shown(R.id.dianhua_kefu_lay));
        server.setKefu("is_show_gzh", 1);
        server.setKefu("is_show_qq", 0);
        server.setKefu("is_show_phone", 0);
        open(R.id.qq_kefu_lay);
        assertEquals(View.VISIBLE, shown(R.id.gongzhonghao_kefu_lay));
        assertEquals(View.GONE, shown(R.id.dianhua_kefu_lay));
        assertEquals("搜索“漫游街景助手”微信公众号", ((TextView) activity.findViewById(R.id.gongz_tv)).getText().toString());
    }

    @Test
    public void rowsCopyTheirNumberAndOpenTheAppOrTheDialer() {
        open(R.id.gongzhonghao_kefu_lay);
        assertEquals("800012345", copy(R.id.qq_kefu_lay, "QQ号复制成功", "请先安装QQ"));
        assertEquals("漫游街景助手", copy(R.id.gongzhonghao_kefu_lay, "公众号复制成功", "请先安装微信"));
        assertEquals("com.tencent.mobileqq", opened(R.id.qq_kefu_lay, "com.tencent.mobileqq"));
        assertEquals("com.tencent.mm", opened(R.id.gongzhonghao_kefu_lay, "com.tencent.mm"));
        click(activity, R.id.dianhua_kefu_lay);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row opens ACTION_DIAL with a tel: URI and no call permission, and the number
        // is the one the screen was given.
        assertEquals("tel:4000001234", dial.getDataString());
    }
}
