/*
 * Helpers for working with the Spotify app: they check whether it is installed, open it for login,
 * premium upsell or the store listing, open this app's own Spotify search screen and insert the
 * localized Spotify name into strings. Intent launches catch ActivityNotFoundException and log it
 * instead of throwing, except for the store fallback in installSpotify.
 */
package app.spotify

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import log.Logger
import com.oplus.alarmclock.R

object SpotifyUtils {
    @JvmStatic
    fun containsChinese(value: String): Boolean {
        // Matches any single character from U+4E00 to U+9FA5 in the CJK Unified Ideographs block,
        // so one such character anywhere makes the result true.
        val regex = Regex("[\u4e00-\u9fa5]")
        return value.contains(regex)
    }

    @JvmStatic
    fun getFormattedString(context: Context, @StringRes id: Int): String {
        val string = context.getString(id)
        // The resource must hold a format specifier for the name: "Open %s" becomes "Open "
        // followed by the localized spotify_name.
        return String.format(string, context.getString(R.string.spotify_name))
    }

    @JvmStatic
    fun formatString(context: Context, text: String): String {
        return String.format(text, context.getString(R.string.spotify_name))
    }

    @JvmStatic
    fun createMediaExtras(): Bundle {
        // Builds a bundle with three keys: the media service SUGGESTED flag, a Reset flag and
        // Spotify's suggested type set to "wake".
        val extras = Bundle()

        extras.putBoolean(
            "android.service.media.extra.SUGGESTED",
            true
        )
        extras.putBoolean("Reset", true)
        extras.putString(
            "com.spotify.music.extra.SUGGESTED_TYPE",
            "wake"
        )
        return extras
    }

    @JvmStatic
    fun installSpotify(context: Context) {
        val referrer = "adjust_campaign=" + context.packageName + "&adjust_tracker=YOUR_TRACKER_TOKEN&utm_source=adjust_preinstall"
        Logger.info(TAG, "installSpotify:$referrer")
        try {
            // appendQueryParameter encodes the referrer, so its own & and = characters stay inside
            // the referrer value instead of splitting the outer query.
            val uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", "com.spotify.music")
                .appendQueryParameter("referrer", referrer).build()
            Logger.info(TAG, "installSpotify")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Logger.error(TAG, "not found gplay")
            // Used when no app handles market links. This second launch is not caught, so a
            // failure here is thrown to the caller.
            val uri = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", "com.spotify.music")
                .appendQueryParameter("referrer", referrer).build()
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    @JvmStatic
    fun isSpotifyInstalled(context: Context): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is not found; that is
            // the only case that returns false.
            context.packageManager.getPackageInfo("com.spotify.music", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(TAG, "not has spotify app")
            false
        }
    }

    @JvmStatic
    fun loginWithSpotify(context: Context) {
        try {
            val intent = Intent("com.spotify.music.ACTION_EXTERNAL_LOGIN")
            // Limiting the intent to the Spotify package means an absent app shows up as
            // ActivityNotFoundException and no other app can take the login action.
            intent.setPackage("com.spotify.music")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "spotify activity can't found!")
        }
    }

    @JvmStatic
    fun jumpToSpotify(context: Context, uri: String = "spotify:upsell:premium_in_app_destination") {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
                setPackage("com.spotify.music")
                // Identifies this app to Spotify as an android-app URI built from its package
                // name.
                putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${context.packageName}"))
            }
            Logger.info(TAG, "jumpToSpotify $intent")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "spotify activity can't found!")
        }
    }

    @JvmStatic
    fun openSpotifySearch(context: Context) {
        try {
            val intent = Intent("com.oplus.alarmclock.ring.SPOTIFY_SEARCH")
            // Resolves the search action only inside this app's own package.
            intent.setPackage(context.packageName)
            context.startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Logger.error(TAG, "startActivityForResult failed! e:" + activityNotFoundException.message)
        }
    }

    private const val TAG = "SpotifyUtils"
}
