/*
 * Checks startup and bridge behaviour: the device id log and phone-state permission prompt at
 * launch, the guide steps and log reports the server prints, the online report loop across pause
 * and resume, the fade-out of the launching view, the escaping of bridge payloads, and the quit
 * confirmation on back.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dravitia.core.LogHelper;

import org.cocos2dx.lib.GleeBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchLogsIdsAsksPhoneStateAndCommitsActivityAndGuideStep1() throws Exception {
        assertTrue(ShadowLog.getLogsForTag("DEVICE_ID").get(0).msg.contains(" "));
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        expect("\"step\":1");
        // The /log/active report isn't sent before the permission prompt is answered; a deny is
        // enough to release it.
        assertFalse(printed().contains("log /log/active"));
        expect("log /log/active", "deny");
    }

    @Test
    public void hotUpdateSendsGuideStepsAndRunsOnlineLoopWhileInFront() throws Exception {
        expect("\"step\":2", "static com.dravitia.gleesdk.GleeActivity onCheckUpdateCallback");
        expect("log /log/online");
        expect("\"step\":3", "static com.dravitia.gleesdk.GleeActivity onFileListDownloadCompleteCallback");
        expect("\"step\":4", "static com.dravitia.gleesdk.GleeActivity onLoadingCompleteCallback");
        app.run("pause");
        // While paused, 61 s of app time adds no online report; resuming sends another one.
        onlineReports(1);
        app.run("wait 61000");
        onlineReports(1);
        app.run("resume");
        onlineReports(2);
    }

    @Test
    public void onlineLoopStartedTwiceReportsOncePerMinute() throws Exception {
        LogHelper.startOnlineLoop();
        LogHelper.startOnlineLoop();
        // With the loop started twice, 60.5 s must still yield exactly two reports.
        app.run("wait 60500");
        onlineReports(2);
    }

    /** Waits a second for the server to have printed this many online reports. */
    private void onlineReports(int count) throws Exception {
        // Counts reports as split pieces minus one, waiting up to 20 × 50 ms; the extra 100 ms
        // afterwards lets a surplus report show up and fail the exact count.
        for (int i = 0; i < 20 && printed().split("log /log/online").length - 1 < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(count, printed().split("log /log/online").length - 1);
    }

    @Test
    public void hideLaunchingViewFadesItOut() throws Exception {
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The launching view is the last child added to the content frame.
        View launching = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, launching.getVisibility());
        app.run("call hideLaunchingView {}");
        app.run("wait 300");
        assertEquals(View.GONE, launching.getVisibility());
    }

    @Test
    public void bridgeHandsPayloadIntactAndLogsUnknownActions() throws Exception {
        // The payload holds an escaped quote, a backslash-n and non-ASCII text; decoding the
        // printed JavaScript string must give it back unchanged.
        String json = "{\"t\":\"引号\\\"q\\\\n\"}";
        GleeBridge.emit("e", json);
        app.settle();
        assertEquals(json, JSON.parse(printed().split("GleeBridge.onEmit\\(\"e\",")[1].split("\\)\n")[0]));
        app.run("call nope {}");
        assertTrue(ShadowLog.getLogsForTag("GleeBridge").get(0).msg.contains("nope"));
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        app.run("back");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        app.run("click button1");
        assertTrue(app.activity.isFinishing());
    }
}
