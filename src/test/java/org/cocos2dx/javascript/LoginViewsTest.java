/*
 * Exercises the SDK's dialogs as the script opens them with "call" lines. Views are found through
 * app.view and text(); a null view shows that its dialog has closed. Events are checked with
 * CoreLoginTest.sent. Other tests turn support flags on and off, supply stored records, change the
 * package name, or install a package named com.tencent.mm to change which rows and flows appear.
 */
package org.cocos2dx.javascript;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.cocos2dx.javascript.CoreLoginTest.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.dravitia.gleesdk.view.LoadingDialog;
import com.dravitia.gleesdk.view.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

public class LoginViewsTest extends AppTestBase {
    /**
     * Order follows the support keys wechat, google, facebook, visitor, account: turning off
     * wechat and google hides the first two rows.
     */
    static final String[] BTNS = {"wx_btn", "gg_btn", "fb_btn", "gt_btn", "ac_btn"};
    static final String NO_WX = "请先登录微信客户端~";

    /**
     * Support flags hide a button's whole row, so the visibility is read from the button's parent.
     */
    int row(String id) {
        return ((View) app.view(id).getParent()).getVisibility();
    }

    @Test
    public void logining() throws Exception {
        play("call showLogining {'message':'wait'}");
        assertEquals("wait", text("textView"));
        play("click btn_cancel");
        assertNull(app.view("btn_cancel"));
        // Cancelling emits cancelLogining, while hideLogining closes the dialog silently, so the
        // count stays at 1.
        sent(this, 1, "cancelLogining");
        play("call showLogining {'message':'w'}", "call hideLogining {}");
        assertNull(app.view("btn_cancel"));
        sent(this, 1, "cancelLogining");
    }

