/*
 * A broadcast receiver that turns a fired local-push alarm into a notification. It takes the
 * title, text and id from the intent extras put there by LocalPushWrapper. Tapping the
 * notification opens the app's launch activity, and the notification then clears itself.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Posts the notification of a local push alarm; tapping it opens the game.
 */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created on every receive. Creating a channel with an existing id does not
        // duplicate it.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
        // This is the package's launcher activity, so a tap always opens the game's entry screen.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("text"))
            .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
        // The id defaults to 0. A later alarm with the same id replaces the shown notification
        // instead of adding another.
        manager.notify(intent.getIntExtra("id", 0), notification)
    }

    companion object {
        const val CHANNEL_ID = "localpush"
    }
}
