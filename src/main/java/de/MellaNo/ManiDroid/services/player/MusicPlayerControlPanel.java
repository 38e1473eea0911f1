/*
 * Keeps the system media session and an ongoing player notification in step with playback, and
 * turns taps on that notification back into app commands. Playback and set events arrive on the
 * event bus and update the shared current item and playing flag. updateMediaSessionAndNotify then
 * rebuilds session state, metadata and the notification from them. While playing with the screen
 * on, an RxJava interval repeats that rebuild to move the progress bar. Notification buttons
 * broadcast to this same receiver, which either reposts a playback event (optionally only on
 * double tap) or starts a vote or bookmark job, and destroy must be called to stop the ticker and
 * unregister both listeners.
 */
package de.MellaNo.ManiDroid.services.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.AppCloseEvent;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.NotifyPlayerEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.set.BookmarkSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.BookmarkSetJobParam;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJobParam;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MusicPlayerControlPanel extends BroadcastReceiver {

    private static final String LOG_TAG = MusicPlayerControlPanel.class.getName();
    /**
     * Interval in milliseconds between progress refreshes of the session and notification while
     * playing.
     */
    private static final int DELAY_MILLIS_PROGRESS_UPDATES = 900;

    /**
     * All notification buttons broadcast the one NOTIFICATIONPLAYER_CMD action; which of the two
     * extra keys is filled tells whether the payload is an event to repost or a job parameter.
     */
    private static final String NOTIFY_EXTRAS_4CMD_EVENT = MusicPlayerControlPanel.class.getName() + ".DO_EVENT";
    private static final String NOTIFY_EXTRAS_4CMD_JOB = MusicPlayerControlPanel.class.getName() + ".DO_JOB";
    private static final String NOTIFICATIONPLAYER_CMD = MusicPlayerControlPanel.class.getName() + ".NotificationPlayerCmd";

    /**
     * Edge length of the small DJ image, 50 dp converted to pixels in the constructor; at a
     * display density of 2.0 that is 100 px.
     */
    private final int djImageSizeInPixels;
    private MusicPlayerService musicPlayerService;
    private MediaSessionCompat mediaSession;
    private PowerManager powerManager;
    private NotificationManager nManager;
    private Context context;
    /**
     * The small image comes from the large source URL; the huge one is used as session art and
     * notification large icon, and falls back to the small one when missing or when its load
     * fails.
     */
    private Bitmap djImageBitmap;
    private Bitmap djImageHugeBitmap;
    /**
     * Id of the DJ whose images are cached; it is set to -1 after a null DJ, so the next DJ with a
     * different id reloads.
     */
    private int djImageId;

    @Inject
    DaoPool daoPool;
    @Inject
    AppPreferences preferences;
    /**
     * Holds both the initial update timer and the progress ticker; clearing it stops either one.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Read by every builder method and replaced by playback events, so the notification follows
     * track changes.
     */
    private PlaylistItem currentPlayedItem;
    private boolean currentlyPlayed = false;
    /**
     * Double tap state: the unique id of the last tapped event and when it was tapped.
     */
    private Date lastClickedTime;
    private String lastClickedUniqueEventId;

    public MusicPlayerControlPanel(Context context, MusicPlayerService musicPlayerService, MediaSessionCompat mediaSession) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        this.context = context;
        this.musicPlayerService = musicPlayerService;
        this.mediaSession = mediaSession;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        djImageSizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());

        EventBus.getDefault().register(this);
        IntentFilter panelIntenFilter = new IntentFilter();
        panelIntenFilter.addAction(Intent.ACTION_SCREEN_ON);
        panelIntenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        panelIntenFilter.addAction(NOTIFICATIONPLAYER_CMD);
        // Registered as not exported, so app broadcasts reach it only from this app, including its
        // own PendingIntents; screen on and off broadcasts come from the system.
        ContextCompat.registerReceiver(context, this, panelIntenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        currentPlayedItem = musicPlayerService.getPlaylistsManagerService().getActivePlaylist().getCurrentItem();
        // The first update runs on the io scheduler instead of inline because it may download DJ
        // images synchronously.
        compositeDisposable.add(Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(l -> updateMediaSessionAndNotify()));
    }

    private PendingIntent closeAppIntent() {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_EVENT, new AppCloseEvent());
        return PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Every button uses the same action, and PendingIntents that differ only in extras match one
     * another, so each gets its own request code; otherwise FLAG_UPDATE_CURRENT would overwrite
     * one button's extras with another's. Icon and label show what a tap would do: pause while
     * playing.
     */
    private NotificationCompat.Action togglePlayPauseAction() {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_EVENT, new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_TOGGLE_PLAY_PAUSE));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int playPauseIcon = currentlyPlayed ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp;
        return new NotificationCompat.Action.Builder(playPauseIcon, currentlyPlayed ? "Pause" : "Play", pendingIntent).build();
    }

    private NotificationCompat.Action prevTrackAction() {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_EVENT, new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_PREVIOUS_TRACK));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_skip_previous_white_24dp, "Prev", pendingIntent).build();
    }

    private NotificationCompat.Action nextTrackAction() {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_EVENT, new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_NEXT_TRACK));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_skip_next_white_24dp, "Next", pendingIntent).build();
    }

    private PendingIntent gotoPlaylistIntent() {
        // Opens the app activity with an action it can route on; used both as the session activity
        // and as the notification content intent.
        Intent intent = new Intent(AppController.getInstance(), ManiDroidAppActivity.class).setAction("Action.goto.playlist");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Action toggleBookmarkAction(ManitobaSet manitobaSet) {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        // The param carries the negated current state, so a tap on a bookmarked set asks for
        // removal, and icon and label describe that change.
        intent.putExtra(NOTIFY_EXTRAS_4CMD_JOB, new BookmarkSetJobParam(manitobaSet.getNid(), manitobaSet.getTitle(), !manitobaSet.isBookmarked(), new Date()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(manitobaSet.isBookmarked() ? R.drawable.ic_favorite_border_white_24dp : R.drawable.ic_loyalty_black_24dp, manitobaSet.isBookmarked() ? "Bookmark löschen" : "Bookmark setzen", pendingIntent).build();
    }

    private NotificationCompat.Action voteBadAction(ManitobaSet manitobaSet) {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        // Votes travel as numbers: 1 bad here, 3 neutral, 5 good and 0 removes the vote; each
        // param is stamped with the time the notification was built, not the tap time.
        intent.putExtra(NOTIFY_EXTRAS_4CMD_JOB, new VoteSetJobParam(manitobaSet.getNid(), manitobaSet.getTitle(), 1, new Date()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_thumb_down_white_24dp, "Schlecht bewerten", pendingIntent).build();
    }

    private NotificationCompat.Action voteNeutralAction(ManitobaSet manitobaSet) {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_JOB, new VoteSetJobParam(manitobaSet.getNid(), manitobaSet.getTitle(), 3, new Date()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_thumbs_up_down_white_24dp, "Neutral bewerten", pendingIntent).build();
    }

    private NotificationCompat.Action voteGoodAction(ManitobaSet manitobaSet) {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_JOB, new VoteSetJobParam(manitobaSet.getNid(), manitobaSet.getTitle(), 5, new Date()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_thumb_up_white_24dp, "Gut bewerten", pendingIntent).build();
    }

    private NotificationCompat.Action deleteVoteAction(ManitobaSet manitobaSet) {
        Intent intent = new Intent(NOTIFICATIONPLAYER_CMD);
        intent.putExtra(NOTIFY_EXTRAS_4CMD_JOB, new VoteSetJobParam(manitobaSet.getNid(), manitobaSet.getTitle(), 0, new Date()));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action.Builder(R.drawable.ic_clear_white_24dp, "Vote entfernen", pendingIntent).build();
    }

    /**
     * Delivered on a background thread by the event bus. Reacts only when an item is playing and
     * the event's set is that item's set. It refreshes the set from the DAO so the vote and
     * bookmark state read by buildNotification is current, then rebuilds; other event types are
     * ignored.
     */
    public void onEventBackgroundThread(ManitobaSetEvent event) throws SQLException {
        if (currentPlayedItem != null) {
            if (currentPlayedItem.getTrack().getManitobaSet().getNid() == event.getSet().getId()) {
                switch (event.getType()) {
                    case SET_VOTED:
                        daoPool.getDaoSets().refresh(currentPlayedItem.getTrack().getManitobaSet());
                        updateMediaSessionAndNotify();
                        break;
                    case SET_BOOKMARKED:
                        daoPool.getDaoSets().refresh(currentPlayedItem.getTrack().getManitobaSet());
                        updateMediaSessionAndNotify();
                        break;
                }
            }
        }
    }


    /**
     * Prepare, start and resume events start the progress ticker and mark playing; pause stops it.
     * In both cases the event's item replaces the current one before the rebuild. Other events
     * change nothing.
     */
    public void onEventBackgroundThread(PlaybackStatusEvents event) {
        switch (event.getEvent()) {
            case INFO_PLAYER_PREPARE_PLAYING:
            case INFO_PLAYER_NOW_STARTPLAY:
            case INFO_PLAYER_NOW_PLAYS_AGAIN:
                installUpdateHandler();
                currentPlayedItem = event.getPlaylistItem();
                currentlyPlayed = true;
                updateMediaSessionAndNotify();
                break;
            case INFO_PLAYER_NOW_PAUSED:
                removeUpdateHandler();
                currentPlayedItem = event.getPlaylistItem();
                currentlyPlayed = false;
                updateMediaSessionAndNotify();
                break;
            default:
                break;
        }
    }

    /**
     * Caches by DJ id, so repeated rebuilds for the same DJ load nothing. The small image is
     * cleared before loading, so a failed load leaves none rather than the previous DJ's image.
     * The huge image is fetched synchronously with Picasso, which is why the callers here run on
     * background threads; an IOException is reported and the small image reused.
     */
    public void loadDjImage(ManitobaDJ dj) {
        if (dj != null) {
            if (dj.getId() != djImageId) {
                djImageId = dj.getId();
                djImageBitmap = null;
                String lastFmImageLarge = dj.getLastFmImageLarge();
                if (lastFmImageLarge != null) {
                    djImageBitmap = ViewTools.loadAndTransformBitmap(context, lastFmImageLarge, djImageSizeInPixels);
                }
                if (dj.getLastFmImageMega() != null) {
                    try {
                        djImageHugeBitmap = Picasso.with(context).load(dj.getLastFmImageMega()).get();
                    } catch (IOException e) {
                        AnalyticsEventLogger.sendCrashReport(e);
                        djImageHugeBitmap = djImageBitmap;
                    }
                } else {
                    djImageHugeBitmap = djImageBitmap;
                }
            }
        } else {
            djImageId = -1;
            djImageBitmap = null;
            djImageHugeBitmap = null;
        }
    }

    /**
     * Replaces any running ticker, and a pending initial timer, with one that ticks every 900 ms
     * on io. Ticks are skipped while the screen is not interactive or nothing is playing, so those
     * states cost only the checks.
     */
    private void installUpdateHandler() {
        compositeDisposable.clear();
        compositeDisposable.add(Observable.interval(DELAY_MILLIS_PROGRESS_UPDATES, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .filter(l -> powerManager.isInteractive())
                .filter(l -> musicPlayerService.isPlaying())
                .subscribe(l -> updateMediaSessionAndNotify()));
    }

    private void removeUpdateHandler() {
        compositeDisposable.clear();
    }

    /**
     * Needs both a current item and its track, otherwise does nothing. The DJ image is loaded
     * before the session and notification are built so both use the current DJ's art; posting
     * under the same id replaces the existing notification.
     */
    private void updateMediaSessionAndNotify() {
        if (currentPlayedItem != null) {
            if (currentPlayedItem.getTrack() != null) {
                ManitobaTrack track = currentPlayedItem.getTrack();
                ManitobaSet set = track.getManitobaSet();
                loadDjImage(set.getDj());

                mediaSession.setPlaybackState(buildPlaybackState());
                mediaSession.setMetadata(buildMediaMetadata(currentPlayedItem));
                mediaSession.setRatingType(RatingCompat.RATING_5_STARS);
                mediaSession.setSessionActivity(gotoPlaylistIntent());
                nManager.notify(NotificationService.NOTIFY_ID_PLAYER_PANEL, buildNotification(set));
            }
        }
    }

    /**
     * Position and duration are read from the player at call time, and the buffered position is
     * set to the full duration. A speed of 1.0 lets session controllers extrapolate the position
     * between the 900 ms updates.
     */
    private PlaybackStateCompat buildPlaybackState() {
        long currentPosition = musicPlayerService.getCurrentPosition();
        long totalDuration = musicPlayerService.getDuration();
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(currentlyPlayed ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, currentPosition, 1.0f /*playbackSpeed*/);
        stateBuilder.setBufferedPosition(totalDuration);
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_SET_RATING
                | PlaybackStateCompat.ACTION_SEEK_TO
        );
        // Also advertises a custom thumbs-up action to session controllers.
        stateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("VoteUp", "Vote Up", R.drawable.ic_thumb_up_white_24dp).build());
        return stateBuilder.build();
    }

    private MediaMetadataCompat buildMediaMetadata(PlaylistItem item) {
        ManitobaTrack track = item.getTrack();
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, track.getArtist());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, track.getManitobaSet().createGenresString());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.app_name) + " v2.4.0");
        if (djImageHugeBitmap != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, djImageHugeBitmap);
        }
        // The track number is the item's position in the playlist.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDurationInMillis());
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, item.getPosition());

        if (track.getManitobaSet().getSetCreated() != null) {
            // The year is obtained by formatting the creation date with "yyyy" and parsing the
            // four digits as a long; year and date string are both left out when the creation date
            // is null.
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, Long.parseLong(new SimpleDateFormat("yyyy").format(track.getManitobaSet().getSetCreated())));
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DATE, new SimpleDateFormat("dd.MM.yyyy").format(track.getManitobaSet().getSetCreated()));
        }
        return metadataBuilder.build();
    }


    /**
     * Places up to two vote or bookmark buttons around prev, play/pause and next. With no vote
     * (null or 0): bad and good before half the track, neutral and good after it. With a vote
     * above 3: remove vote and bookmark toggle; with a vote from 1 to 3: remove vote and good.
     * Example: 120000 of 200000 ms gives 0.6, so neutral and good are offered.
     */
    public Notification buildNotification(ManitobaSet manitobaSet) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationService.getChannelForNotify(NotificationService.NOTIFY_ID_PLAYER_PANEL));
        int playPauseIcon = currentlyPlayed ? R.drawable.ic_play_arrow_white_24dp : R.drawable.ic_pause_white_24dp;
        NotificationCompat.Action leftAction = null;
        NotificationCompat.Action rightAction = null;
        if (manitobaSet != null) {
            // With a duration of 0, a position of 0 gives NaN, which fails the > .5 test, while a
            // positive position gives Infinity, which passes.
            float progressInPercent = (float) musicPlayerService.getCurrentPosition() / (float) musicPlayerService.getDuration();
            if (manitobaSet.getMyVote() != null && manitobaSet.getMyVote() != 0) {
                if (manitobaSet.getMyVote() > 3) {
                    leftAction = deleteVoteAction(manitobaSet);
                    rightAction = toggleBookmarkAction(manitobaSet);
                } else {
                    leftAction = deleteVoteAction(manitobaSet);
                    rightAction = voteGoodAction(manitobaSet);
                }
            } else {
                if (progressInPercent > .5f) {
                    leftAction = voteNeutralAction(manitobaSet);
                    rightAction = voteGoodAction(manitobaSet);
                } else {
                    leftAction = voteBadAction(manitobaSet);
                    rightAction = voteGoodAction(manitobaSet);
                }
            }
        }
        // Order of adding fixes the action indices: left, prev, play/pause, next, right.
        if (leftAction != null) {
            builder.addAction(leftAction);
        }
        if (djImageHugeBitmap != null) {
            builder.setLargeIcon(djImageHugeBitmap);
        }
        // Ongoing only while playing, so a paused notification can be dismissed. The compact view
        // shows prev, play/pause and next: indices 1 to 3 when a left action shifts them, 0 to 2
        // otherwise.
        builder.setSmallIcon(playPauseIcon)
                .setOngoing(currentlyPlayed)
                .setCategory(Notification.CATEGORY_SERVICE)
                .addAction(prevTrackAction())
                .addAction(togglePlayPauseAction())
                .addAction(nextTrackAction())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(leftAction != null ? new int[]{1, 2, 3} : new int[]{0, 1, 2}))
                .setContentIntent(gotoPlaylistIntent())
                .setProgress(musicPlayerService.getDuration(), musicPlayerService.getCurrentPosition(), false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (rightAction != null) {
            builder.addAction(rightAction);
        }
        return builder.build();
    }

    /**
     * Stops the ticker first so no later tick reposts the notification after it is cancelled, then
     * unregisters both listeners; call it once, since unregistering a receiver that is not
     * registered throws.
     */
    public void destroy() {
        removeUpdateHandler();
        context.unregisterReceiver(this);
        EventBus.getDefault().unregister(this);
        notificationCancel();
    }

    private void notificationCancel() {
        nManager.cancel(NotificationService.NOTIFY_ID_PLAYER_PANEL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "Received intent for " + this + " with " + intent);
        // Screen off stops progress updates; screen on restarts the ticker, whose filter still
        // suppresses ticks while nothing plays.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            removeUpdateHandler();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            installUpdateHandler();
        } else if (NOTIFICATIONPLAYER_CMD.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                // The event extra is checked first; only when it is absent or of another type is
                // the job extra read, and a missing key yields null, which fails both instanceof
                // tests.
                Serializable extra = intent.getExtras().getSerializable(NOTIFY_EXTRAS_4CMD_EVENT);
                if (extra instanceof NotifyPlayerEvent) {
                    handleEventClick((NotifyPlayerEvent) extra);
                } else {
                    extra = intent.getExtras().getSerializable(NOTIFY_EXTRAS_4CMD_JOB);
                    if (extra instanceof VoteSetJobParam) {
                        VoteSetJob.run(context, (VoteSetJobParam) extra);
                    }
                    if (extra instanceof BookmarkSetJobParam) {
                        BookmarkSetJob.run(context, (BookmarkSetJobParam) extra);
                    }
                }
            }

        }
    }

    /**
     * Without the double tap preference every tap is posted at once. With it, a tap posts only
     * when the same event id was tapped less than 1000 ms before: taps at 0 and 700 ms post once
     * and clear the id, so a third at 900 ms starts over; a repeat at 1500 ms after the first only
     * restarts the window.
     */
    private void handleEventClick(NotifyPlayerEvent event) {
        if (!preferences.getPrefNotifyPlayerDoubleclick()) {
            EventBus.getDefault().post(event);
        } else {
            if (event.getUniqueId().equals(lastClickedUniqueEventId)) {
                if ((new Date().getTime() - lastClickedTime.getTime()) < 1000) {
                    EventBus.getDefault().post(event);
                    lastClickedUniqueEventId = null;
                } else {
                    lastClickedTime = new Date();
                }
            } else {
                lastClickedUniqueEventId = event.getUniqueId();
                lastClickedTime = new Date();
            }
        }
    }
}
