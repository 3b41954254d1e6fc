/*
 * Connects the native login SDK and the SDK's dialogs to the Cocos2d-x script side through named
 * GleeBridge actions and emitted events. init has to run first: it installs the GleeCore login
 * callback and registers every action, including the ad, payment, local push and display cutout
 * actions. Each action parses its JSON payload, switches to the UI thread to show or hide a
 * dialog, and, where it has a bridge callback, answers on the GL thread. The static isBind and
 * visitorOpenId fields are shared state. The entry methods at the bottom set them before starting
 * a provider flow, and the login callback later reads them to choose between emitting a "login"
 * event and a "bind" event.
 */
package com.dravitia.gleesdk.apiwrapper.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LoginCallback;
import com.dravitia.gleesdk.GleeActivity;
import com.dravitia.gleesdk.apiwrapper.adaptive.DisplayCutout;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.ironsrc.IronModules;
import com.dravitia.gleesdk.apiwrapper.localpush.LocalPushWrapper;
import com.dravitia.gleesdk.apiwrapper.paysdk.AliPay;
import com.dravitia.gleesdk.apiwrapper.paysdk.PayWrapper;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;
import com.dravitia.gleesdk.apiwrapper.ttad.TTAdImpl;
import com.dravitia.gleesdk.model.Support;
import com.dravitia.gleesdk.model.UserInfo;
import com.dravitia.gleesdk.view.BindDialog;
import com.dravitia.gleesdk.view.GleeNoRealNameAlertDialog;
import com.dravitia.gleesdk.view.GleeNoRealNameInfoDialog;
import com.dravitia.gleesdk.view.LoadingDialog;
import com.dravitia.gleesdk.view.LoginDialog;
import com.dravitia.gleesdk.view.LoginingDialog;
import com.dravitia.gleesdk.view.UserCenterDialog;
import com.dravitia.gleesdk.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GleeBridge;
import org.cocos2dx.lib.GleeBridgeAction;
import org.cocos2dx.lib.GleeBridgeCallback;

/**
 * All members are static, so the login state below is held once for the whole process.
 */
public class Login {
    /**
     * Chooses whether a successful provider login is reported as "login" or "bind". It starts
     * false, and a value set by facebookBind or googleBind stays until one of the *Login methods
     * resets it.
     */
    public static boolean isBind = false;
    /**
     * Guest account id sent with a bind event so the provider account can be linked to it. Only
     * facebookBind and googleBind write it, and it is null before either runs.
     */
    public static String visitorOpenId;

