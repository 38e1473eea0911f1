/*
 * Turns media-session callbacks and raw media-button key events into playback commands, mostly by
 * posting PlaybackCommandEvents on the default EventBus; stop and seek call the player service
 * directly. Button handling follows the preferences: when a key has long-press support, or a vote
 * is possible and that key needs a long click to vote, the command fires on key-up and the press
 * length picks the action. Volume keys change the vote through VoteReminderProcessHandler instead.
 * Press timestamps are static, so all instances share them.
 */
package de.MellaNo.ManiDroid.services.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;

import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.greenrobot.event.EventBus;

public class MediaSessionCallback extends MediaSessionCompat.Callback {
    private static final String TAG = MediaSessionCallback.class.getName();
    private final MusicPlayerServiceImpl musicPlayerService;
    private final AppPreferences preferences;
    private final VoteReminderProcessHandler voteReminderProcessHandler;
    /**
     * Uptime of the first key-down of the current press, read on key-up to measure the press
     * length.
     */
    private static long mHeadsetDownTime = 0;
    private static long mHeadsetUpTime = 0;

    public MediaSessionCallback(MusicPlayerServiceImpl musicPlayerService, AppPreferences preferences, VoteReminderProcessHandler voteReminderProcessHandler) {
        this.musicPlayerService = musicPlayerService;
        this.preferences = preferences;
        this.voteReminderProcessHandler = voteReminderProcessHandler;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonItent) {
        // Without a key event the button is left to the default handling.
        KeyEvent event = mediaButtonItent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }

        boolean longClick = false;
        // key action that triggers the command: down normally, up when long presses must be detected
        int validSendTrigger = KeyEvent.ACTION_DOWN;
        // Press length is only known on release, so in long-press mode the trigger moves to
        // key-up.
        if (preferences.getLongPressMediaKeySupport(event.getKeyCode()) || (voteReminderProcessHandler.isVotePossible() && preferences.getVoteReminderKeyNeedsLongClick(event.getKeyCode()))) {
            long time = SystemClock.uptimeMillis();
            validSendTrigger = KeyEvent.ACTION_UP;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Auto-repeat downs while a key is held are skipped, so the press stays
                    // measured from its first down.
                    if (event.getRepeatCount() > 0) {
                        break;
                    }

                    mHeadsetDownTime = time;
                    break;
                case KeyEvent.ACTION_UP:
                    // Down at 10000 ms and up at 11200 ms gives 1200, which is at least 1000, so a
                    // long click; an up at 10400 gives 400, a short click.
                    if (time - mHeadsetDownTime >= 1000L) {
                        longClick = true;
                        // After a long press the stored up time becomes 0.
                        time = 0;
                    } else if (time - mHeadsetUpTime <= 500L) {
                        longClick = false;
                    } else {
                        longClick = false;
                    }
                    mHeadsetUpTime = time;
                    break;
            }
        }

        Log.d(TAG, "onMediaButtonEvent: " + event + " event=" + event.getAction() + " validSendTrigger=" + validSendTrigger);

        PlaybackCommandEvents playbackCommand = null;
        switch (event.getKeyCode()) {
            // Volume keys never yield a command; on the trigger action, with volume-key voting on
            // and a vote possible, up raises the vote and down lowers it.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == validSendTrigger) {
                    if (preferences.getPrefVoteReminderWithVolkeys() && voteReminderProcessHandler.isVotePossible()) {
                        voteReminderProcessHandler.handleVoteChange(true);
                    }
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == validSendTrigger) {
                    if (preferences.getPrefVoteReminderWithVolkeys() && voteReminderProcessHandler.isVotePossible()) {
                        voteReminderProcessHandler.handleVoteChange(false);
                    }
                }
                break;

            default:
                try {
                    if (event.getAction() == validSendTrigger) {
                        // The configured action depends on the key, the press length and whether a
                        // vote is possible.
                        String actionMediaKey = preferences.getMediaKeySupportAction(event.getKeyCode(), longClick, voteReminderProcessHandler.isVotePossible());
                        Log.d(TAG, "MEDIA KEY EVENT: Configured Action = " + actionMediaKey);
                        // A name that is not an Event constant throws IllegalArgumentException, is
                        // caught below and leaves no command.
                        PlaybackCommandEvents.Event commandType = PlaybackCommandEvents.Event.valueOf(actionMediaKey);
                        playbackCommand = new PlaybackCommandEvents(commandType);
                    }
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "MEDIA KEY EVENT: no configured Action for this key");
                }
        }

        // A posted command consumes the event, so the default handling does not act on it as well.
        if (playbackCommand != null) {
            EventBus.getDefault().post(playbackCommand);
            return true;
        }

        // The key-down of a press that is decided on its key-up is taken as well, or the default
        // handling would toggle play/pause on it besides the command sent on key-up.
        return validSendTrigger == KeyEvent.ACTION_UP && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    @Override
    public void onPlay() {
        // Transport controls post the same event type as the media buttons, so both paths meet in
        // one command stream.
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_PLAY));
    }

    @Override
    public void onPause() {
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_PAUSE));
    }

    @Override
    public void onStop() {
        // Stop bypasses the event bus and halts the service directly.
        musicPlayerService.stopPlaying();
    }

    @Override
    public void onSkipToNext() {
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_NEXT_TRACK));
    }

    @Override
    public void onSkipToPrevious() {
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_PREVIOUS_TRACK));
    }

    @Override
    public void onFastForward() {
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_SEEK_FORWARD));
    }

    @Override
    public void onRewind() {
        EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_SEEK_BACKWARD));
    }

    @Override
    public void onSeekTo(long pos) {
        // The session position is a long; it is narrowed to int for the service.
        musicPlayerService.seekTo((int) pos);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Custom actions and ratings get only the base-class behaviour.
        super.onCustomAction(action, extras);
    }

    @Override
    public void onSetRating(RatingCompat rating) {
        super.onSetRating(rating);
    }
}
