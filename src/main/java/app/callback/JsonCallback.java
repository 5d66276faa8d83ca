package app.callback;

import com.tencent.tauth.UiError;

/**
 * Receives the JSON answer of a QQ login or API request, or its error or cancellation.
 */
public interface JsonCallback {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
