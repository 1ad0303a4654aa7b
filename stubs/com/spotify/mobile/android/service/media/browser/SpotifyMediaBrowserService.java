// Stand-in for the Spotify app's media browser service (package com.spotify.music): a
// MediaBrowserServiceCompat whose session plays the media id it is given from the tracks it knows,
// reporting the track's metadata and the PLAYING state, and refuses browsers while logged out.
// A run adds the tracks and logs in or out.
package com.spotify.mobile.android.service.media.browser;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpotifyMediaBrowserService extends MediaBrowserServiceCompat {
    private static final Map<String, String[]> TRACKS = new ConcurrentHashMap<>();
    private static volatile boolean sLoggedIn = true;
    /** The media id the session plays now, null when stopped. */
    private static volatile String sPlayingMediaId;

    private MediaSessionCompat session;

    public static void addTrack(String mediaId, String title, String artist) {
        TRACKS.put(mediaId, new String[]{title, artist});
    }

    public static void setLoggedIn(boolean loggedIn) {
        sLoggedIn = loggedIn;
    }

    public static String getPlayingMediaId() {
        return sPlayingMediaId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "spotify");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                String[] track = TRACKS.get(mediaId);
                if (track == null) {
                    sPlayingMediaId = null;
                    setState(PlaybackStateCompat.STATE_ERROR);
                    return;
                }
                session.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track[0])
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track[1])
                        .build());
                sPlayingMediaId = mediaId;
                setState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                setState(PlaybackStateCompat.STATE_PAUSED);
            }

            @Override
            public void onStop() {
                sPlayingMediaId = null;
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
        session.setActive(true);
        setSessionToken(session.getSessionToken());
    }

    private void setState(int state) {
        Bundle extras = new Bundle();
        extras.putBoolean("com.spotify.music.extra.ON_DEMAND_ENABLED", true);
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, 0L, 1f)
                .setExtras(extras)
                .build());
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return sLoggedIn ? new BrowserRoot("spotify_root", null) : null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        session.release();
        super.onDestroy();
    }
}