    @Test
    public void loading() throws Exception {
        play("call showLoading {}");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoadingDialog && d.isShowing());
        play("call hideLoading {}");
        assertFalse(d.isShowing());
    }

    @Test
    public void loginDialogRowsAgreeAndRules() throws Exception {
        play("call showLoginDialog {'support':{'wechat':false,'google':false},'records':[]}");
        for (int i = 0; i < 5; i++) assertEquals(BTNS[i], i < 2 ? GONE : VISIBLE, row(BTNS[i]));
        play("call hideLoginDialog {}");
        assertNull(app.view("wx_btn"));
        play("call showLoginDialog {'support':{'facebook':false,'visitor':false,'account':false},'records':[]}");
        for (int i = 0; i < 5; i++) assertEquals(BTNS[i], i < 2 ? VISIBLE : GONE, row(BTNS[i]));
        // agree_btn toggles: the first click disables every login button, the second enables them
        // again.
        play("click agree_btn");
        for (String b : BTNS) assertFalse(b, app.view(b).isEnabled());
        play("click agree_btn");
        for (String b : BTNS) assertTrue(b, app.view(b).isEnabled());
        play("click rule_btn");
        assertTrue(text("textView").startsWith("用户协议"));
        play("click btn_close");
        assertNull(app.view("btn_close"));
    }

    @Test
    public void visitorLogin() throws Exception {
        play("call showLoginDialog {'support':{},'records':[]}", "click gt_btn");
        // Without a visitor record the visitor login carries no openId; with one, its openId,
        // token and name are sent; clearing the record returns to the first case.
        assertFalse(sent(this, 1, "login", "'type':'visitor'").contains("openId"));
        play("call hideLoginDialog {}", "call showLoginDialog {'support':{},'records':[{'loginType':'google','openId':'g'},"
                + "{'loginType':'visitor','openId':'v1','token':'vt','name':'nm'}]}", "click gt_btn");
        sent(this, 2, "login", "'type':'visitor'", "'openId':'v1'", "'token':'vt'", "'nickName':'nm'");
        LoginDialog.getInstance().setUserRecord(null);
        play("click gt_btn");
        assertFalse(sent(this, 3, "login", "'type':'visitor'").contains("openId"));
    }

    @Test
    public void wechatButtonWithoutWechat() throws Exception {
        play("call showLoginDialog {'support':{},'records':[]}", "click wx_btn");
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        sent(this, 0, "login");
    }

    @Test
    public void userCenterSwitchAndBind() throws Exception {
        String uc = "call showUserCenter {'support':{'google':false},'info':{'loginType':'visitor','openId':'v1','name':'nm'},"
                + "'records':[{'loginType':'visitor','openId':'v1'}]}";
        play(uc);
        assertEquals("用户：nm\nID：v1", text("textView"));
        play("click btn_bind");
        // With 'google':false in support, the bind dialog opened from the user center hides
        // btnGroup2.
        assertEquals(GONE, app.view("btnGroup2").getVisibility());
        // btn_switch closes the user center and opens the login dialog with the same support flags
        // and records, so visitor login then uses v1.
        play("call hideBindDialog {}", "click btn_switch");
        assertNull(app.view("btn_switch"));
        assertEquals(GONE, row("gg_btn"));
        play("click gt_btn");
        sent(this, 1, "login", "'openId':'v1'");
        play(uc, "call hideUserCenter {}");
        assertNull(app.view("btn_switch"));
    }

    @Test
    public void userInfoForRelaxFarm() throws Exception {
        // For this package name the user center shows the info without a switch button.
        play("package com.dravitia.relaxfarmcn", "call showUserCenter {'info':{'openId':'v1','name':'nm'}}");
        assertEquals("用户：nm\nID：v1", text("textView"));
        assertNull(app.view("btn_switch"));
        play("click btn_close");
        assertNull(app.view("btn_close"));
    }

    @Test
    public void bindDialogWechatWithoutWechat() throws Exception {
        play("call showBindDialog {'support':{'facebook':false,'google':false},'info':{'loginType':'visitor','openId':'v1'},"
                + "'records':[{'loginType':'wxapp','openId':'w0'}]}");
        // With facebook off, Bind_fb_bt serves the wx binding; without wx installed it only shows
        // the toast, and no removeUser or bind is emitted.
        assertEquals(GONE, app.view("btnGroup2").getVisibility());
        play("click Bind_fb_bt");
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
        play("call hideBindDialog {}");
        assertNull(app.view("Bind_fb_bt"));
        sent(this, 0, "removeUser");
        sent(this, 0, "bind");
    }

    @Test
    public void wechatRepliesAndAutoLogin() throws Exception {
        // autoLogin with a stored wxapp openId emits login at once with an empty token, without
        // waiting for a wxauth reply.
        play("call autoLogin {'loginType':'wxapp','openId':'w1'}");
        sent(this, 1, "login", "'type':'wxapp'", "'openId':'w1'", "'token':''");
        for (String failure : new String[]{"-4", "-3"}) {
            // Resetting makes the latest toast belong to this round; errCodes -4 and -3 both give
            // the failure toast and no login.
            ShadowToast.reset();
            play("wxauth x login " + failure);
            assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        }
        sent(this, 1, "login");
    }

    @Test
    public void wechatInstalledLoginAndBind() throws Exception {
        // With a package named com.tencent.mm installed, the wx buttons start the auth flow
        // instead of showing NO_WX.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("01")};
        shadowOf(app.activity.getPackageManager()).installPackage(wechat);
        // The auth code C1 becomes the login token; the state "login" routes the reply to login.
        play("call showLoginDialog {'support':{},'records':[]}", "click wx_btn", "wxauth C1 login 0");
        sent(this, 1, "login", "'type':'wxapp'", "'token':'C1'");
        play("call hideLoginDialog {}", "call showLoginDialog {'support':{},'records':[{'loginType':'wxapp','openId':'w0'}]}", "click wx_btn");
        sent(this, 2, "login", "'type':'wxapp'", "'openId':'w0'");
        play("call showBindDialog {'support':{'facebook':false},'info':{'loginType':'visitor','openId':'v1'},"
                + "'records':[{'loginType':'wxapp','openId':'w0'},{'loginType':'google','openId':'g0'}]}", "click Bind_fb_bt");
        // Binding first removes the stored wxapp record w0; the reply with state "bind" then
        // yields a bind emit holding the visitor openId.
        sent(this, 1, "removeUser", "'openId':'w0'");
        play("wxauth C2 bind 0");
        sent(this, 1, "bind", "'type':'wxapp'", "'visitorOpenId':'v1'", "'token':'C2'");
        // Clearing the record makes the next wx click wait for a new auth reply, so the third
        // login carries C3.
        LoginDialog.getInstance().setUserRecord(null);
        play("click wx_btn", "wxauth C3 login 0");
        sent(this, 3, "login", "'type':'wxapp'", "'token':'C3'");
    }

    @Test
    public void minorInfo() throws Exception {
        play("call showMinorInfo {'info':'hi'}");
        assertEquals("hi", text("textView"));
        // The minor-info call gets no answer until btn_ok is clicked.
        assertFalse(printed().contains("onCallback(1,"));
        play("click btn_ok");
        assertNull(app.view("btn_ok"));
        expect("GleeBridge.onCallback(1,");
    }

    @Test
    public void realName() throws Exception {
        // The first call gets callback id 1; cancelling the non-forced dialog answers age 0 with
        // isVerified false.
        play("call showRealNameDialog {'userId':7,'force':false}", "click btn_cancel");
        expect("GleeBridge.onCallback(1,\"" + escaped("{'age':0,'isVerified':false}") + "\")");
        play("call showRealNameDialog {'userId':7,'force':true}");
        // A forced dialog hides its cancel button.
        assertEquals(GONE, app.view("btn_cancel").getVisibility());
        play("click btn_goto", "click btn_commit");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // A 17-digit id fails the format check; the next one has 18 digits but month 13, so it
        // passes the format and fails validity.
        play("type user_name Li", "type idcode 11010119900101123", "click btn_commit");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        play("type idcode 110101199013011234", "click btn_commit");
        expect("TOAST 身份证号码无效");
        play("type idcode 110101199001011234", "click btn_commit");
        // The expected age is computed from the 1990-01-01 birthday in the valid id, as of today;
        // this is the second call, so callback id 2.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        expect("GleeBridge.onCallback(2,\"" + escaped("{'age':" + age
                + ",'birthday':'1990-01-01','idCard':'110101199001011234','isVerified':true,'name':'Li'}") + "\")");
        assertNull(app.view("btn_commit"));
    }
}
