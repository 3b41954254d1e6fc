/*
 * Tests the login and bind flows that the game script starts through the bridge. Each test plays
 * script lines, answers the requests the app makes (activity results, permission prompts), then
 * uses sent() to poll the printed GleeBridge.onEmit lines for one event and check how many there
 * are and what the last one holds. Account tests go to the account server; one test points that
 * server's URL, read from manifest meta-data, at a local server that fails. The last test checks
 * the analytics calls through the AppEventsLogger log tag.
 */
package org.cocos2dx.javascript;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.dravitia.core.GleeCore;
import com.dravitia.gleesdk.apiwrapper.login.Login;
import com.dravitia.gleesdk.model.UserInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;

public class CoreLoginTest extends AppTestBase {
    /**
     * Expected toast texts for the user name's length rule (LEN) and its allowed-character rule
     * (CHARS).
     */
    static final String LEN = "用于名长度为6～18位", CHARS = "用户名必须是由字母、数字、下划线组成。";

    /** Waits for the n-th emit of ev, asserts there are exactly n and that it holds kv ('k':'v'). */
    static String sent(AppTestBase t, int n, String ev, String... kv) throws Exception {
        // Polls for up to 100 × 50 ms = 5 s, settling each time, and stops as soon as n emits are
        // printed. With n = 0 the loop never runs, so that check sees only what has been printed
        // so far.
        String[] e = {};
        for (int i = 0; i < 100 && (e = emits(t, ev)).length < n; i++) {
            Thread.sleep(50);
            t.app.settle();
        }
        // The count must match exactly, so an extra emit fails too; the expected pairs are checked
        // against the last emit only, in escaped form.
        assertEquals(t.printed(), n, e.length);
        for (String s : kv) assertTrue(e[n - 1], e[n - 1].contains(escaped(s)));
        return n > 0 ? e[n - 1] : "";
    }

    static String[] emits(AppTestBase t, String ev) {
        // The prefix includes the closing quote of the event name, so "login" doesn't match longer
        // event names.
        return Arrays.stream(t.printed().split("\n")).filter(l -> l.startsWith("GleeBridge.onEmit(\"" + ev + "\"")).toArray(String[]::new);
    }

    @Test
    public void facebookLogin() throws Exception {
        play("call showLoginDialog {'support':{},'records':[]}", "click fb_btn", "result ok userId=f1 token=ft1");
        sent(this, 1, "login", "'type':'facebook'", "'openId':'f1'", "'token':'ft1'");
        // autoLogin with the same type starts the flow without the dialog; the second emit carries
        // the new ids from the second result.
        play("call autoLogin {'loginType':'facebook'}", "result ok userId=f2 token=ft2");
        sent(this, 2, "login", "'type':'facebook'", "'openId':'f2'", "'token':'ft2'");
    }

    @Test
    public void googleLogin() throws Exception {
        play("call showLoginDialog {'support':{},'records':[]}", "click gg_btn");
        // Google login first requests a permission with this request code; "grant" then lets the
        // activity result carry id and idToken.
        assertEquals(GleeCore.REQUEST_GOOGLE_PERMISSION, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        play("grant", "result ok id=g1 idToken=gt1");
        sent(this, 1, "login", "'type':'google'", "'openId':'g1'", "'token':'gt1'");
        play("call autoLogin {'loginType':'google'}", "result ok id=g2 idToken=gt2");
        sent(this, 2, "login", "'type':'google'", "'openId':'g2'", "'token':'gt2'");
    }

    @Test
    public void bindFromBindDialog() throws Exception {
        play("call showBindDialog {'support':{},'info':{'loginType':'visitor','openId':'v1'},'records':["
                + "{'loginType':'facebook','openId':'f0'},{'loginType':'google','openId':'g0'},{'loginType':'facebook','openId':'f9'}]}",
                "click Bind_fb_bt");
        // Both facebook records (f0, then f9) produce a removeUser emit before the bind result
        // arrives; the last emit is f9.
        sent(this, 2, "removeUser", "'openId':'f9'");
        play("result ok userId=f1 token=ft1");
        sent(this, 1, "bind", "'type':'facebook'", "'visitorOpenId':'v1'", "'openId':'f1'", "'token':'ft1'");
        play("click Bind_gp_bt", "grant", "result ok id=g1 idToken=gt1");
        // The google bind removes the google record, so the third removeUser holds g0; no login is
        // emitted by either bind.
        sent(this, 3, "removeUser", "'openId':'g0'");
        sent(this, 2, "bind", "'type':'google'", "'visitorOpenId':'v1'", "'openId':'g1'", "'token':'gt1'");
        sent(this, 0, "login");
    }

    @Test
    public void cancelOrFailureClosesLogining() throws Exception {
        // Each case is "loginType,result line". An ok result with an error extra counts as a
        // failure, just like a cancel; all three rounds share one activity.
        for (String s : new String[]{"facebook,result cancel", "facebook,result ok error=x", "google,result cancel"}) {
            String[] a = s.split(",");
            play("call showLogining {'message':'m'}", "call autoLogin {'loginType':'" + a[0] + "'}");
            if (a[0].equals("google")) play("grant");
            // btn_cancel belongs to the logining dialog, so null below means the failure closed
            // it.
            assertNotNull(app.view("btn_cancel"));
            play(a[1]);
            assertNull(app.view("btn_cancel"));
        }
        sent(this, 0, "login");
        sent(this, 0, "bind");
    }

    @Test
    public void accountRegisterAndLogin() throws Exception {
        // A name from "u" and 8 digits of nanoTime, 9 characters, within the 6 to 18 length rule,
        // so each run registers a new name.
        String u = String.format("u%08d", System.nanoTime() % 100000000);
        play("call showLoginDialog {'support':{},'records':[]}", "click ac_btn");
        assertEquals("", text("user_name"));
        // The first btn_commit click opens the register form, where password2 appears; the second
        // submits it.
        play("click btn_commit", "type user_name " + u, "type idcode pw", "type password2 pw", "click btn_commit");
        sent(this, 1, "login", "'type':'account'", "'nickName':'" + u + "'");
        play("click ac_btn");
        // After login the account form is prefilled with the last name and password.
        assertEquals(u + "pw", text("user_name") + text("idcode"));
        play("click btn_commit", "type user_name " + u, "type idcode pw", "type password2 pw", "click btn_commit");
        expect("TOAST 用户名已被注册");
        play("click btn_login", "type user_name " + u, "type idcode bad", "click btn_login");
        expect("TOAST 密码错误");
        play("type idcode pw", "click btn_login");
        sent(this, 2, "login", "'type':'account'", "'nickName':'" + u + "'");
        // A successful account login closes the dialog.
        assertNull(app.view("btn_login"));
    }

    @Test
    public void accountLoginServerError() throws Exception {
        // Port 0 lets the OS pick a free port; every path answers 502 with an HTML page.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        bad.start();
        Bundle meta = shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).applicationInfo.metaData;
        String server = meta.getString("GLEE_ACCOUNT_SERVER");
        // The original URL is restored in finally because the metadata Bundle stays shared with
        // later tests' lookups.
        meta.putString("GLEE_ACCOUNT_SERVER", "http://127.0.0.1:" + bad.getAddress().getPort());
        try {
            play("call showLoginDialog {'support':{},'records':[]}", "click ac_btn", "type user_name abc_123", "type idcode pw", "click btn_login");
            expect("TOAST 登陆失败");
            assertNotNull(app.view("btn_login"));
        } finally {
            meta.putString("GLEE_ACCOUNT_SERVER", server);
            bad.stop(0);
        }
    }

