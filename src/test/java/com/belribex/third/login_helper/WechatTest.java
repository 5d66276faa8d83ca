/*
 * Tests the WeChat round trip under Robolectric. Requests leave through WechatLoginHelper, and
 * answers come back the way the WeChat SDK sends them, through WXEntryActivity, which finishes
 * after handling each one. Auth answers must reach the helper's AuthCallback and are recorded in
 * results. Share answers must become local broadcasts carrying "0", "1" or "2". Each test builds
 * its own MainActivity and releases the helper singleton afterwards.
 */
package com.belribex.third.login_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belribex.pretty_flutter.MainActivity;
import com.belribex.third.login_helper.callback.WXEntryActivity;
import com.belribex.third.login_helper.util.WechatLoginHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void release() {
        WechatLoginHelper.releaseInstance();
    }

    private final WechatLoginHelper.AuthCallback authCallback = new WechatLoginHelper.AuthCallback() {
        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onError(String msg) {
            results.add("error " + msg);
        }

        @Override
        public void onComplete(String code) {
            results.add("code " + code);
        }
    };

    /** Delivers a response to WXEntryActivity as WeChat sends it; the activity finishes. */
    private void answerAsWeChat(BaseResp resp) {
        // Serialises the response with WeChat's message token and this app's WeChat app id, then
        // sends it the SDK's way. The intent this starts must target the package's
        // wxapi.WXEntryActivity, and idling the main looper lets posted work and broadcasts run.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + activity.getString(res.R.string.wx_app_id);
        MMessageActV2.send(activity, args);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an auth response with only the error code and the code set.
     */
    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void loginReachesTheCallbackWithTheCode() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE value so the com.tencent.mm package installed
        // here can carry that signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        // Login must start an activity in WeChat's package whose extras decode to a SendAuth
        // request for snsapi_userinfo.
        WechatLoginHelper.getInstance(activity).login(authCallback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        answerAsWeChat(authResp(BaseResp.ErrCode.ERR_OK, "the-code"));
        assertEquals(List.of("code the-code"), results);
    }

    @Test
    public void cancelAndFailureReachTheCallback() {
        // No WeChat package is installed here, yet answers still reach the callback: a user cancel
        // becomes cancel, and a denied auth with no code becomes the codeData null error.
        WechatLoginHelper helper = WechatLoginHelper.getInstance(activity);
        helper.login(authCallback);
        answerAsWeChat(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        helper.login(authCallback);
        answerAsWeChat(authResp(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals(List.of("cancel", "error codeData null"), results);

        // Releasing the helper between login and answer drops the late OK answer, so results stays
        // at two entries.
        helper.login(authCallback);
        WechatLoginHelper.releaseInstance();
        answerAsWeChat(authResp(BaseResp.ErrCode.ERR_OK, "late"));
        assertEquals(2, results.size());
    }

    @Test
    public void shareResultsAreBroadcast() {
        // Listens on the local broadcast manager for the action and extra that
        // WXShareReceiver.sendResult uses.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("wechat_share_result"));
            }
        }, new IntentFilter("wechat_share_action"));
        // Results follow the order sent: OK gives 0, user cancel gives 2 and send failure gives 1,
        // matching WXShareReceiver's codes.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED}) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            answerAsWeChat(resp);
        }
        assertEquals(List.of("0", "2", "1"), results);
    }
}
