package com.fenrolin.manyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.plugins.RxJavaPlugins;
import server.BackendServer;

/**
 * Runs each test against a fresh backend stand-in that the manyou.server setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;
    /** Requests sent (RetrofitManagers.doRequest subscribes a LambdaObserver) whose answer has not reached the main thread. */
    private final AtomicInteger open = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) ->
                observer instanceof LambdaObserver ? new Counted<>(observer, open) : observer);
        server = BackendServer.start(0);
        System.setProperty("manyou.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // the last main screen of an earlier test would keep login screens from opening a new one
        MainActivity.instance = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("manyou.server");
        RxJavaPlugins.reset();
    }

    /** Counts a request as open from its subscription until its answer or error arrives or it is disposed. */
    private static final class Counted<T> implements Observer<T> {
        private final Observer<T> actual;
        private final AtomicInteger open;
        private final AtomicBoolean done = new AtomicBoolean();

        Counted(Observer<T> actual, AtomicInteger open) {
            this.actual = actual;
            this.open = open;
            open.incrementAndGet();
        }

        private void end() {
            if (done.compareAndSet(false, true)) {
                open.decrementAndGet();
            }
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            actual.onSubscribe(new Disposable() {
                @Override
                public void dispose() {
                    upstream.dispose();
                    end();
                }

                @Override
                public boolean isDisposed() {
                    return upstream.isDisposed();
                }
            });
        }

        @Override
        public void onNext(T t) {
            actual.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            actual.onError(e);
            end();
        }

        @Override
        public void onComplete() {
            actual.onComplete();
            end();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from the network thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the answer to each request already sent has reached the screen that sent it. */
    protected void waitForAnswers() {
        waitFor(() -> open.get() == 0);
    }

    /** With the stand-in gone, a tap on the update dialog's progress label fails the download; a second tap tries again. */
    protected void downloadFailsAndIsTriedAgain() {
        waitFor(() -> dialog() != null);
        waitForAnswers();
        server.stop();
        for (int tap = 1; tap <= 2; tap++) {
            int shown = ShadowToast.shownToastCount();
            click(dialog(), R.id.update_progress_info);
            waitFor(() -> ShadowToast.shownToastCount() > shown && "下载失败".equals(toast()));
        }
    }

    protected String login() {
        String uuid = server.addUser("13800138000");
        SharePManager.setCachedUserid(uuid);
        SharePManager.setCachedUsername("13800138000");
        return uuid;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
