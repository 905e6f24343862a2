/*
 * A manual Robolectric run of the app. It launches the manifest's launcher activity, with an
 * optional deep link, prints every visible text and saves a screenshot. It then starts
 * MusicService for a section and prints the last foreground notification and its buttons. The
 * MediaRelay shadows let the session's transport controls reach the service's callback, which the
 * start command needs to begin playback.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.core.common.music.MediaRelay;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/** The start (see README): mvn -q test -Dtest=Start [-Dlink=DEEP_LINK] [-Dsection=ID]. Not in the suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaRelay.Session.class, MediaRelay.Controller.class, MediaRelay.Controls.class})
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("link") != null) {
            launch.setData(Uri.parse(System.getProperty("link")));
        }
        // The launcher class is resolved from the manifest instead of being named here, so the run
        // follows the manifest.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the decor view is laid
        // out and has a size to draw.
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");

        // Every data source reports a 60000 ms duration and no preparation delay, so prepareAsync
        // finishes once the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Without -Dsection, section "2" is played.
        Intent play = new Intent().putExtra(MusicService.EXTRA_SECTION_ID, System.getProperty("section", "2"));
        MusicService service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1).get();
        // Idling the main looper delivers the prepared callback, so start runs and the
        // notification can be posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was passed to startForeground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println(notification == null ? "no notification" : "notification: "
                + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        for (int i = 0; notification != null && i < notification.actions.length; i++) {
            System.out.println("button: " + notification.actions[i].title);
        }
    }

    private static void printTexts(View view) {
        // isShown skips views that are hidden themselves or sit under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
