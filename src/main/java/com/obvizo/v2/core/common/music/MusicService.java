/*
 * Plays a section's playlist through a MediaPlayer driven by a MediaSessionCompat. Start commands
 * and any controller's transport controls both arrive at the session callback. In that path,
 * onPlayFromMediaId picks the playlist, play builds a new player for each track and prepares it
 * asynchronously, and start runs once preparation finishes. The callback and the helpers share
 * mSectionId, mPlaylist, mTrack and mPlayer. Playback states go out through setState, whose
 * offered actions depend on mTrack. When a track completes the next one plays, and after the last
 * one the service stops.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.ito2018.R;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/** Plays the playlist of the section in the extra "sectionId"; the session's media id is that section. */
public class MusicService extends Service {

    public static final String EXTRA_SECTION_ID = "sectionId";

    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    /**
     * Null before the first play, after releasePlayer, and after a data source fails to set; the
     * resume branch and setState check for this.
     */
    private MediaPlayer mPlayer;
    private String mSectionId;
    private JSONObject mPlaylist;
    /**
     * Index into the playlist's "items"; it starts at 0, so setState's action checks work before
     * any play.
     */
    private int mTrack;

    private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {

        /** The section playing resumes, another starts at its first track. */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Resuming needs a live player. After CUSTOM_ACTION_RESET the player is null, so the
            // same section reloads and starts again at track 0.
            if (mediaId.equals(mSectionId) && mPlayer != null) {
                start();
                return;
            }
            JSONObject playlist = Settings.getGbsettingsSectionsPlaylist(mediaId);
            // An unknown section gives an empty playlist object, so it fails this test just like a
            // playlist without "items". The current playback is then left untouched.
            if (playlist.optJSONArray("items") != null) {
                mSectionId = mediaId;
                mPlaylist = playlist;
                play(0);
            }
        }

        @Override
        public void onPause() {
            mPlayer.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onSkipToNext() {
            if (hasNext()) {
                play(mTrack + 1);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (mTrack > 0) {
                play(mTrack - 1);
            }
        }

        /** The player keeps what it buffered. */
        @Override
        public void onStop() {
            mNotificationManager.stopNotification();
            // The player is kept, so a later play of the same section takes the resume branch and
            // continues from the paused position.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        /** CUSTOM_ACTION_RESET also drops the stream, so that the next play starts afresh. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (MusicNotificationManager.CUSTOM_ACTION_RESET.equals(action)) {
                // The player is released before onStop, so the STOPPED state reports position 0
                // because mPlayer is already null.
                releasePlayer();
                onStop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.init(this);
        // From API 26 a notification needs an existing channel. The channel is made at low
        // importance before the notification manager is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    MusicNotificationManager.MEDIA_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mSession = new MediaSessionCompat(this, "MusicService");
        // The callback has to be in place before onStartCommand, which relies on it through the
        // transport controls.
        mSession.setCallback(mCallback);
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            // The constructor declares RemoteException; it is rethrown unchecked, so the service
            // fails to create.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String sectionId = intent.getStringExtra(EXTRA_SECTION_ID);
        if (sectionId != null) {
            // Going through the session's own controller sends start commands down the same
            // callback path as external controls.
            mSession.getController().getTransportControls().playFromMediaId(sectionId, null);
        }
        // The system does not recreate the service after killing it, so onStartCommand never sees
        // a redelivered intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    private JSONArray tracks() {
        return mPlaylist.optJSONArray("items");
    }

    private boolean hasNext() {
        // With 3 items this is true at tracks 0 and 1 and false at track 2.
        return mTrack < tracks().length() - 1;
    }

    private void play(int track) {
        // Skips, completions and new sections all come through here, so only one player exists at
        // a time.
        releasePlayer();
        mTrack = track;
        JSONObject item = tracks().optJSONObject(track);
        // The metadata is set before the BUFFERING state, so controllers see the new track's title
        // and image while it loads.
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
                .putString("__SECTION_ID__", mSectionId)
                .putString("__PLAYLIST_ID__", mPlaylist.optString("id"))
                .putString("__UNFORMATTED_ID__", item.optString("id"))
                .putString("__LARGE_THUMBNAIL__", item.optString("image"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.optString("subtitle"))
                .build());
        // mPlayer is null at this point because releasePlayer has already run, so BUFFERING
        // reports position 0.
        setState(PlaybackStateCompat.STATE_BUFFERING);
        mPlayer = new MediaPlayer();
        // prepareAsync returns at once; this listener later calls start, which activates the
        // session, reports PLAYING and starts the notification.
        mPlayer.setOnPreparedListener(player -> start());
        mPlayer.setOnCompletionListener(player -> {
            if (hasNext()) {
                play(mTrack + 1);
            } else {
                mCallback.onStop();
            }
        });
        try {
            mPlayer.setDataSource(item.optString("url"));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // Only the IOException from setDataSource is caught here. The half-built player is
            // dropped and the session reports ERROR.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void start() {
        mPlayer.start();
        mSession.setActive(true);
        setState(PlaybackStateCompat.STATE_PLAYING);
        // This runs on every start, including resumes, with the current section and playlist id.
        mNotificationManager.startNotification(mSectionId, mPlaylist.optString("id"));
    }

    /** Previous is offered after the first track, next before the last. */
    private void setState(int state) {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        if (mTrack > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (hasNext()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // Only a live player that is not buffering reports a position; the speed is always 1.
        long position = mPlayer != null && state != PlaybackStateCompat.STATE_BUFFERING ? mPlayer.getCurrentPosition() : 0;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions).setState(state, position, 1f).build());
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
