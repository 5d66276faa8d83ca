/*
 * Runs two sign-in flows behind one shared instance. For WeChat, login stores an AuthCallback and
 * sends a SendAuth request; the result returns as a local broadcast that WechatLoginReceiver
 * passes to onCodeReceived. For QQ, requestUserInfo stores a UserInfoCallback and either starts a
 * Tencent login, whose result arrives through handleActivityResult and TokenListener, or uses the
 * current token directly. fetchUserInfo then loads nickname and gender for reportUserInfo. Each
 * notify or report method fires its stored callback at most once and then clears it.
 */
package com.belribex.third.login_helper.util;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.JsonCallback;
import app.user.UserInfoRequest;

import res.R;

public class WechatLoginHelper implements WechatLoginReceiver.LoginCallback {
    public AuthCallback authCallback;
    public UserInfoCallback userInfoCallback;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    public volatile static WechatLoginHelper instance;
    public Activity activity;

    public IWXAPI wxApi;
    public Tencent tencent;
    public TokenListener tokenListener;

    public WechatLoginReceiver loginReceiver;

    /**
     * The receiver is registered here, so WeChat codes reach this helper from creation until
     * releaseInstance unregisters it.
     */
    public WechatLoginHelper(Activity activity) {
        this.activity = activity;
        String wxAppId = this.activity.getResources().getString(R.string.wx_app_id);
        String qqAppId = this.activity.getResources().getString(R.string.qq_app_id);
        tokenListener = new TokenListener();
        tencent = Tencent.createInstance(qqAppId, this.activity);
        wxApi = WXAPIFactory.createWXAPI(this.activity, wxAppId, true);
        wxApi.registerApp(wxAppId);

        loginReceiver = new WechatLoginReceiver();
        loginReceiver.setCallback(this);
        WechatLoginReceiver.register(this.activity, loginReceiver);
    }

    /**
     * Afterwards peekInstance returns null, and the next getInstance builds a new helper with a
     * new receiver.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.unregisterReceiver();
            instance = null;
        }
    }

    /**
     * The activity argument is used only when the helper is first created; later calls get the
     * existing instance, still tied to the first activity.
     */
    public static WechatLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (WechatLoginHelper.class) {
                if (instance == null) {
                    instance = new WechatLoginHelper(activity);
                }
            }
        }

        return instance;
    }

    public static WechatLoginHelper peekInstance() {
        return instance;
    }

    /**
     * Example: a cancelled WeChat login makes WXEntryActivity send "2", which reaches
     * notifyAuthCancel. Any value other than "1" or "2" is treated as the authorization code.
     */
    @Override
    public void onCodeReceived(String code) {
        if (code.equals("1")) {
            notifyAuthError("codeData null");
        } else if (code.equals("2")) {
            notifyAuthCancel();
        } else {
            notifyAuthComplete(code);
        }
    }

    /**
     * The request uses the token stored on tencent; the two arguments only travel through to the
     * report.
     */
    public final void fetchUserInfo(final String accessToken, final String openId) {
        UserInfoRequest userInfoRequest = new UserInfoRequest(activity, tencent.getQQToken());
        userInfoRequest.requestUserInfo(new JsonCallback() {
            @Override
            public void onComplete(Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                String nickName = "";
                String gender = "";
                // A missing field keeps the values already read. If nickname parses but gender is
                // absent, the report carries the nickname and an empty gender, because the finally
                // block reports in every case.
                try {
                    nickName = jsonResponse.getString("nickname");
                    gender = jsonResponse.getString("gender");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    reportUserInfo(accessToken, openId, nickName, gender);
                }
            }

            // User-info failures and cancels still complete with the token and empty profile
            // fields instead of reporting an error.
            @Override
            public void onError(UiError e) {
                reportUserInfo(accessToken, openId, "", "");
            }

            @Override
            public void onCancel() {
                reportUserInfo(accessToken, openId, "", "");
            }
        });
    }

    /**
     * Handles the QQ login result. Any failure while reading it, including a missing key or a
     * response that is not a JSONObject, becomes "json decode error" on the user-info callback.
     */
    public class TokenListener implements JsonCallback {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            try {
                String accessToken = jsonResponse.getString("access_token");
                String openId = jsonResponse.getString("openid");
                String expiresIn = jsonResponse.getString("expires_in");
                // The token and openid must be stored on tencent before fetchUserInfo, because
                // UserInfoRequest reads them through getQQToken().
                tencent.setAccessToken(accessToken, expiresIn);
                tencent.setOpenId(openId);

                fetchUserInfo(accessToken, openId);
            } catch (Exception e) {
                notifyUserInfoError("json decode error");
            }
        }

        @Override
        public void onError(UiError e) {
            notifyUserInfoError(e.errorMessage);
        }

        @Override
        public void onCancel() {
            notifyUserInfoCancel();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request code
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tokenListener);
        }
    }

    /**
     * The activity reference is dropped even when there is no receiver, so the helper no longer
     * holds the Activity.
     */
    public final void unregisterReceiver() {
        if (loginReceiver != null) {
            WechatLoginReceiver.unregister(activity, loginReceiver);
        }
        activity = null;
    }

    /**
     * Cancels any pending WeChat login, so a code that arrives later finds no callback and is
     * dropped.
     */
    public void clearAuthCallback() {
        if (authCallback != null) {
            authCallback.onCancel();
            authCallback = null;
        }
    }

    /**
     * A new call replaces any pending callback without notifying it. Without a valid session, the
     * login result returns through MainActivity.onActivityResult, handleActivityResult and
     * tokenListener before fetchUserInfo runs.
     */
    public void requestUserInfo(UserInfoCallback callback) {
        userInfoCallback = callback;
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "get_user_info", tokenListener);
        } else {
            fetchUserInfo(tencent.getQQToken().accessToken, tencent.getQQToken().openId);
        }
    }

    public final void notifyUserInfoCancel() {
        if (userInfoCallback != null) {
            userInfoCallback.onCancel();
            userInfoCallback = null;
        }
    }

    public final void notifyUserInfoError(String message) {
        if (userInfoCallback != null) {
            userInfoCallback.onError(message);
            userInfoCallback = null;
        }
    }

    /**
     * Posts to the UI thread, and the null check and clear run inside the posted task, so only the
     * first of several queued reports reaches the callback.
     */
    public final void reportUserInfo(final String accessToken, final String openId, final String nickName, final String gender) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userInfoCallback != null) {
                    userInfoCallback.onComplete(accessToken, openId, nickName, gender);
                    userInfoCallback = null;
                }
            }
        });
    }

    public void logout() {
        tencent.logout(activity);
    }

    /**
     * 微信授权
     */
    public void login(AuthCallback callback) {
        authCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wxApi.sendReq(req);
    }

    public final void notifyAuthCancel() {
        if (authCallback != null) {
            authCallback.onCancel();
            authCallback = null;
        }
    }

    public final void notifyAuthError(String message) {
        if (authCallback != null) {
            authCallback.onError(message);
            authCallback = null;
        }
    }

    public final void notifyAuthComplete(String code) {
        if (authCallback != null) {
            authCallback.onComplete(code);
            authCallback = null;
        }
    }


    public interface AuthCallback {
        void onCancel();

        void onError(String msg);

        void onComplete(String code);
    }

    public interface UserInfoCallback {
        void onCancel();

        void onError(String msg);

        void onComplete(String accessToken, String openId, String nickName, String gender);
    }
}
