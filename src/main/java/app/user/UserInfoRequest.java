/*
 * Fetches a simple user profile with a GET against the configured API host. It sends the
 * parameters the base class builds and hands the reply to a JSON callback through the base class's
 * wrapper.
 */
package app.user;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import app.config.RequestConfig;

import app.host.ApiHost;

import app.callback.JsonCallback;

import app.api.BaseApiRequest;

public class UserInfoRequest extends BaseApiRequest {
    public UserInfoRequest(Context context, RequestConfig requestConfig) {
        super(context, requestConfig);
    }

    public void requestUserInfo(JsonCallback callback) {
        Bundle data = createBundle();
        BaseApiRequest.ApiCallback apiCallback = new BaseApiRequest.ApiCallback(callback);
        HttpUtils.requestAsync(context, ApiHost.getBaseUrl(), "user/get_simple_userinfo", data, "GET", apiCallback);
    }
}