    @Test
    public void accountFormChecks() throws Exception {
        play("call showLoginDialog {'support':{},'records':[]}", "click ac_btn");
        // Each case is "name,password,expected toast". Empty fields stay in place because split
        // drops only trailing empties: ",p,msg" gives ["", "p", msg]. The names of 5 and 19
        // characters fall just outside the length range, while the 18-character one with '-'
        // passes the length check and fails the character rule.
        for (String c : new String[]{",p,请输入用户名", "abcde,p," + LEN, "abcdefghijklmnopqrs,p," + LEN,
                "abc_12,,请输入密码", "abc-12,p," + CHARS, "abcdefghijklmno-pq,p," + CHARS}) {
            String[] f = c.split(",");
            play("type user_name " + f[0], "type idcode " + f[1], "click btn_login");
            assertEquals(c, f[2], ShadowToast.getTextOfLatestToast());
        }
        // Switches to the register form; its cases add password2 before the expected toast.
        play("click btn_commit");
        for (String c : new String[]{",p,p,请输入用户名", "abcde,p,p," + LEN, "abc_12,,,请输入密码",
                "abc_12,x1,x2,两次输入的密码必须相同", "abc-12,p,p," + CHARS}) {
            String[] f = c.split(",");
            play("type user_name " + f[0], "type idcode " + f[1], "type password2 " + f[2], "click btn_commit");
            assertEquals(c, f[3], ShadowToast.getTextOfLatestToast());
        }
        sent(this, 0, "login");
    }

    @Test
    public void removeUserPerType() throws Exception {
        // Stores an account login directly, which the account form then shows as prefilled.
        GleeCore.getInstance().accountLoginCallback("o", "t", "name01", "pw");
        play("call showLoginDialog {'support':{},'records':[]}", "click ac_btn");
        assertEquals("name01", text("user_name"));
        // One removal per login type; four removeUser emits follow, the last for the account. The
        // facebook and google removals each log once under their own tags, and removing the
        // account clears the stored form.
        for (String t : "facebook google wxapp account".split(" "))
            Login.removeUser(JSON.parseObject("{'loginType':'" + t + "','openId':'" + t + "'}", UserInfo.class));
        sent(this, 4, "removeUser", "'openId':'account'");
        assertEquals(1, ShadowLog.getLogsForTag("LoginManager").size());
        assertEquals(1, ShadowLog.getLogsForTag("GoogleSignInClient").size());
        play("click ac_btn");
        assertEquals("", text("user_name") + text("idcode"));
    }

    @Test
    public void appsFlyerEventsReachFacebookLogger() throws Exception {
        String p = "'id':'p1','price':2.5,'count':1,'currency':'CNY'";
        // Seven calls produce six log lines: the purchase with succ false logs nothing.
        play("call AppsFlyerSDK:logLogin {'type':'visitor','userId':'42'}",
                "call AppsFlyerSDK:logRegister {'type':'account'}",
                "call AppsFlyerSDK:logCustomEvent {'key':'start'}",
                "call AppsFlyerSDK:logCustomEvent {'key':'lv','params':{'n':'3'}}",
                "call AppsFlyerSDK:logRequestPay {" + p + "}",
                "call AppsFlyerSDK:logPurchased {" + p + ",'succ':true}",
                "call AppsFlyerSDK:logPurchased {" + p + ",'succ':false}");
        assertEquals("fb_mobile_login|fb_mobile_complete_registration Bundle[{fb_registration_method=account}]|start|lv Bundle[{n=3}]"
                + "|fb_mobile_initiated_checkout 2.5 Bundle[{fb_currency=CNY, fb_num_items=1, fb_content_id=p1}]|purchase 2.5 USD",
                ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(joining("|")));
    }
}
