/*
 * Keeps a media-style foreground notification in step with the MusicService's media session. The
 * constructor gets a controller from the service's session token and builds broadcast
 * PendingIntents for the transport buttons. startNotification reads the current metadata and
 * playback state, registers the controller callback and this receiver, and puts the service in the
 * foreground. After that, state and metadata changes rebuild the notification through
 * createNotification and repost it under one id, and button taps reach onReceive, which forwards
 * them to the session's transport controls. stopNotification undoes those registrations, and the
 * shared mStarted flag guards both paths.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.ito2018.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * The one id used by startForeground, notify and cancel, so each repost replaces the shown
     * notification instead of adding another.
     */
    private static final int    NOTIFICATION_ID     = 5;
    /**
     * Every PendingIntent here shares this request code; they still stay separate because their
     * intent actions differ, and FLAG_CANCEL_CURRENT only replaces an earlier one with the same
     * action.
     */
    private static final int    REQUEST_CODE        = 100;
    /**
     * Private broadcast actions carried by the button PendingIntents and matched in onReceive;
     * each Intent is also limited to this app's package.
     */
    private static final String ACTION_PAUSE        = "com.obvizo.ito2018.pause";
    private static final String ACTION_PLAY         = "com.obvizo.ito2018.play";
    private static final String ACTION_STOP         = "com.obvizo.ito2018.stop";
    private static final String ACTION_PREV         = "com.obvizo.ito2018.prev";
    private static final String ACTION_NEXT         = "com.obvizo.ito2018.next";
    static final String         MEDIA_CHANNEL       = "media_channel";
    /**
     * Sent in place of stop when the section's setting asks for no buffer once a live stream is
     * stopped.
     */
    static final String         CUSTOM_ACTION_RESET = "ACTION_RESET";

    private final int              mNotificationColor;
    private NotificationManagerCompat mNotificationManager;
    private       MusicService           mMusicService;
    private       MediaSessionCompat.Token mSessionToken;
    private       MediaControllerCompat    mController;
    private       MediaControllerCompat.TransportControls mTransportControls;
    /**
     * Latest snapshots from the controller; createNotification returns null until both are set, so
     * no notification exists before that.
     */
    private       PlaybackStateCompat      mPlaybackState;
    private       MediaMetadataCompat      mMetadata;
    /**
     * Refreshed from metadata on each build; startNotification compares it with the requested
     * playlist to decide whether to start again.
     */
    private String mPlaylistId;
    private final PendingIntent        mPauseIntent;
    private final PendingIntent        mPlayIntent;
    private final PendingIntent        mStopIntent;
    private final PendingIntent        mPreviousIntent;
    private final PendingIntent        mNextIntent;
    /**
     * Both are derived from metadata in createNotification; mIsLiveStream picks stop or pause for
     * the button and for the receiver filter.
     */
    private String mSectionId;
    private boolean mIsLiveStream;
    /**
     * True between a successful startNotification and stopNotification; it decides whether
     * updateSessionToken registers the callback and whether setNotificationPlaybackState keeps the
     * foreground.
     */
    private boolean mStarted;
    /**
     * STOPPED and NONE stop the notification, which unregisters this callback and the receiver.
     * Every other state reposts it under the same id so the buttons match the new state.
     */
    private final MediaControllerCompat.Callback mCb  = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // The field is stored first because createNotification reads mPlaybackState, not the
            // parameter.
            mPlaybackState = state;
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE) {
                stopNotification();
            } else {
                Notification notification = createNotification();
                if(notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // The service may now expose a new token, in which case the controller is replaced; a
            // RemoteException is dropped so the callback returns normally.
            try {
                updateSessionToken();
            }catch (RemoteException e){
            }
        }

    };

    /**
     * Throws RemoteException when building the controller fails. mStarted is still false here, so
     * updateSessionToken does not register the callback yet.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        // Fixed ARGB color later passed to setColor on every build.
        mNotificationColor = 0xFF444444;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel any notifications that are still shown.
        mNotificationManager.cancelAll();
    }

    public void startNotification(String sectionId, String playlistId) {
        if(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
            return;
        }
        // playlistId must not be null, since equals is called on it. The block runs on the first
        // start and again whenever the playlist differs, e.g. started with "A" and then called
        // with "B". If createNotification returns null, nothing is registered and mStarted stays
        // false.
        if (!mStarted || !playlistId.equals(mPlaylistId)) {
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();
            Notification notification = createNotification();
            if (notification != null) {
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // Only one of stop or pause is listened for, chosen by mIsLiveStream, which the
                // createNotification call above has just refreshed; that is why the build comes
                // before the filter.
                filter.addAction(mIsLiveStream? ACTION_STOP : ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                mMusicService.registerReceiver(this, filter);

                mMusicService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }


    public void stopNotification() {
        if (mStarted) {
            mStarted = false;
            // mStarted is cleared first so a state change arriving during teardown cannot repost
            // the notification through createNotification.
            mController.unregisterCallback(mCb);
            mMusicService.stopForeground(true);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Sets the flag without registering or unregistering anything, which changes how the next
     * startNotification and stopNotification behave.
     */
    public void setStarted(boolean started){
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String would throw, so intents with no action are dropped here.
        if(intent.getAction() == null){
            return;
        }
        switch (intent.getAction()) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Play resumes by the media id of the current metadata, so it needs mMetadata to
                // be set.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                // The section setting chooses between sending the reset custom action and a plain
                // stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    mTransportControls.sendCustomAction(CUSTOM_ACTION_RESET, null);
                } else {
                    mTransportControls.stop();
                }
                break;
            default:
                // Unknown intent ignored.
        }
    }

    /**
     * Acts only when the token changed: from null to a value, or to a different one. The callback
     * is removed from the old controller before it is replaced, and it is added to the new
     * controller only while started.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Opens SplashscreenActivity with the deep link as its data; SINGLE_TOP reuses that activity
     * when it is already on top.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The media id is used as the section and the unformatted id as the item. For section "12" and
     * item "34", the result is the custom scheme followed by "#!section=12&item=34". If either is
     * empty, the result is an empty string.
     */
    private String createInternalLink(MediaDescriptionCompat description){
        String sectionId = description.getMediaId();
        String articleId = mMetadata.getString("__UNFORMATTED_ID__");

        if(!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(articleId)){
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, articleId);
        }

        return "";
    }


    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }
        // Besides building, this refreshes the section id, playlist id and live flag that
        // startNotification and onReceive rely on; String.valueOf turns a missing section id into
        // "null" for the lookup.
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, MEDIA_CHANNEL);
        int playPauseButtonPosition = 0;

        // If skip to prev action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);

            // If there is a "skip to previous" button, the play/pause button will
            // be the second one. We need to keep track of it, because the MediaStyle notification
            // requires to specify the index of the buttons (actions) that should be visible
            // when in compact view.
            playPauseButtonPosition = 1;
        }

        // Play/pause is always added, placed between the optional previous and next buttons.
        addPlayPauseAction(notificationBuilder);

        // If skip to next action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        MediaDescriptionCompat description = mMetadata.getDescription();

        Bitmap art = null;
        // The cached large image is used when available. A set but uncached URL falls back to the
        // audio track icon, and no URL falls back to the app icon.
        String artUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        if (artUrl != null && !artUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(artUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(),
                        R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(mMusicService.getResources(),
                    R.drawable.icon);
        }

        notificationBuilder.setColorized(true);

        // The MediaStyle cancel button fires the media-button broadcast built by
        // createActionIntent.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        // Show our playPause button in compact mode
                        .setShowActionsInCompactView(new int[]{playPauseButtonPosition})
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent())
                )
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // Non-live streams get a chronometer; setNotificationPlaybackState can still turn it off
        // when not playing.
        if(!mIsLiveStream){
            notificationBuilder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }


    /**
     * Broadcasts ACTION_MEDIA_BUTTON to this package with a key-down event for KEYCODE_UNKNOWN;
     * request code 0 and flags 0 reuse an existing equal PendingIntent.
     */
    private PendingIntent createActionIntent(){
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }
    /**
     * Adds the appropriate play/pause action based on playback state.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // While playing, a live stream gets the stop icon and mStopIntent and other streams get
        // pause; the label is the pause string in both cases. Every other state, such as paused or
        // buffering, shows play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // startNotification builds before setting mStarted, so the first build takes this branch:
        // it calls stopForeground(false) and returns before the when, chronometer and ongoing
        // values are set.
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Setting when to now minus position makes the chronometer show the playback position:
            // a position of 30000 ms puts when 30 s in the past, and the display reads 0:30.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if(!mIsLiveStream){
                builder.setUsesChronometer(true);
            }
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
