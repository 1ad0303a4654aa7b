/*
 * Robolectric shadows that connect MediaController and MediaSession objects inside one process.
 * Session records each session under its token when the token is first requested, and pushes
 * setMetadata to every registered controller with an equal token. Controller registers each
 * controller it constructs. Transport looks up the session for a controller's token and calls the
 * session's callback stub by reflection. The two registries are static and shared by all
 * instances, so a session's token must have been requested before its controls can reach it.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric has no media session service: these shadows carry transport controls to the session and its metadata to controllers. */
public final class SystemMediaSessions {
    static final Map<MediaSession.Token, MediaSession> SESSIONS = new ConcurrentHashMap<>();
    static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            // Reads the token field directly instead of calling the real method, and registers the
            // session the first time its token is asked for.
            MediaSession.Token token = ReflectionHelpers.getField(session, "mSessionToken");
            SESSIONS.putIfAbsent(token, session);
            return token;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // A controller matches when its token equals this session's; it both stores the
            // metadata and fires its metadata-changed callback.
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
            // The super constructor runs first, so the controller is fully set up before it
            // becomes visible in CONTROLLERS.
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject MediaController.TransportControls controls;

        private void send(String name, Object... args) {
            // TransportControls is an inner class, and "this$0" is the MediaController enclosing
            // it.
            MediaController c = ReflectionHelpers.getField(controls, "this$0");
            Object stub = ReflectionHelpers.getField(SESSIONS.get(c.getSessionToken()), "mCbStub");
            // The stub's methods take the caller's package, pid and uid before the call's own
            // arguments, so e.g. playFromMediaId is sent as onPlayFromMediaId with five
            // parameters.
            List<Object> all = new ArrayList<>(Arrays.asList(c.getPackageName(), Process.myPid(), Process.myUid()));
            all.addAll(Arrays.asList(args));
            // Every public method whose name and parameter count match is invoked.
            for (Method m : stub.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == all.size()) {
                    try {
                        m.invoke(stub, all.toArray());
                    } catch (ReflectiveOperationException e) {
                        // Reflection failures become AssertionError so the calling test fails
                        // instead of continuing.
                        throw new AssertionError(e);
                    }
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
    }
}
