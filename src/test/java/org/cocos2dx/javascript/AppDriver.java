/*
 * Drives the app from text script lines under Robolectric. start() builds AppActivity through its
 * lifecycle and must run before anything else, since run(), settle() and view() all use the
 * controller and activity it stores. run() splits a line into a command word and arguments, then
 * either calls the bridge, clicks or types into views, moves the lifecycle, answers permission,
 * activity-result and wx SDK requests, or fires alarms. Every handled line ends in settle(), which
 * drains the main looper and prints notifications and toasts not yet reported, using counters so
 * each is printed once. view() finds a view by id name, preferring the newest showing dialog.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dravitia.zombiewar2cn.wxapi.WXEntryActivity;
import com.dravitia.zombiewar2cn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.lib.GleeBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/**
 * Plays the game script's, the player's and the device's part against the app under Robolectric,
 * one script line at a time (see README), and prints each toast and notification that follows.
 */
public class AppDriver {
    public ActivityController<AppActivity> controller;
    public AppActivity activity;
    /**
     * Pre-incremented for each "call" line, so the first call gets id 1 and the second id 2; the
     * tests' onCallback(1, and onCallback(2, expectations depend on this count.
     */
    private int callbackId = 0;
    /**
     * Last seen value of ShadowToast.shownToastCount(); only a rise in that count triggers a TOAST
     * line.
     */
    private int toastsSeen = 0;
    /**
     * Index into the NotificationManager's list of all notifications; entries below it have
     * already been printed.
     */
    private int notificationsSeen = 0;

    public AppActivity start() {
        // setup() takes the activity through create, start and resume so that it is visible;
        // settle() then runs what those steps posted and reports any startup toast.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    public void run(String line) throws Exception {
        // The limit of 3 keeps spaces in the third piece, so a JSON payload or typed text survives
        // whole: "type user_name a b" gives w[2] = "a b". A blank line gives just [""], which the
        // default case skips.
        String[] w = line.trim().split("\\s+", 3);
        // Everything after the command word, for the commands that take more than two arguments
        // (static, wxauth); empty when the line has no space.
        String rest = line.trim().contains(" ") ? line.trim().substring(w[0].length()).trim() : "";
        switch (w[0]) {
            case "call": // call <action> [json]
                GleeBridge.callAction(w[1], w.length > 2 ? w[2] : "{}", ++callbackId);
                break;
            case "static": // static <class> <method> [int args...]
                callStatic(rest.split("\\s+"));
                break;
            case "click":
                view(w[1]).performClick();
                break;
            case "type": // type <id> <text>
                ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "pause":
                // Sends the activity to the background; "resume" reverses it through restart().
                controller.pause().stop();
                break;
            case "resume":
                controller.restart().start().resume();
                break;
            case "package": // package <name>: runs on as another game built with this SDK
                // Reflection replaces the package name stored in the base context's mPackageInfo,
                // so the rest of the run sees the new name.
                ReflectionHelpers.setField(ReflectionHelpers.getField(activity.getBaseContext(), "mPackageInfo"), "mPackageName", w[1]);
                break;
            case "intent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                break;
            case "wait": // wait <ms>: the app's clock goes on, ten times faster than the background threads'
                // Each 50 ms step of looper time sleeps only 5 ms of real time. "wait 300" makes 6
                // steps and 30 ms of sleep; a value that isn't a multiple of 50 rounds up, so
                // "wait 30" still advances 50 ms.
                for (long left = Long.parseLong(w[1]); left > 0; left -= 50) {
                    Thread.sleep(5);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            case "grant":
            case "deny":
                answerPermission(w[0].equals("grant"));
                break;
            case "result": // result ok|cancel [key=value ...]
                // Extras come as whitespace-separated key=value pairs after ok or cancel.
                answerResult(w[1].equals("ok"), w.length > 2 ? w[2].split("\\s+") : new String[0]);
                break;
            case "alarms":
                fireDueAlarms();
                break;
            case "wxauth": { // wxauth <code> <state> <errCode>
                SendAuth.Resp resp = new SendAuth.Resp();
                // Expects exactly three tokens: code, state and errCode; the state ("login" or
                // "bind" in the tests) travels to WXEntryActivity unchanged.
                String[] a = rest.split("\\s+");
                resp.code = a[0];
                resp.state = a[1];
                resp.errCode = Integer.parseInt(a[2]);
                // A fresh WXEntryActivity is created for each reply and its onResp is called
                // directly, as the SDK's callback would be.
                Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
                break;
            }
            case "wxpay": { // wxpay <errCode>
                PayResp resp = new PayResp();
                resp.errCode = Integer.parseInt(w[1]);
                Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
                break;
            }
            default:
                // Blank lines and lines starting with # are skipped, but they still reach settle()
                // below.
                if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                    throw new IllegalArgumentException("unknown script line: " + line);
                }
        }
        settle();
    }

    /** Runs what is due on the main looper (the UI and GL thread here), then reports. */
    public void settle() {
        // idle() runs only tasks that are due now; delayed work needs a "wait" line to move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Prints every notification posted since the last settle, in posting order.
        for (; notificationsSeen < notifications.size(); notificationsSeen++) {
            Notification n = notifications.get(notificationsSeen);
            System.out.println("NOTIFICATION " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        // When several toasts appear between two settles, only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view with this id name in the window on top: the last dialog still showing, else the activity. */
    public View view(String idName) {
        // Looks in the app's package first, then in the android namespace, which resolves
        // framework ids such as "button1", the positive button of an AlertDialog.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getApplicationInfo().packageName);
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in ShadowDialog's list, so the loop walks from newest to oldest
        // and checks isShowing().
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        // Returns null when no window holds the id; the tests use this to check that a dialog has
        // closed.
        return activity.findViewById(id);
    }

    private void callStatic(String[] a) throws Exception {
        // Takes the first public method with a matching name and argument count. Parameters of
        // type int are parsed from the text, and all others are passed as the String itself.
        for (Method m : Class.forName(a[0]).getMethods()) {
            if (m.getName().equals(a[1]) && m.getParameterCount() == a.length - 2) {
                Object[] args = new Object[a.length - 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(a[i + 2]) : a[i + 2];
                }
                m.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(a[0] + "." + a[1]);
    }

    /**
     * Answers the most recent permission request only. A grant is also recorded on the application
     * shadow so later permission checks see it, while a deny is only reported.
     */
    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) activity).getLastRequestedPermission();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void answerResult(boolean ok, String[] extras) {
        // Takes the next activity started for a result, so each "result" line answers one pending
        // request, oldest first.
        ShadowActivity.IntentForResult started = shadowOf((Activity) activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (String pair : extras) {
            // The limit of 2 keeps any further '=' in the value: "token=a=b" gives key token and
            // value "a=b".
            String[] kv = pair.split("=", 2);
            data.putExtra(kv[0], kv[1]);
        }
        // Without extras no data Intent is delivered, which is how "result cancel" arrives.
        shadowOf((Activity) activity).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, extras.length > 0 ? data : null);
    }

    private void fireDueAlarms() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Compares against SystemClock.elapsedRealtime(), which advances with the main
            // looper's clock during "wait". Each due alarm is sent and then cancelled, so it fires
            // once.
            if (alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime()) {
                alarm.operation.send();
                alarms.cancel(alarm.operation);
            }
        }
    }
}
