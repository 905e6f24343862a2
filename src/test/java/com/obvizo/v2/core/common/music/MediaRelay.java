/*
 * Robolectric shadows that relay between a framework MediaSession and its MediaControllers.
 * setMetadata is stored and pushed to every controller created so far. Controllers read the stored
 * metadata back. Transport calls invoke the stored session callback directly on the calling
 * thread. All state is static, so a second session replaces the first one's callback and metadata,
 * and the controller list is never cleared.
 */
package com.obvizo.v2.core.common.music;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks: a session's metadata reaches its controllers, and their
 * transport controls reach its callback. One session at a time.
 */
public class MediaRelay {

    static MediaMetadata sMetadata;
    /**
     * Null until a session sets its callback.
     */
    static MediaSession.Callback sCallback;
    /**
     * Name of the last custom action sent, recorded before it is delivered.
     */
    static String sCustomAction;
    static final List<Controller> sControllers = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            sMetadata = metadata;
            // Pushing to each controller fires the metadata-changed callbacks they registered.
            for (Controller controller : sControllers) {
                controller.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            sCallback = callback;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // A controller registers after the shadow's own setup, so only fully set-up
            // controllers receive metadata.
            sControllers.add(this);
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return sMetadata;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            // The call reaches the callback before this method returns, so a start command plays
            // without any looper step.
            sCallback.onPlayFromMediaId(mediaId, extras);
        }

        @Implementation
        protected void pause() {
            sCallback.onPause();
        }

        @Implementation
        protected void skipToNext() {
            sCallback.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            sCallback.onSkipToPrevious();
        }

        @Implementation
        protected void stop() {
            sCallback.onStop();
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // The action is recorded even when the callback ignores it.
            sCustomAction = action;
            sCallback.onCustomAction(action, args);
        }
    }
}
