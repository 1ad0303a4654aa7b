/*
 * Answers whether the app may post notifications and read audio media, using the application
 * instance as context so callers need no Context of their own. canPostNotification combines an
 * app-wide check with a per-channel check, and hasStoragePermission picks the permission to check
 * by platform level and logs the outcome.
 */
package alarm.util

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.oplus.alarmclock.AlarmClockApplication
import kotlin.jvm.JvmStatic
import log.Logger

object PermissionUtils {
    @JvmStatic
    fun canPostNotification(channelId: String?): Boolean {
        val context = AlarmClockApplication.getInstance()
        // A missing or unexpected notification service counts as not allowed.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        // From API 33 the runtime POST_NOTIFICATIONS grant decides; older levels have no such
        // permission, so the app-wide notification switch is used.
        val enabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            manager.areNotificationsEnabled()
        }
        if (!enabled) {
            return false
        }
        // A null or blank id skips the channel check, an id with no existing channel is also
        // treated as allowed, and only a channel the user set to IMPORTANCE_NONE blocks.
        if (!channelId.isNullOrBlank()) {
            val channel = manager.getNotificationChannel(channelId)
            if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    fun hasStoragePermission(): Boolean {
        val context = AlarmClockApplication.getInstance()
        // Only the current grant is checked and logged, nothing is requested; READ_MEDIA_AUDIO in
        // this branch, READ_EXTERNAL_STORAGE otherwise.
        return if (AlarmActionDispatcher.isTiramisu()) {
            val status = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
            Logger.info(TAG, "hasStoragePermission request access to READ_MEDIA_AUDIO status:$status")
            status
        } else {
            val status = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            Logger.info(TAG, "hasStoragePermission request access to READ_EXTERNAL_STORAGE status:$status")
            status
        }
    }

    private const val TAG = "PermissionUtils"
}
