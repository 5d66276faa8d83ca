/*
 * Carries WeChat login results inside the app through LocalBroadcastManager. sendCode broadcasts
 * the action "wechat_login_action" with the code in the "wechat_code_data" extra, and a registered
 * receiver hands that code to its LoginCallback. WechatLoginHelper registers and unregisters the
 * receiver and acts as its callback.
 */
package com.belribex.third.login_helper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WechatLoginReceiver extends BroadcastReceiver {

    public LoginCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, other actions and a receiver with no callback set are all ignored; the
        // code is null when the extra is absent.
        if (intent==null){
            return;
        }
        String code = intent.getStringExtra("wechat_code_data");
        String action = intent.getAction();

        if("wechat_login_action".equals(action)){
            if(callback!=null){
                callback.onCodeReceived(code);
            }
        }
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public static void register(Context context,BroadcastReceiver receiver){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wechat_login_action");
        // The intent built by sendCode has no category, and it still passes this filter's category
        // test.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,intentFilter);
    }

    public static void unregister(Context context,BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendCode(Context context,String code){
        Intent intent = new Intent("wechat_login_action");
        intent.putExtra("wechat_code_data",code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public interface LoginCallback{
        void onCodeReceived(String code);
    }
}
