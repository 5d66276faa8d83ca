/*
 * Drives QQ login and user-info lookups through WechatLoginHelper against a local UserInfoServer,
 * whose base URL goes into the api.host property that ApiHost.getBaseUrl reads. Each test starts a
 * request, plays QQ's reply to the activity with answerLogin, and waits for the callback, which
 * records every outcome as one string in results.
 */
package com.belribex.third.login_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belribex.pretty_flutter.MainActivity;
import com.belribex.third.login_helper.util.WechatLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import qq.UserInfoServer;

@RunWith(RobolectricTestRunner.class)
public class QQUserInfoTest {
    private final List<String> results = new ArrayList<>();
    private UserInfoServer server;
    private Activity activity;
    private WechatLoginHelper helper;

    private final WechatLoginHelper.UserInfoCallback callback = new WechatLoginHelper.UserInfoCallback() {
        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onError(String msg) {
            results.add("error " + msg);
        }

        @Override
        public void onComplete(String accessToken, String openId, String nickName, String gender) {
            // Empty nickname and gender show up as trailing spaces.
            results.add(accessToken + " " + openId + " " + nickName + " " + gender);
        }
    };

    @Before
    public void start() throws Exception {
        server = new UserInfoServer();
        server.addUser("token-1", "open-1", "Mei", "女");
        // Set before the activity and helper are built so every request goes to the local server.
        System.setProperty("api.host", server.getBaseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        helper = WechatLoginHelper.getInstance(activity);
    }

    @After
    public void stop() {
        WechatLoginHelper.releaseInstance();
        server.stop();
    }

    /** Answers QQ's login as QQ returns it to the activity. */
    private void answerLogin(int resultCode, Intent data) {
        // Requires that the request has already started QQ's login for result; the answer then
        // reaches the activity as that activity's result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", request.getPackage());
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    private void answerLogin(String token) {
        // expires_in is 7776000 seconds, which is 90 days.
        String response = "{\"access_token\":\"" + token + "\",\"openid\":\"open-1\",\"expires_in\":\"7776000\"}";
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("response", response));
    }

    private void awaitResult() throws InterruptedException {
        // Pumps the main looper every 10 ms for up to 500 rounds, about five seconds, and stops
        // once a callback has added a result.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void userInfoComesFromTheServerAfterLogin() throws Exception {
        helper.requestUserInfo(callback);
        answerLogin("token-1");
        awaitResult();
        assertEquals(List.of("token-1 open-1 Mei 女"), results);

        results.clear();
        // No login is answered this time, so the result must come from the still-valid session;
        // starting another login would leave results empty.
        helper.requestUserInfo(callback);
        awaitResult();
        assertEquals(List.of("token-1 open-1 Mei 女"), results);
        helper.logout();
        assertFalse(helper.tencent.isSessionValid());
    }

    @Test
    public void serverErrorStillCompletesWithTheToken() throws Exception {
        helper.requestUserInfo(callback);
        answerLogin("unknown-token");
        awaitResult();
        // The server does not know this token, yet completion still carries the token and openid
        // with empty nickname and gender, and the session stays valid.
        assertEquals(List.of("unknown-token open-1  "), results);
        assertTrue(helper.tencent.isSessionValid());
    }

    @Test
    public void cancelledOrUnreadableLoginEndsTheRequest() {
        helper.requestUserInfo(callback);
        // No waiting is needed because both outcomes arrive as the result is received: a cancelled
        // result gives cancel, and an OK result without a response extra gives the error.
        answerLogin(Activity.RESULT_CANCELED, null);
        helper.requestUserInfo(callback);
        answerLogin(Activity.RESULT_OK, new Intent());
        assertEquals(List.of("cancel", "error unreadable login result"), results);
    }
}
