/*
 * Covers login by SMS code: the countdown on the code button, the full path to the main screen,
 * and the validation toasts that appear before anything is sent.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LoginActivityTest extends AppTest {
    private static final String PHONE = "13800138000";

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private static TextView view(LoginActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Polls because these toasts appear only once the server has answered.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    @Test
    public void theSmsCodeLogsInAndGoesToTheMainScreen() {
        LoginActivity activity = start();
        view(activity, R.id.shoujihao_et).setText(PHONE);
        click(activity, R.id.huoqu_yanzhengma);
        waitForToast("短信验证码已发送至" + PHONE);
        TextView button = view(activity, R.id.huoqu_yanzhengma);
        assertEquals("60s后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());
        // Idling 60 seconds of clock runs the whole countdown, after which the button can be used
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled());

        // The agreement box must be ticked before a login is accepted.
        click(activity, R.id.gouxuan_iv);
        // The code the server generated for this phone is read back from the server.
        view(activity, R.id.yanzhengma_et).setText(server.codeFor(PHONE));
        click(activity, R.id.login_btn_tv);
        // Waits until the login answer has cached a user id.
        waitFor(() -> !SharePManager.getCachedUserid().isEmpty());
        assertTrue(server.hasUser(SharePManager.getCachedUserid()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrWrongInputGivesItsToast() {
        LoginActivity activity = start();
        click(activity, R.id.huoqu_yanzhengma);
        assertEquals("请输入手机号", toast());
        // Ten digits: a number of the wrong length gets its own toast.
        view(activity, R.id.shoujihao_et).setText("1380013800");
        click(activity, R.id.huoqu_yanzhengma);
        assertEquals("请输入正确的手机号", toast());
        view(activity, R.id.shoujihao_et).setText(PHONE);
        click(activity, R.id.login_btn_tv);
        assertEquals("请先勾选并同意用户协议", toast());
        click(activity, R.id.gouxuan_iv);
        click(activity, R.id.login_btn_tv);
        assertEquals("请输入验证码", toast());
        // None of these checks reached the server; only the wrong code below does.
        assertTrue(server.calls().isEmpty());

        view(activity, R.id.yanzhengma_et).setText("000000");
        click(activity, R.id.login_btn_tv);
        waitForToast("验证码错误");
        // A refused code leaves no user cached.
        assertEquals("", SharePManager.getCachedUserid());
    }
}
