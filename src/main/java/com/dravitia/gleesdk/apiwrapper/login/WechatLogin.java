package com.dravitia.gleesdk.apiwrapper.login;

import com.dravitia.core.GleeCore;
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * WeChat login and bind. The code WeChat returns goes to the login callback as the token, and
 * Login.isBind decides whether it is a login or a bind.
 */
public class WechatLogin {
    public static IWXAPI sWXapi;

    static {
        String appKey = BridgeAPI.INSTANCE.getMetaValue("WECHAT_APPKEY");
        sWXapi = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), appKey, false);
        sWXapi.registerApp(appKey);
    }

    /**
     * Asks WeChat for an auth code; WXEntryActivity receives it with the same state.
     */
    public static void getWxCode(String state, String openId) {
        Login.isBind = "bind".equals(state);
        Login.visitorOpenId = openId;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        sWXapi.sendReq(req);
    }

    public static void wxLogin(String code, String openId) {
        GleeCore.getInstance().getLoginCallback().onLoginSuccess(GleeCore.LoginType.WxApp, openId, code, "", "", "");
    }

    public static void wxBind(String code) {
        wxLogin(code, "");
    }
}
