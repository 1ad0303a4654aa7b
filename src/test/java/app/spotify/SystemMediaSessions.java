package app.spotify;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric has no system media session service: controllers' transport controls reach no session
 * and sessions' metadata reaches no controller. These shadows carry both, as the service would.
 */
public final class SystemMediaSessions {
    static final Map<MediaSession.Token, MediaSession> SESSIONS = new ConcurrentHashMap<>();
    static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            SESSIONS.putIfAbsent(token, session);
            return token;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController c : CONTROLLERS) {
                if (c.getSessionToken().equals(session.getSessionToken())) {
                    ShadowMediaController sc = shadowOf(c);
                    sc.setMetadata(metadata);
                    sc.executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController controller;

        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject MediaController.TransportControls controls;

        private void send(String name, Object... args) {
            MediaController c = ReflectionHelpers.getField(controls, "this$0");
            MediaSession s = SESSIONS.get(c.getSessionToken());
            Object stub = ReflectionHelpers.getField(s, "mCbStub");
            Object[] all = new Object[args.length + 3];
            all[0] = c.getPackageName();
            all[1] = Process.myPid();
            all[2] = Process.myUid();
            System.arraycopy(args, 0, all, 3, args.length);
            for (Method m : stub.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == all.length) {
                    try {
                        m.invoke(stub, all);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send("onPlayFromMediaId", mediaId, extras);
        }

        @Implementation
        protected void stop() {
            send("onStop");
        }

        @Implementation
        protected void pause() {
            send("onPause");
        }
    }
}
