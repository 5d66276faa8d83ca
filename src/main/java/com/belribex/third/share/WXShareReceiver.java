package com.belribex.third.share;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Carries WeChat share results from WXEntryActivity as a local broadcast, so only this process can
 * send or receive them.
 */
public class WXShareReceiver {

    /**
     * The result is "0" (success), "1" (failure) or "2" (cancel).
     */
    public static void sendResult(Context context, String result) {
        Intent intent = new Intent("wechat_share_action");
        intent.putExtra("wechat_share_result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
