/*
 * Receives WeChat SDK results and turns them into in-app broadcasts before closing. The API is
 * created and registered with the wx_app_id string, and handleIntent feeds the launching intent to
 * onResp. Login results go to WechatLoginReceiver and share results go to WXShareReceiver, both as
 * short string codes.
 */
package com.belribex.third.login_helper.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belribex.third.login_helper.util.WechatLoginReceiver;
import com.belribex.third.share.WXShareReceiver;

import res.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        api.registerApp(getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Each login outcome becomes one string: the authorization code on success, "2" on cancel
        // and "1" on any other error code. WechatLoginHelper.onCodeReceived reads "1" and "2" back
        // as error and cancel.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 登录
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    // 成功
                    String code = ((SendAuth.Resp) resp).code;
                    WechatLoginReceiver.sendCode(this, code);
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    // 取消登录
                    WechatLoginReceiver.sendCode(this, "2");
                    break;
                }
                default: {
                    // 失败
                    WechatLoginReceiver.sendCode(this, "1");
                    break;
                }
            }
        }

        // Share outcomes use "0" for success, "2" for cancel and "1" for every other error code.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 分享
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    // 成功
                    WXShareReceiver.sendResult(this, "0");
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    // 取消分享
                    WXShareReceiver.sendResult(this, "2");
                    break;
                }
                default: {
                    // 失败
                    WXShareReceiver.sendResult(this, "1");
                    break;
                }
            }
        }

        // Reached for every response, including types that neither branch handles, so the activity
        // does not stay open after a result.
        finish();
    }
}
