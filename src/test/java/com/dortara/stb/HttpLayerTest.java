/*
 * Sends real requests through HttpUtil to the local backend from BackendTestBase and reads the
 * replies with MyHttpResponseHandler and JsonUtil. send issues a GET or a POST, then blocks in
 * await until the Reply handler has recorded a body or a failure, so each assertion reads a
 * finished result. The tests check where relative and absolute URLs are sent, how a login reply
 * parses before and after the account exists, and that a stopped server reaches onFailure.
 */
package com.dortara.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's HTTP layer (HttpUtil, MyHttpResponseHandler, JsonUtil) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest extends BackendTestBase {

    /**
     * Records whichever callback fires; both callbacks set done last, and done is the flag that
     * await polls.
     */
    private static class Reply extends MyHttpResponseHandler {
        String body;
        Throwable failure;
        boolean done;

        @Override
        public void onSuccess(int statusCode, String result) {
            body = result;
            done = true;
        }

        @Override
        public void onFailure(Throwable throwable, String result) {
            failure = throwable;
            done = true;
        }
    }

    private Reply send(boolean post, String url, RequestParams params) {
        final Reply reply = new Reply();
        if (post) {
            HttpUtil.post(url, params, reply);
        } else {
            HttpUtil.get(url, params, reply);
        }
        // Without this wait the assertions would run before the callback and see null fields.
        await(() -> reply.done);
        return reply;
    }

    private static RequestParams login(String user, String password) {
        RequestParams params = new RequestParams();
        params.put("app_code", "YOUR_APP_CODE");
        params.put("mac_address", "00:11:22:33:44:55");
        params.put("username", user);
        params.put("password", password);
        return params;
    }

    @Test
    public void relativeEndpointsGoToTheSavedServerAndAbsoluteUrlsPassThrough() {
        RequestParams params = new RequestParams();
        params.put("token", "none");
        // The backend refuses the token "none", so judgeStatus is false; its request log then
        // shows the relative endpoint prefixed with /api/ and followed by the query string.
        assertFalse(JsonUtil.judgeStatus(send(false, Constants.SYSTEM_TIME, params).body));
        assertEquals("/api/" + Constants.SYSTEM_TIME + "?token=none", backend.requests().get(0));

        // A full http URL goes out unchanged to the same port and comes back as raw WebVTT text
        // rather than JSON.
        String vtt = send(false, "http://127.0.0.1:" + backend.port() + "/media/thumbs/502701.vtt", new RequestParams()).body;
        assertTrue(vtt.startsWith("WEBVTT"));
    }

    @Test
    public void aLoginIsRefusedUntilTheAccountExists() {
        String refused = send(true, Constants.USER_LOGIN, login("user01", "secret")).body;
        // Before addAccount, the login reply parses to a null Contract and still carries a
        // non-empty error message.
        assertNull(JsonUtil.loginInfo2Model(refused));
        assertFalse(JsonUtil.getErrMsg(refused).isEmpty());

        backend.addAccount("user01", "secret", "2099-01-01", "1234");
        Contract contract = JsonUtil.loginInfo2Model(send(true, Constants.USER_LOGIN, login("user01", "secret")).body);
        assertNotNull(contract.getToken());
        assertEquals("2099-01-01", contract.getEndDate());
    }

    @Test
    public void aStoppedServerEndsInFailure() {
        backend.stop();
        Reply reply = send(false, Constants.SYSTEM_TIME, new RequestParams());
        // With nothing listening, the handler receives a Throwable and onSuccess never runs, so
        // body stays null.
        assertNotNull(reply.failure);
        assertNull(reply.body);
    }
}
