/*
 * Persists the Spotify search history and the chosen ringtone name in one private preferences
 * file. History is kept as a single string whose entries are joined with underscores and split on
 * read, so an entry containing an underscore comes back as several entries. A null context makes
 * every method a no-op or return an empty or null result.
 */
package app.spotify

import android.content.Context
import android.content.SharedPreferences

object SearchHistory {
    @JvmStatic
    fun getHistory(context: Context?): List<String> {
        val preferences = getPreferences(context)
        if (preferences != null) {
            preferences.getString("search_history", null)?.let {
                val list = it.split("_")
                return ArrayList(list)
            }
        }
        // Reached when the context is null or no history has been saved yet.
        return mutableListOf()
    }

    @JvmStatic
    fun getRingtoneName(context: Context?): String? {
        return getPreferences(context)?.getString("set_spotify_ringtone_name", null)
    }

    @JvmStatic
    fun saveRingtoneName(context: Context?, name: String?) {
        val preferences = getPreferences(context)
        preferences?.run {
            val editor = edit()
            if (editor != null) {
                editor.putString("set_spotify_ringtone_name", name)
                editor.apply()
            }
        }
    }

    @JvmStatic
    fun saveHistory(context: Context?, list: List<String?>?) {
        // A null or empty list leaves the stored history as it is rather than clearing it; clear
        // does that.
        if (!list.isNullOrEmpty()) {
            val preferences = getPreferences(context)
            val stringBuilder = StringBuilder()
            // Writes every entry except the last with a trailing separator, then the last one
            // bare: [a, b, c] gives a_b_ and then a_b_c. For one entry the range 0..-1 is empty,
            // so only that entry is written.
            for (x in 0..list.size - 2) {
                val entry = list[x]
                stringBuilder.append(entry + "_")
            }
            stringBuilder.append(list[list.size - 1])
            if (preferences != null) {
                val editor = preferences.edit()
                if (editor != null) {
                    editor.remove("search_history")
                    editor.putString("search_history", stringBuilder.toString())
                    editor.apply()
                }
            }
        }
    }

    @JvmStatic
    fun clear(context: Context?) {
        val preferences = getPreferences(context)
        if (preferences != null) {
            val editor = preferences.edit()
            if (editor != null) {
                editor.remove("search_history")
                editor.apply()
            }
        }
    }

    @JvmStatic
    fun getPreferences(context: Context?): SharedPreferences? {
        return context?.getSharedPreferences("spotify_pref_file_name", Context.MODE_PRIVATE)
    }
}
