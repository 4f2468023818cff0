/*
 * Sends requests through RetrofitManagers.doRequest to the test server and records which
 * RxObserverListener callbacks each answer reaches. A 1001 answer gives data and status, a 1002 or
 * refused answer gives only status, and a refused connection gives only an error. It also checks
 * that getCode succeeds when the key is signed over the other fields, and that it fails once a
 * field changes after signing.
 */
package com.fenrolin.manyou.utils.netutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.bean.PayBean;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class RetrofitManagersTest extends AppTest {

    /** What reached each of the listener's three callbacks. */
    private static class Recorder<T> extends RxObserverListener<T> {
        /**
         * A list rather than a single field, so a repeated onSuccess would show up in the size
         * checks.
         */
        final List<T> data = new ArrayList<>();
        ErrorBean status;
        Throwable error;

        @Override
        public void onSuccess(T t) {
            data.add(t);
        }

        @Override
        public void onStatus(ErrorBean errorBean) {
            status = errorBean;
        }

        @Override
        public void onError(Throwable e) {
            // Calls the base method so its logging still runs.
            super.onError(e);
            error = e;
        }
    }

    private static <T> Recorder<T> request(Observable<T> observable) {
        Recorder<T> recorder = new Recorder<>();
        RetrofitManagers.getInstance().doRequest(observable, recorder);
        // Waits on this recorder rather than on waitForAnswers, because only a status or an error
        // marks the end of one call; waitFor runs the main looper, where the answers are
        // delivered.
        waitFor(() -> recorder.status != null || recorder.error != null);
        return recorder;
    }

    private static RequestService service() {
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The manager is a shared singleton, so the header URL is set again before each fetch and
        // does not depend on what an earlier test left there.
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        return managers.getRequestService();
    }

    private static Map<String, String> versions(String version) {
        Map<String, String> map = new HashMap<>();
        map.put("versions", version);
        return map;
    }

    @Test
    public void successReachesOnSuccessAndOnStatus() {
        Recorder<List<PayBean>> plans = request(service().getPayGuiGe(versions("1.0.0")));
        assertEquals("1001", plans.status.getStatus());
        // The server returns three plans, and the first must carry a discount amount.
        assertEquals(3, plans.data.get(0).size());
        assertNotNull(plans.data.get(0).get(0).getZhekou_money());
    }

    @Test
    public void nothingMoreAndFailuresReachOnlyOnStatus() {
        // Making the server's latest version equal to the version sent makes it answer 1002 with a
        // message and no data.
        server.setLatestVersion("1.0.0");
        Recorder<?> latest = request(service().getUpdateUrl(versions("1.0.0")));
        assertEquals("1002", latest.status.getStatus());
        assertEquals("已是最新版本", latest.status.getMessage());
        assertEquals(0, latest.data.size());

        Map<String, String> login = versions("1.0.0");
        login.put("phone", "13800138000");
        // A wrong code comes back as a status with a message; onSuccess must not be called.
        login.put("code", "000000");
        Recorder<?> refused = request(service().toLogin(login));
        assertEquals("验证码错误", refused.status.getMessage());
        assertEquals(0, refused.data.size());
    }

    @Test
    public void aRefusedConnectionReachesOnError() {
        // With the server stopped the connection is refused, so the call ends in onError and
        // onStatus is never called.
        server.stop();
        Recorder<?> recorder = request(service().getPayGuiGe(versions("1.0.0")));
        assertNotNull(recorder.error);
        assertNull(recorder.status);
    }

    @Test
    public void theStandInChecksTheSignedKey() {
        Map<String, String> map = versions("1.0.0");
        map.put("phone", "13800138000");
        map.put("date_time", "1700000000");
        // The key is the MD5 of the map formatted before "key" is added, followed by the method
        // name. For example, phone, date_time and versions are signed together with
        // "send_verification_code".
        map.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "send_verification_code"));
        assertEquals("1001", request(service().getCode(map)).status.getStatus());
        assertNotNull(server.codeFor("13800138000"));

        // The phone changes but the key signed for the old phone is kept, so the server's check
        // fails and it answers 1004 instead of 1001.
        map.put("phone", "13900139000");
        assertEquals("1004", request(service().getCode(map)).status.getStatus());
    }
}
