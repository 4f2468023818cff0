/*
 * Drives the home list against the test BackendServer: paging, pull-to-refresh, likes, the
 * street-view gate and place search. Helpers wait for the first page, fetch rows once they are
 * laid out, fake a scroll to the end and tap list rows with touch events. Each test starts as a
 * guest, and login() makes later taps act as a user.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.X5WebView;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;

public class HomeViewActivityTest extends AppTest {
    private ActivityController<HomeViewActivity> controller;
    private RecyclerView list;

    private HomeViewActivity open() {
        controller = Robolectric.buildActivity(HomeViewActivity.class).setup();
        list = controller.get().findViewById(R.id.home_list);
        // Returns only after the first page's answer has filled the adapter.
        waitFor(() -> count() == 21);
        return controller.get();
    }

    /**
     * Gives zero while no adapter is set, so polling may begin before any data arrives.
     */
    private int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View item(int position) {
        // A holder exists only after its row has been laid out, and waitFor idles the looper until
        // then.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * scrollBy jumps to the bottom; the private setScrollState then reports dragging (1) and idle
     * (0) so scroll-state listeners run. calls is the running total of getListHome requests, the
     * first page included.
     */
    private void scrollToEnd(int calls) {
        list.scrollBy(0, 100000);
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, 1));
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, 0));
        waitFor(() -> Collections.frequency(server.calls(), "getListHome") == calls);
    }

    private static void tap(View row) {
        View list = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the list's space, 5 pixels in and 5 below the row's top; down and up
        // share one time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
        // Idling a second lets the list's delayed click handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void like(String count) {
        item(0).findViewById(R.id.home_item_zan_tv).performClick();
        // The label shows the new count only after the server's answer arrives.
        waitFor(() -> count.equals(text(item(0), R.id.home_item_zan_tv)));
    }

    private void assertStarted(Class<?> activity) {
        // nextStarted removes the intent it returns, so each check consumes one start.
        assertEquals(activity.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listPagesToTheEndAndRefreshes() {
        open();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Pages give 21, 41 and 46 rows, that is 20, 20 and 5 places plus the trailing load-more
        // row at position 45.
        scrollToEnd(2);
        waitFor(() -> count() == 41);
        scrollToEnd(3);
        waitFor(() -> count() == 46);
        scrollToEnd(4);
        waitFor(() -> "已经到底了".equals(text(item(45), R.id.load_more_tv)));
        assertEquals("开通会员后可查看更多", toast());

        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.home_refresh_layout);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh changes the adapter before the server has answered.
        assertTrue(list.hasPendingAdapterUpdates());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(21, count());
        assertEquals("埃菲尔铁塔", text(item(0), R.id.home_item_name));
    }

    @Test
    public void likeTogglesForAUserAndAsksAGuestToLogIn() {
        open();
        item(0).findViewById(R.id.home_item_zan_tv).performClick();
        assertStarted(VideoLoginActivity.class);
        assertEquals("登录之后可以点赞哦！", toast());

        // login() only caches a user, and the open list acts for that user on the next tap.
        login();
        like("129");
        assertEquals("点赞成功", toast());
        like("128");
        assertEquals("取消成功", toast());
        like("129");

        // A fresh activity reads the kept like from the server: count 129, drawn in blue.
        open();
        TextView zan = item(0).findViewById(R.id.home_item_zan_tv);
        assertEquals("129", zan.getText().toString());
        assertEquals(app.getColor(R.color.blue), zan.getCurrentTextColor());
    }

    @Test
    public void aStreetViewOpensForTrialsThenVipAndAsksAGuestToLogIn() {
        open();
        item(1).performClick();
        assertEquals("登录之后可以查看", toast());
        assertStarted(VideoLoginActivity.class);

        String uuid = login();
        // Each of three trials opens the street view with the place's longitude as jingd and
        // latitude as weid; the page URL carries the same values.
        for (int i = 0; i < 3; i++) {
            item(1).performClick();
            Intent intent = nextStarted();
            assertEquals("2.3376", intent.getStringExtra("jingd"));
            assertEquals("48.8606", intent.getStringExtra("weid"));
            JiejingActivity street = Robolectric.buildActivity(JiejingActivity.class, intent).setup().get();
            X5WebView web = (X5WebView) ((ViewGroup) street.findViewById(R.id.jiejing_web_lay)).getChildAt(0);
            assertTrue(web.getUrl().endsWith("jiejing.html?longitude=2.3376&latitude=48.8606"));
            click(street, R.id.back_iv);
            assertTrue(street.isFinishing());
        }
        item(1).performClick();
        assertEquals("试用次数已用完，开通会员后可查看", toast());
        assertStarted(VipActivity.class);

        // Earlier answers are let in first, so none of them can arrive after the VIP change.
        waitForAnswers();
        server.setVip(uuid, 1, "");
        // Pause and resume make the screen fetch the user's state again, and that caches VIP 1.
        controller.pause().resume();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        item(1).performClick();
        Robolectric.buildActivity(JiejingActivity.class, nextStarted()).setup();
        assertEquals(3, SharePManager.getTry_JieJ());
    }

    @Test
    public void placeSearchListsMatchesAndOpensThemThroughTheGate() {
        HomeViewActivity activity = open();
        // The user logs in before searching, so a chosen place passes the street-view gate.
        login();
        click(activity, R.id.search_homeiv);
        assertEquals("请输入搜索内容", toast());

        EditText box = activity.findViewById(R.id.search_edittext);
        ListView results = activity.findViewById(R.id.search_view);
        box.setText("西安");
        click(activity, R.id.search_homeiv);
        // The keyboard's send action also searches, and a one-second idle lets the results draw.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three rows are on screen, one of them the single footer; tapping the last row starts
        // nothing, while the middle one opens a match.
        assertEquals(3, results.getChildCount());
        assertEquals(1, results.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_lay).getVisibility());
        tap(results.getChildAt(2));
        assertNull(nextStarted());
        tap(results.getChildAt(1));
        Intent intent = nextStarted();
        assertEquals(JiejingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("108.96418", intent.getStringExtra("jingd"));
        assertEquals("34.21819", intent.getStringExtra("weid"));

        box.setText("火星");
        click(activity, R.id.search_home_btn);
        assertEquals("无搜索结果", toast());
        box.setText("");
        assertEquals(View.GONE, activity.findViewById(R.id.search_lay).getVisibility());
    }
}