    /**
     * Must run before the script side calls any action below, because a name is unknown to
     * GleeBridge until it is registered here.
     */
    public static void init() {
        // The same callback serves both login and bind flows. Which event it emits depends on
        // isBind at the moment GleeCore reports the result, not at the moment the flow started.
        GleeCore.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(GleeCore.LoginType type, String openId, String token, String nickName, String email, String head) {
                // Each provider enum is mapped to the lowercase tag the script side expects, e.g.
                // GoogleV2 becomes "google" and WxApp becomes "wxapp". Any other type emits
                // nothing.
                if (!isBind) {
                    if (type == GleeCore.LoginType.GoogleV2) {
                        login("google", openId, token, nickName, email, head);
                    } else if (type == GleeCore.LoginType.Facebook) {
                        login("facebook", openId, token, nickName, email, head);
                    } else if (type == GleeCore.LoginType.WxApp) {
                        login("wxapp", openId, token, nickName, email, head);
                    } else if (type == GleeCore.LoginType.Account) {
                        login("account", openId, token, nickName, email, head);
                    }
                } else {
                    // In bind mode only the ids and the token are sent; nickname, email and head
                    // are dropped. The Account type emits no event here.
                    if (type == GleeCore.LoginType.GoogleV2) {
                        bind("google", visitorOpenId, openId, token);
                    } else if (type == GleeCore.LoginType.Facebook) {
                        bind("facebook", visitorOpenId, openId, token);
                    } else if (type == GleeCore.LoginType.WxApp) {
                        bind("wxapp", visitorOpenId, openId, token);
                    } else if (type == GleeCore.LoginType.Account) {

                    }
                }
            }

            @Override
            public void onLoginFail(GleeCore.LoginType type, String message) {
                // Failure and cancel only close the progress dialog; no event goes to the script
                // side from this callback.
                LoginingDialog.hideDialog();
            }

            @Override
            public void onLoginCancel(GleeCore.LoginType type) {
                LoginingDialog.hideDialog();
            }
        });

        GleeBridge.registerAction("showLogining", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                // The payload is parsed on the bridge's calling thread, and the message is
                // captured as a final local so the UI runnable can read it.
                JSONObject jsonData = JSON.parseObject(jsonDataString);
                final String message = jsonData.getString("message");

                // Dialogs are Android views, so they are created and changed only on the UI
                // thread.
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        LoginingDialog.showDialog();
                        LoginingDialog.getInstance().setMessage(message);
                        // If the user cancels the progress dialog, a "cancelLogining" event with
                        // an empty JSON object lets the script side stop waiting for a result.
                        LoginingDialog.getInstance().setCancelCallback(new Runnable() {
                            @Override
                            public void run() {
                                GleeBridge.emit("cancelLogining", "{}");
                            }
                        });
                    }
                });
            }
        });

        GleeBridge.registerAction("hideLogining", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        LoginingDialog.hideDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("showLoading", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.showDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("hideLoading", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.hideDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("showLoginDialog", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                final String data = jsonDataString;
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // Here the parse runs inside the UI runnable. The payload carries
                        // "support" and "records", and the records array is copied into an
                        // ArrayList because Arrays.asList returns a fixed-size list.
                        JSONObject json = JSON.parseObject(data);
                        Support support = json.getObject("support", Support.class);
                        UserInfo[] records = json.getObject("records", UserInfo[].class);

                        // This dialog gets its data before showDialog, whereas the user center and
                        // bind dialogs are shown first and filled afterwards.
                        LoginDialog.getInstance().setSupport(support);
                        LoginDialog.getInstance().setUserRecord(new ArrayList<UserInfo>(Arrays.asList(records)));
                        LoginDialog.showDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("hideLoginDialog", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        LoginDialog.hideDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("showUserCenter", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                final String data = jsonDataString;
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(data);
                        Support support = json.getObject("support", Support.class);
                        UserInfo info = json.getObject("info", UserInfo.class);
                        UserInfo[] records = json.getObject("records", UserInfo[].class);
                        // For one specific package name the simpler UserInfoDialog is shown with
                        // only the user info, and the parsed support and records are not used.
                        // Every other package gets the full UserCenterDialog with support, info
                        // and records.
                        String pkgName = GleeCore.getPackageName();
                        if (pkgName.equals("com.dravitia.relaxfarmcn")) {
                            UserInfoDialog.showDialog();
                            UserInfoDialog.getInstance().setUsreInfo(info);
                        } else {
                            UserCenterDialog.showDialog();
                            UserCenterDialog.getInstance().setSupport(support);
                            UserCenterDialog.getInstance().setUserInfo(info);
                            UserCenterDialog.getInstance().setUserRecord(new ArrayList<UserInfo>(Arrays.asList(records)));
                        }
                    }
                });
            }
        });

        GleeBridge.registerAction("hideUserCenter", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterDialog.hideDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("hideBindDialog", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        BindDialog.hideDialog();
                    }
                });
            }
        });

        GleeBridge.registerAction("showBindDialog", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                final String data = jsonDataString;
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // The payload has the same shape as the one for showUserCenter: support,
                        // the current user's info, and the stored account records.
                        JSONObject json = JSON.parseObject(data);
                        Support support = json.getObject("support", Support.class);
                        UserInfo info = json.getObject("info", UserInfo.class);
                        UserInfo[] records = json.getObject("records", UserInfo[].class);

                        BindDialog.showDialog();
                        BindDialog.getInstance().setSupport(support);
                        BindDialog.getInstance().setUserInfo(info);
                        BindDialog.getInstance().setUserRecord(new ArrayList<UserInfo>(Arrays.asList(records)));
                    }
                });
            }
        });

        GleeBridge.registerAction("autoLogin", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                final String data = jsonDataString;
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // The whole payload is read as one UserInfo, and its loginType picks the
                        // provider. "google" and "facebook" go through googleLogin and
                        // facebookLogin, which reset isBind so the result is reported as a login.
                        // "wxapp" passes the stored openId to WechatLogin, and any other type,
                        // including "account", does nothing.
                        UserInfo info = JSON.parseObject(data).toJavaObject(UserInfo.class);
                        if (info.loginType.compareTo("google") == 0) {
                            googleLogin();
                        } else if (info.loginType.compareTo("facebook") == 0) {
                            facebookLogin();
                        } else if (info.loginType.compareTo("wxapp") == 0) {
                            WechatLogin.wxLogin("", info.openId);
                        }
                    }
                });
            }
        });

        GleeBridge.registerAction("hideLaunchingView", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        // The launching view is hidden through the activity's static instance, on
                        // the UI thread like the dialogs.
                        GleeActivity.instance.hideLaunchingView();
                    }
                });

            }
        });

        GleeBridge.registerAction("showMinorInfo", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                JSONObject jsonData = JSON.parseObject(jsonDataString);
                // Only the "info" text is read. The bridge callback is answered once, with an
                // empty JSON object, when the dialog runs the completion runnable it was given.
                final String info = jsonData.getString("info");
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        GleeNoRealNameInfoDialog dialog = new GleeNoRealNameInfoDialog(info, Cocos2dxHelper.getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                // The reply is posted to the GL thread so the script side's
                                // continuation runs on the engine thread and not the UI thread.
                                Cocos2dxHelper.getActivity().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback("{}");
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });

        GleeBridge.registerAction("showRealNameDialog", new GleeBridgeAction() {
            @Override
            public void logic(String jsonDataString, GleeBridgeCallback callback) {
                JSONObject jsonData = JSON.parseObject(jsonDataString);
                // If a key is missing, fastjson's getBoolean returns null for "force" and
                // getIntValue returns 0 for "userId". Both values are passed to the dialog
                // unchanged.
                Boolean force = jsonData.getBoolean("force");
                int userId = jsonData.getIntValue("userId");
                Cocos2dxHelper.getActivity().runOnUiThreadSafe(new Runnable() {
                    @Override
                    public void run() {
                        GleeNoRealNameAlertDialog dialog = new GleeNoRealNameAlertDialog(userId, force, Cocos2dxHelper.getActivity(), new GleeNoRealNameAlertDialog.Callback() {
                            @Override
                            public void run(GleeNoRealNameAlertDialog.Result result) {
                                Cocos2dxHelper.getActivity().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog's Result is serialized with
                                        // JSON.toJSONString, so the script side receives its
                                        // fields as a JSON object.
                                        callback.callback(JSON.toJSONString(result));
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });

        // Exactly one ad integration is set up. TTAd takes priority if it is enabled, then GDT if
        // enabled, and IronModules is registered as the fallback without any enabled check.
        if (TTAdImpl.getEnabled()) {
            TTAdImpl.init();
        } else if (GdtModules.INSTANCE.getEnabled()) {
            GdtModules.INSTANCE.registerActions();
        } else {
            IronModules.INSTANCE.registerActions();
        }

        // Payment, local push and cutout setup runs on every init, whatever ad branch was taken
        // above.
        PayWrapper.INSTANCE.registerActions();
        WechatPay.INSTANCE.init();
        AliPay.getInstance().init();
        LocalPushWrapper.INSTANCE.registerActions();
        DisplayCutout.registerActions();
    }

    public static Support mLoginSupport;

    /**
     * Only "facebook", "google" and "account" clear a record stored by GleeCore. The "removeUser"
     * event with the openId is emitted for every loginType, so the script side can drop that
     * account from its list.
     */
    public static void removeUser(UserInfo info) {
        if (info.loginType.compareTo("facebook") == 0) {
            GleeCore.getInstance().clearFacebookLoginRecord();
        } else if (info.loginType.compareTo("google") == 0) {
            GleeCore.getInstance().clearGoogleLoginRecord();
        } else if (info.loginType.compareTo("account") == 0) {
            GleeCore.getInstance().clearAccountRecord();
        }

        JSONObject json = new JSONObject();
        json.put("openId", info.openId);
        GleeBridge.emit("removeUser", json.toJSONString());
    }

    /**
     * Builds the event the script side treats as a finished login; "platform" is always "android".
     * For example, a Facebook success gives
     * {"type":"facebook","openId":…,"token":…,"platform":"android", …}. A null nickName, email or
     * head is left out of the output, because fastjson skips null values by default.
     */
    public static void login(String type, String openId, String token, String nickName, String email, String head) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("openId", openId);
        json.put("token", token);
        json.put("nickName", nickName);
        json.put("email", email);
        json.put("head", head);
        json.put("platform", "android");
        GleeBridge.emit("login", json.toJSONString());
    }

    /**
     * Same pattern as login, but carries the guest visitorOpenId next to the provider's openId and
     * token, without any profile fields.
     */
    public static void bind(String type, String visitorOpenId, String openId, String token) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("visitorOpenId", visitorOpenId);
        json.put("openId", openId);
        json.put("token", token);
        json.put("platform", "android");
        GleeBridge.emit("bind", json.toJSONString());
    }

    /**
     * isBind is cleared before the provider flow starts, because the login callback reads it when
     * GleeCore reports the result.
     */
    public static void facebookLogin() {
        isBind = false;
        GleeCore.getInstance().onFacebookLoginBtnClick(true);
    }

    public static void googleLogin() {
        isBind = false;
        GleeCore.getInstance().onGoogleLoginBtnClick();
    }

    /**
     * No bind counterpart exists for the account type, and the callback emits nothing for Account
     * when isBind is true.
     */
    public static void accountLogin() {
        isBind = false;
        GleeCore.getInstance().onAccountLoginBtnClick();
    }

    /**
     * Both fields are written before the provider flow starts, so the callback sees bind mode and
     * has the guest id to send with the event.
     */
    public static void facebookBind(String visitorOpenId) {
        isBind = true;
        Login.visitorOpenId = visitorOpenId;
        GleeCore.getInstance().onFacebookLoginBtnClick(true);
    }

    public static void googleBind(String visitorOpenId) {
        isBind = true;
        Login.visitorOpenId = visitorOpenId;
        GleeCore.getInstance().onGoogleLoginBtnClick();
    }
}
