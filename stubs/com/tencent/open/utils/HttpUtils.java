// Stand-in for the QQ Connect SDK's HttpUtils (a sign-in service, not rebuilt): one real HTTP
// request, made off the main thread, whose JSON answer goes to the listener.
package com.tencent.open.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.callback.JsonCallback;

public class HttpUtils {

    /**
     * Requests baseUrl + path with the params as its query.
     */
    public static void requestAsync(Context context, final String baseUrl, final String path, final Bundle params,
                                    final String method, final JsonCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    Uri.Builder uri = Uri.parse(baseUrl + path).buildUpon();
                    for (String key : params.keySet()) {
                        uri.appendQueryParameter(key, params.getString(key));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                    connection.setRequestMethod(method);
                    try (InputStream in = connection.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    listener.onError(new UiError(-2, e.toString(), null));
                    return;
                }
                listener.onComplete(answer);
            }
        }).start();
    }
}
