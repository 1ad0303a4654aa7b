/*
 * Posts the one stopwatch notification under a fixed id, so each showNotification call replaces
 * the last one and cancelNotification removes it. buildNotification creates the low-importance
 * channel when it is missing and picks its labels from the status. It wires each button to a
 * service PendingIntent made by action, and the service tells the actions apart by
 * EXTRA_ACTION_TYPE.
 */
package timing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.oplus.alarmclock.AlarmClock
import com.oplus.alarmclock.R
import com.oplus.alarmclock.stopwatch.StopWatchService

/**
 * The ongoing stopwatch notification: the time, the lap number, and actions that reach
 * StopWatchService with "stopwatch_action_type" 1 (pause/continue) and 2 (lap/reset); dismissing
 * it sends 3.
 */
object StopWatchNotificationManager {
    const val NOTIFICATION_ID = 0x5357
    const val CHANNEL_ID = "stopwatch_channel"
    const val EXTRA_ACTION_TYPE = "stopwatch_action_type"

    fun showNotification(context: Context, title: String?, content: String, status: Int) {
        manager(context).notify(NOTIFICATION_ID, buildNotification(context, title, content, status))
    }

    fun cancelNotification(context: Context) {
        manager(context).cancel(NOTIFICATION_ID)
    }

    fun buildNotification(context: Context, title: String?, content: String, status: Int): Notification {
        val manager = manager(context)
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.StopWatch_Title), NotificationManager.IMPORTANCE_LOW))
        }
        // Only status 1 counts as running; any other value shows the paused labels and lets the
        // user swipe the notification away.
        val running = status == 1
        var contentTitle = context.getString(R.string.StopWatch_Title)
        // With title "3", the title is StopWatch_Title, then " | ", then count_nums filled with
        // "3"; a null or blank title leaves StopWatch_Title alone.
        if (!title.isNullOrBlank()) {
            contentTitle += " | " + context.getString(R.string.count_nums, title)
        }
        val open = PendingIntent.getActivity(context, 0, Intent(context, AlarmClock::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
        // The notification is posted again on every update, and only-alert-once keeps those posts
        // from sounding again; the delete intent sends type 3 when the user dismisses it.
        return Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.button_start)
                .setContentTitle(contentTitle)
                .setContentText(content)
                .setOngoing(running)
                .setOnlyAlertOnce(true)
                .setContentIntent(open)
                .setDeleteIntent(action(context, 3))
                .addAction(Notification.Action.Builder(null, context.getString(
                        if (running) R.string.text_timer_btn_pause else R.string.text_timer_btn_continue),
                        action(context, 1)).build())
                .addAction(Notification.Action.Builder(null, context.getString(
                        if (running) R.string.record else R.string.RePostion), action(context, 2)).build())
                .build()
    }

    private fun action(context: Context, type: Int): PendingIntent {
        // The type doubles as the request code because PendingIntents differ by request code but
        // not by extras. With one shared code, FLAG_UPDATE_CURRENT would rewrite a single intent
        // for all three actions.
        val intent = Intent(context, StopWatchService::class.java).putExtra(EXTRA_ACTION_TYPE, type)
        return PendingIntent.getService(context, type, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun manager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
