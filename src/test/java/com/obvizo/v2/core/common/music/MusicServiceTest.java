/*
 * Starts MusicService under Robolectric with a section id, then checks the notification it posts
 * and the state of its media session. play() resets the static MediaRelay shadow state, starts the
 * service and idles the main looper, and leaves the controller in mService for later calls. The
 * other helpers read the notification posted at id 5, fire its actions by label and query the
 * playback state, so each test alternates presses with checks.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import com.obvizo.ito2018.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaRelay.Session.class, MediaRelay.Controller.class, MediaRelay.Controls.class})
public class MusicServiceTest {

    // Replaced by each play(); state() and endOfPlaybackTakesNotificationAway reach the running
    // service through it.
    private ServiceController<MusicService> mService;

    /** Starts the service as Android does, to play a section; every track URL plays. */
    private Notification play(String sectionId) {
        // These static fields outlive a call. Without clearing them, a custom action from an
        // earlier play() could pass the null check after section 5.
        MediaRelay.sControllers.clear();
        MediaRelay.sCustomAction = null;
        // Every source reports a 60000 ms duration and no preparation delay, so any track URL
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mService = Robolectric.buildService(MusicService.class,
                new Intent().putExtra(MusicService.EXTRA_SECTION_ID, sectionId)).create().startCommand(0, 1);
        // Runs the work the service queued on the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mService.get()).getLastForegroundNotification();
    }

    private static Notification posted() {
        Context app = RuntimeEnvironment.getApplication();
        // Null when nothing is posted under id 5, which lets tests see the notification go away.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
    }

    private static List<String> buttons() {
        List<String> labels = new ArrayList<>();
        for (Notification.Action action : posted().actions) {
            labels.add(action.title.toString());
        }
        return labels;
    }

    private static String title() {
        return posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static void press(String label) throws Exception {
        // Both helpers re-read the current notification, so the index matches its actions array; a
        // missing label gives -1 and an ArrayIndexOutOfBoundsException.
        posted().actions[buttons().indexOf(label)].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int state() throws Exception {
        // A fresh controller on each call reports the session state at that moment.
        return new MediaControllerCompat(mService.get(), mService.get().getSessionToken()).getPlaybackState().getState();
    }

    @Test
    public void playingPostsForegroundNotificationAsTheSectionSays() {
        Notification notification = play("2");
        assertEquals("Morning show", title());
        assertEquals("Episode 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // On the first track of section 2 there is no Previous button.
        assertEquals(Arrays.asList("Pause", "Next"), buttons());
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        // getBitmap is reached by reflection on the large icon; its centre pixel must be
        // 0xFFE91E63.
        Bitmap art = ReflectionHelpers.callInstanceMethod(notification.getLargeIcon(), "getBitmap");
        assertEquals(0xFFE91E63, art.getPixel(art.getWidth() / 2, art.getHeight() / 2));

        notification = play("3");
        assertEquals(R.drawable.ic_stop_white_24dp, notification.actions[0].getIcon().getResId());
        assertFalse(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        // Section 4 gives no foreground notification and posts nothing at id 5.
        assertNull(play("4"));
        assertNull(posted());
    }

    @Test
    public void buttonsDriveTheSessionAndNotificationFollows() throws Exception {
        play("2");
        press("Next");
        assertEquals("Evening show", title());
        // On the last track, Next is replaced by Previous. Once paused, Pause becomes Play.
        assertEquals(Arrays.asList("Previous", "Pause"), buttons());
        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(Arrays.asList("Previous", "Play"), buttons());
        press("Play");
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        press("Previous");
        assertEquals("Morning show", title());
    }

    @Test
    public void liveStopSendsResetOnlyWithoutBuffer() throws Exception {
        // Pausing section 5 only stops the session, while pausing section 3 also sends the
        // ACTION_RESET custom action seen in MediaRelay.sCustomAction.
        play("5");
        press("Pause");
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertNull(MediaRelay.sCustomAction);
        play("3");
        press("Pause");
        assertEquals("ACTION_RESET", MediaRelay.sCustomAction);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void tapOpensTheSection() throws Exception {
        Intent open = shadowOf(play("2").contentIntent).getSavedIntent();
        // The tap target is a deep link to section 2, item 21, and opening it shows the Podcasts
        // navbar.
        assertEquals("ito2018://#!section=2&item=21", open.getDataString());
        TextView title = Robolectric.buildActivity(SplashscreenActivity.class, open).setup().get().findViewById(R.id.template_navbar_title);
        assertEquals("Podcasts", title.getText().toString());
    }

    @Test
    public void endOfPlaybackTakesNotificationAway() throws Exception {
        play("3");
        press("Pause");
        assertNull(posted());
        assertTrue(shadowOf(mService.get()).isForegroundStopped());
        play("2");
        // Here the stopped state is set straight on the private mSession field rather than through
        // a button. After idling and destroy, no notification may remain and no broadcast receiver
        // may stay registered.
        ReflectionHelpers.<MediaSessionCompat>getField(mService.get(), "mSession").setPlaybackState(
                new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f).build());
        shadowOf(Looper.getMainLooper()).idle();
        mService.destroy();
        assertNull(posted());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
