package app.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

import app.callback.JsonCallback;
import app.config.RequestConfig;

/**
 * A QQ open API request made with the session in its RequestConfig.
 */
public class BaseApiRequest {
    public final Context context;
    public final RequestConfig requestConfig;

    public BaseApiRequest(Context context, RequestConfig requestConfig) {
        this.context = context;
        this.requestConfig = requestConfig;
    }

    /**
     * The parameters that every API request carries.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", requestConfig.accessToken);
        bundle.putString("oauth_consumer_key", requestConfig.appId);
        bundle.putString("openid", requestConfig.openId);
        bundle.putString("format", "json");
        return bundle;
    }

    /**
     * Hands an answer whose "ret" is 0 to the caller's onComplete, and any other to its onError.
     */
    public static class ApiCallback implements JsonCallback {
        public final JsonCallback callback;

        public ApiCallback(JsonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            int ret = json.optInt("ret", -1);
            if (ret == 0) {
                callback.onComplete(json);
            } else {
                callback.onError(new UiError(ret, json.optString("msg"), json.toString()));
            }
        }

        @Override
        public void onError(UiError error) {
            callback.onError(error);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
