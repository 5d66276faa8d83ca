// Stand-in for the QQ Connect SDK's Tencent (a sign-in service, not rebuilt): keeps the session in
// a RequestConfig and asks QQ for authorisation through an activity result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.JsonCallback;
import app.config.RequestConfig;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final RequestConfig qqToken;

    private Tencent(String appId) {
        qqToken = new RequestConfig(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public RequestConfig getQQToken() {
        return qqToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.accessToken = accessToken;
        qqToken.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        qqToken.openId = openId;
    }

    public boolean isSessionValid() {
        return qqToken.accessToken != null && qqToken.openId != null
                && System.currentTimeMillis() < qqToken.expireTime;
    }

    /**
     * Asks QQ to authorise the app; its answer comes back to the activity's onActivityResult.
     */
    public void login(Activity activity, String scope, JsonCallback listener) {
        Intent intent = new Intent("com.tencent.qq.AUTHORIZE").setPackage("com.tencent.mobileqq")
                .putExtra("app_id", qqToken.appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    /**
     * QQ answers with its JSON in the "response" extra, or with a cancelled result.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, JsonCallback listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return;
        }
        JSONObject response;
        try {
            response = new JSONObject(String.valueOf(data == null ? null : data.getStringExtra("response")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "unreadable login result", e.toString()));
            return;
        }
        listener.onComplete(response);
    }

    public void logout(Context context) {
        qqToken.accessToken = null;
        qqToken.openId = null;
        qqToken.expireTime = 0;
    }
}
