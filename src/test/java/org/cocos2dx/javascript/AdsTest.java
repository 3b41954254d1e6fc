/*
 * Drives the app through AppTestBase. play runs steps such as "call <action> <json>", "wait <ms>"
 * or "intent <uri>", and the checks read the printed bridge traffic and the per-SDK logs returned
 * by log(name). Tests set mark to the printed length first, so out() and count() see only later
 * output. In every test here, callback ids number the script calls from 1, which ties a reply to
 * its call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LogHelper;
import com.dravitia.gleesdk.apiwrapper.gdtadvert.GdtModules;
import com.dravitia.gleesdk.apiwrapper.ironsrc.IronModules;
import com.dravitia.gleesdk.apiwrapper.ttad.TTAdImpl;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class AdsTest extends AppTestBase {
    /**
     * The rewarded-video calls use ironsrc: names; the TT, GDT or IronSource module answers them,
     * whichever registered last.
     */
    static final String AVAILABILITY_CHANGED = "onEmit(\"ironsrc:onRewardedVideoAvailabilityChanged\"",
            INIT = "call ironsrc:IronSource.init {}", AVAIL = "call ironsrc:IronSource.isRewardedVideoAvailable {}",
            SHOW = "call ironsrc:IronSource.showRewardedVideo {}";
    static final String[] EVENTS = {"call AppsFlyerSDK:logCustomEvent {'key':'lv','params':{'n':3}}",
            "call AppsFlyerSDK:logCustomEvent {'key':'start'}", "call AppsFlyerSDK:logLogin {'type':'wx','userId':'42'}",
            "call AppsFlyerSDK:logRegister {'type':'wx'}",
            "call AppsFlyerSDK:logRequestPay {'id':'g1','price':6.5,'count':2,'currency':'CNY','title':'gems','payWay':'AliPay'}",
            "call AppsFlyerSDK:logPurchased {'id':'g1','price':6.5,'count':2,'currency':'CNY','title':'gems','payWay':'AliPay','succ':true}"};
    int mark;

    String out() {
        return printed().substring(mark);
    }

    int count(String s) {
        return count(s, out());
    }

    int count(String s, String in) {
        // split with limit -1 keeps trailing empty pieces, so a match at the end still counts:
        // "ab" in "xabab" splits into x, empty and empty, giving 2.
        return in.split(Pattern.quote(s), -1).length - 1;
    }

    void events(String... e) {
        for (String s : e) {
            assertTrue(s, out().contains("onEmit(\"ironsrc:onRewardedVideoAd" + s));
        }
    }

    @Test
    public void ttRewarded() throws Exception {
        play(INIT);
        mark = printed().length();
        play(AVAIL, AVAIL, "wait 10"); // the second query comes before the loaded ad is cached
        // Both queries answer false while loading, and exactly one availability event follows.
        assertTrue(out().contains(escaped("onCallback(2,\"{'available':false}")));
        assertTrue(out().contains(escaped("onCallback(3,\"{'available':false}")));
        assertEquals(1, count(AVAILABILITY_CHANGED));
        assertTrue(out().contains(escaped("{'available':true}")));
        play(SHOW, "wait 10");
        events("Started", "Rewarded", "Closed");
        // Closing the shown ad reloads it: a second availability event and a second request for
        // the same slot.
        assertEquals(2, count(AVAILABILITY_CHANGED));
        assertEquals(2, count("loadRewardVideoAd 945102331", log("TTAdNative")));
    }

    @Test
    public void ttOnceAndReload() throws Exception {
        play(INIT, AVAIL, "wait 10");
        // The 3 requests counted below are the first load plus one per show, so this repeated init
        // must start none.
        TTAdImpl.init();
        mark = printed().length();
        play(AVAIL);
        assertTrue(out().contains(escaped("{'available':true}")));
        play(SHOW, "wait 10", SHOW, "wait 10");
        assertEquals(2, count("onEmit(\"ironsrc:onRewardedVideoAdRewarded\""));
        assertEquals(3, count("loadRewardVideoAd", log("TTAdNative")));
    }

    @Test
    public void ttFullscreenBannerFeed() throws Exception {
        play(INIT);
        // INIT alone loaded banner and feed, which is why their shows below attach a view at once.
        assertTrue(printed().contains("ttad:onBannerAvailabilityChanged") && printed().contains("ttad:onFeedAvailabilityChanged"));
        mark = printed().length();
        play("call ttad:FullScreenVideo.isAvailable {}", "call ttad:FullScreenVideo.show {}");
        assertTrue(out().contains(escaped("onCallback(2,\"{'available':true}")));
        // Shown, completed and closed, then the reload's cached event.
        assertTrue(out().matches("(?s).*AdShow.*VideoComplete.*AdClosed.*onFullScreenVideoAvailabilityChanged.*"));
        ViewGroup c = app.activity.findViewById(android.R.id.content);
        int k = c.getChildCount();
        for (String a : new String[]{"Banner", "Feed"}) {
            play("call ttad:" + a + ".show {}");
            // Each show adds exactly one view to the content frame and each hide removes it,
            // leaving k children.
            assertEquals(k + 1, c.getChildCount());
            play("call ttad:" + a + ".hide {}");
            assertEquals(k, c.getChildCount());
        }
        assertEquals(2, count(escaped("{'shown':true}")));
    }

    @Test
    public void gdtAndIron() throws Exception {
        // The saved flag is put back in finally, after clearing it lets TTAdImpl.init run once
        // more.
        Field f = TTAdImpl.class.getDeclaredField("sInit");
        f.setAccessible(true);
        boolean was = f.getBoolean(null);
        try {
            // The ironsrc: calls now reach GDT: its first query answers false, and its loads
            // appear in the RewardVideoAD log.
            GdtModules.INSTANCE.registerActions();
            mark = printed().length();
            play(INIT, AVAIL, SHOW);
            assertTrue(out().contains(escaped("onCallback(2,\"{'available':false}")));
            events("Started", "Rewarded", "Closed");
            assertEquals(2, count(AVAILABILITY_CHANGED));
            assertEquals(2, count("loadAD 7021280476123401", log("RewardVideoAD")));
            // IronSource takes the same names over; its query, callback 5, already answers true.
            IronModules.INSTANCE.registerActions();
            mark = printed().length();
            play(INIT, AVAIL, SHOW);
            assertTrue(out().contains(escaped("onCallback(5,\"{'available':true}")));
            events("Started", "Rewarded", "Closed");
            assertEquals(3, count(AVAILABILITY_CHANGED));
            assertTrue(log("IronSource").contains("init e7b1c2d3"));
        } finally {
            f.set(null, false);
            TTAdImpl.init();
            f.set(null, was);
        }
    }

    @Test
    public void analytics() throws Exception {
        // Each tracker log must end with exactly these lines, in event order; the GDTAction text
        // is turned from single to double quotes before comparing.
        play(EVENTS);
        assertTrue(log("AppLog").endsWith("onEventV3 lv {\"n\":\"3\"}\nonEventV3 start {}\nsetUserUniqueID 42\nlogin wx true\n"
                + "register mobile true\npurchase AliPay g1 g1 2 unknown CNY true 6\n"));
        assertTrue(log("GDTAction").endsWith(("CUSTOM {'n':'3'}\nLOGIN {'method':'wx','userId':'42'}\nREGISTER {'method':'wx'}\n"
                + "COMPLETE_ORDER {'payWay':'AliPay','title':'gems','productId':'g1','count':2,'isVirtualCurrency':false,'virtualCurrency':'钻石','currency':'CNY'}\n"
                + "PURCHASE {'payWay':'AliPay','title':'gems','productId':'g1','count':2,'channel':'','currency':'CNY','price':6}\n").replace('\'', '"')));
    }

    @Test
    public void analyticsRules() throws Exception {
        String g = log("GDTAction");
        // A custom event with empty params reaches AppLog but leaves GDTAction unchanged.
        play("call AppsFlyerSDK:logCustomEvent {'key':'e','params':{}}");
        assertTrue(log("AppLog").endsWith("onEventV3 e {}\n"));
        assertEquals(g, log("GDTAction"));
        String a = log("AppLog");
        // With mLogTest set, no event may change either log; finally resets it for later tests.
        LogHelper.mLogTest = true;
        try {
            play(EVENTS);
        } finally {
            LogHelper.mLogTest = false;
        }
        assertEquals(a, log("AppLog"));
        assertEquals(g, log("GDTAction"));
    }

    @Test
    public void openInstall() throws Exception {
        // At start the install data is logged with empty fields, and no wake-up is logged before
        // an intent.
        assertTrue(log("OpenInstall").contains("getInstall : installData = AppData{channel=, data=}"));
        assertFalse(log("OpenInstall").contains("getWakeUp"));
        play("intent myapp://open?channel=c1&x=2");
        assertTrue(log("OpenInstall").endsWith("getWakeUp : wakeupData = AppData{channel=c1, data=channel=c1&x=2}\n"));
    }

    @Test
    public void localPush() throws Exception {
        // Notification 2 (30 s) is cancelled, and 1 (60 s) has not fired at 59000 ms but has fired
        // by 61000 ms.
        play("call localpush:addNotification {'id':1,'title':'t','text':'x','delay':60}",
                "call localpush:addNotification {'id':2,'title':'u','text':'y','delay':30}",
                "call localpush:cancelNotification {'id':2}", "wait 59000", "alarms");
        assertFalse(printed().contains("NOTIFICATION"));
        play("wait 2000", "alarms");
        assertTrue(printed().contains("NOTIFICATION t: x"));
        assertFalse(printed().contains("NOTIFICATION u"));
    }

    @Test
    public void cutout() throws Exception {
        play("call adaptive:getDisplayCutout {}");
        assertEquals(JSON.parseObject("{'left':0,'top':0,'right':0,'bottom':0}"), answer(1, 1));
    }

    @Test
    public void deviceInfo() throws Exception {
        play("call ServiceUtils:getDeviceInfo {}");
        JSONObject j = answer(1, 1);
        assertEquals(GleeCore.getDeviceId(), j.get("deviceId"));
        assertEquals(GleeCore.getGameDeviceId(), j.get("gameDeviceId"));
        assertEquals(GleeCore.getMacAddress(), j.get("mac"));
        assertEquals("", j.get("imei"));
        assertEquals("com.dravitia.zombiewar2cn", j.get("packageName"));
        assertEquals("", j.get("channel"));
        assertEquals(false, j.get("debug"));
    }
}
