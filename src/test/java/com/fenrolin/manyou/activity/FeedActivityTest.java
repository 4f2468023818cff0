/*
 * Submits feedback as a logged-in user. Whitespace alone is refused with a toast; real text is
 * sent, reported as a success, and closes the screen.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class FeedActivityTest extends AppTest {

    @Test
    public void emptyTextToastsAndTextIsSentAndKept() {
        login();
        Activity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.feed_content_et);
        content.setText("  ");
        click(activity, R.id.feed_submit_tv);
        assertEquals("请输入反馈内容", toast());
        content.setText("街景加载有点慢");
        click(activity, R.id.feed_submit_tv);
        waitFor(activity::isFinishing);
        assertEquals("提交成功", toast());
        // The refused blank attempt never reached the server, so exactly one feedback is recorded.
        assertEquals(Collections.singletonList("街景加载有点慢"), server.feedbacks());
    }
}
