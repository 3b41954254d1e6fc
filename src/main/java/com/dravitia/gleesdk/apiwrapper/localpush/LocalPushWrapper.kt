/*
 * Gives the script two actions: schedule a local notification and cancel it. Each notification id
 * maps to one broadcast PendingIntent, which uses the id as its request code and carries the
 * build's local-push action. An AlarmManager alarm fires that intent, and LocalPushReceiver posts
 * the notification. Neither action calls its callback, so the script gets no answer.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.dravitia.gleesdk.apiwrapper.bridgeapi.BridgeAPI
import com.dravitia.sdk.BuildConfig
import org.cocos2dx.lib.Cocos2dxHelper

/**
 * Local notifications for the script: an alarm per notification id, which LocalPushReceiver
 * turns into the notification when it goes off.
 */
object LocalPushWrapper {
    fun registerActions() {
        // {"id":1,"title":"...","text":"...","delay":3600}, delay in seconds
        BridgeAPI.registerAction("localpush:addNotification") { data, _ ->
            val intent = alarmIntent(data.getIntValue("id"))
                .putExtra("title", data.getString("title"))
                .putExtra("text", data.getString("text"))
            // The delay is in seconds and counts from elapsed real time, which keeps running in
            // deep sleep. For example, 3600 fires about 3,600,000 ms later and wakes the device.
            // set replaces an earlier alarm for an equal PendingIntent, so re-adding an id moves
            // its alarm.
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + data.getLongValue("delay") * 1000, pendingIntent(data.getIntValue("id"), intent))
        }

        // The cancel rebuilds an equal PendingIntent from the id alone. PendingIntent matching
        // ignores extras, so the title and text are not needed.
        BridgeAPI.registerAction("localpush:cancelNotification") { data, _ ->
            alarmManager().cancel(pendingIntent(data.getIntValue("id"), alarmIntent(data.getIntValue("id"))))
        }
    }

    private fun alarmIntent(id: Int): Intent {
        val context = Cocos2dxHelper.getActivity()
        // setPackage keeps the broadcast inside this app.
        return Intent(BuildConfig.LOCAL_PUSH_INTENT_FILTER_ACTION).setPackage(context.packageName).putExtra("id", id)
    }

    /**
     * FLAG_UPDATE_CURRENT makes a re-added id carry the new title and text.
     */
    private fun pendingIntent(id: Int, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    private fun alarmManager() = Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
