/*
 * Receives WeChat OpenSDK callbacks. onCreate builds the API object from the WECHAT_APPKEY meta
 * value and passes the launch intent to handleIntent, which calls back onReq or onResp.
 * onNewIntent does the same when an intent reaches an existing instance. Requests are ignored,
 * while responses show a toast on failure, do nothing on cancel, and send an auth code on success
 * to wxBind or wxLogin by its state. Both callbacks finish the activity afterwards.
 */
package com.dravitia.zombiewar2cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;
import com.dravitia.gleesdk.apiwrapper.login.WechatLogin;
import com.dravitia.zombiewar2cn.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信登陆
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    private MyHandler handler;

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the handler exist without keeping the activity alive.
         */
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, BridgeAPI.INSTANCE.getMetaValue("WECHAT_APPKEY"), false);
        handler = new MyHandler(this);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);

        } catch (Exception e) {
            // A failure here is only printed and is not passed on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the launch one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        // No request type is acted on; every request just closes the activity.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than success or user cancel counts as failure.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK && resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) { //微信登陆失败
            Toast.makeText(this, R.string.wechat_login_fail, Toast.LENGTH_SHORT).show();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { //用户取消

        } else {
            // Only success gets here, and is treated as an auth reply. The cast assumes resp is a
            // SendAuth.Resp. State "bind" goes to wxBind, any other state to wxLogin with an empty
            // openId.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;

            String state = authResp.state;
            if (state.equals("bind")) {
                WechatLogin.wxBind(code);
            } else {
                WechatLogin.wxLogin(code, "");
            }

        }
        // The activity closes after every response, whatever its outcome.
        finish();
    }

}
