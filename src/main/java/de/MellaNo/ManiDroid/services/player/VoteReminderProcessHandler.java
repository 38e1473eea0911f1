package de.MellaNo.ManiDroid.services.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJobParam;
import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

/**
 * Drives the vote reminder. While a set plays it checks every 10 s whether to remind, fades the
 * music, accepts vote presses, submits the vote and restores the volume. States advance INIT,
 * REMIND_STARTED, MUSIC_FADEOUT_FINISHED, VOTE_POSSIBLE, VOTE_COMPLETED, and only resetProcess
 * returns to INIT.
 */
public class VoteReminderProcessHandler implements ServiceConnection {
    private static final String TAG = VoteReminderProcessHandler.class.getName();

    private VoteReminderState state = VoteReminderState.INIT;
    private MusicPlayerService musicPlayerService;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int oldVolumeBeforeVote;
    private VoteSetJobParam voteSetJobParam;
    private AudioManager audioManager;
    private AppPreferences preferences;
    private Handler handler;

    // Same instances are needed so that removeCallbacks finds the posted runnables
    private final Runnable processLoopRunnable = this::processLoop;
    private final Runnable voteFinishedRunnable = this::voteFinished;

    public VoteReminderProcessHandler(Context context, AppPreferences preferences){
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The Handler binds to the constructing thread's Looper, so posted runnables run there
        // even when posted from the EventBus background thread in handleVoteChange.
        handler = new Handler();
        this.preferences = preferences;

        // Connect to Service to send Audio-Events
        context.bindService(new Intent(context, MusicPlayerServiceImpl.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        MusicPlayerServiceImpl.MusicPlayerServiceBinder binder = (MusicPlayerServiceImpl.MusicPlayerServiceBinder)iBinder;
        musicPlayerService = binder.getService();
        Log.d(TAG, "Received MusicPlayerService: " + musicPlayerService);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Stops the polling loop before unregistering, so no further checks run against the lost
        // service.
        stopProcess();
        EventBus.getDefault().unregister(this);
    }


    public void onEvent(PlaybackStatusEvents statusEvents){
        switch (statusEvents.getEvent()){
            // Preparing a new track re-arms the reminder and disposes a pending fade subscription.
            case INFO_PLAYER_PREPARE_PLAYING:
                resetProcess();
                break;
            // Resuming must restart the loop, because processLoop stops rescheduling itself once
            // playback pauses.
            case INFO_PLAYER_NOW_STARTPLAY:
            case INFO_PLAYER_NOW_PLAYS_AGAIN:
                startProcess();
                break;
        }
    }



    /**
     * Receives Vote-Information from Set to give an Audiofeedback about the Vote
     *
     * @param setEvent Event with SET_VOTE Informations
     */
    public void onEvent(ManitobaSetEvent setEvent){
        switch(setEvent.getType()){
            case SET_VOTED:
                // A null vote means none was cast, and then nothing is played.
                Integer vote = setEvent.getSet().getMyVote();
                if (vote != null) {
                    playSampleAccordingToVote(vote);
                }
                break;
        }
    }

    /**
     * Receives Manual Voting-Control-Button Pressing
     *
     * @param event VolumeUp/Down or unused Volume Events
     */
    public void onEventBackgroundThread(PlaybackCommandEvents event){
        switch (event.getEvent()){
            case INFO_PLAYER_VOTE_UP:
                Log.d(TAG, "handleVoteChange(true)");
                handleVoteChange(true);
                break;
            case INFO_PLAYER_VOTE_DOWN:
                Log.d(TAG, "handleVoteChange(false)");
                handleVoteChange(false);
                break;
        }
    }



    public void resetProcess(){
        Log.d(TAG, "resetProcess from state " + state);
        // A reminder still under way ends now: its vote is sent and the music comes back, and no
        // finish timer is left to complete the next track's process.
        if (state != VoteReminderState.INIT && state != VoteReminderState.VOTE_COMPLETED) {
            handler.removeCallbacks(voteFinishedRunnable);
            voteFinished();
        }
        state = VoteReminderState.INIT;
        // clear() disposes pending fades but keeps the container usable.
        compositeDisposable.clear();
    }

    public void startProcess(){
        handler.postDelayed(processLoopRunnable, 10000);
    }

    public void stopProcess(){
        handler.removeCallbacks(processLoopRunnable);
    }

    public void processLoop(){
        Log.d(TAG, "Running VoteRemark TimerTask Handler "  +  this);
        // When not playing, the loop is not reposted and ends until startProcess runs again.
        if (musicPlayerService != null && musicPlayerService.isPlaying()) {
            ManitobaTrack currentTrack = musicPlayerService.getCurrentTrack();

            checkProcessStep(currentTrack);

            handler.postDelayed(processLoopRunnable, 10000);
        }
    }

    private void checkProcessStep(ManitobaTrack currentTrack) {
        if (state == VoteReminderState.INIT && currentTrack != null)
        {
            if (preferences.getPrefVoteReminderEnabled()) {
                // No vote is stored as null or, as the server sends it, 0 (as in the notification).
                Integer myVote = currentTrack.getManitobaSet().getMyVote();
                if (myVote == null || myVote == 0) {
                    long currentDuration = musicPlayerService.getCurrentPosition();
                    long totalDuration = musicPlayerService.getDuration();
                    int warningTimeout = preferences.getPrefVoteReminderTimeout();

                    // Example with timeout 60: a 7200 s set (more than 360 s) triggers once fewer
                    // than 60 s remain, while a 300 s set never triggers.
                    long timeLeftInSeconds = (totalDuration - currentDuration) / 1000;
                    long totalDurationInSeconds = totalDuration / 1000;

                    if (totalDurationInSeconds > warningTimeout * 6 && timeLeftInSeconds < warningTimeout) {
                        // Saved before fading so voteFinished can restore it.
                        oldVolumeBeforeVote = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                        musicPlayerService.playSample(SampleTypes.REMINDER, preferences.getPrefVoteReminderRepeat());
                        compositeDisposable.add(
                                musicPlayerService.fadeMusic(true, 1500).subscribe(
                                        res -> {
                                            Log.d(TAG, "change VoteReminderState = MUSIC_FADEOUT_FINISHED");
                                            // Runs once the 1500 ms fade-out completes. Voting
                                            // opens now and a 15 s timer closes it.
                                            state = VoteReminderState.MUSIC_FADEOUT_FINISHED;

                                            installVoteFinishRunnable();

                                        },
                                        err -> {
                                            Log.d(TAG, "change VoteReminderState Error", err);
                                            resetProcess();
                                        }
                                )
                        );
                        Log.d(TAG, "change VoteReminderState = REMIND_STARTED");
                        // Set at once, before the fade ends, so the next loop pass cannot start a
                        // second reminder.
                        state = VoteReminderState.REMIND_STARTED;
                    }
                }
            }
        }
    }

    /**
     * Submits the collected vote, if any, stamped with the submission time, then restores the
     * pre-reminder volume and fades the music back in. VOTE_COMPLETED blocks further reminders and
     * votes until resetProcess.
     */
    private void voteFinished(){
        if (voteSetJobParam != null) {
            voteSetJobParam.setVoteTime(new Date());
            VoteSetJob.run(AppController.getInstance(), voteSetJobParam);
            voteSetJobParam = null;
        }
        Log.d(TAG, "change VoteReminderState = VOTE_COMPLETED");
        state = VoteReminderState.VOTE_COMPLETED;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolumeBeforeVote, 0);
        musicPlayerService.fadeMusic(false, 1500);
    }

    /**
     * Handles vote up/vote down action as the state machine says it is allowed at this time
     *
     * @param voteUp if true it was a manual vote up otherwise manual vote down
     */
    public void handleVoteChange(boolean voteUp) {
        Log.d(TAG, "handleVoteChange(" + voteUp + ") with state = " + state);
        // The first press after the fade opens voting. Later presses find VOTE_POSSIBLE directly.
        if (state == VoteReminderState.MUSIC_FADEOUT_FINISHED) {
            Log.d(TAG, "change VoteReminderState = VOTE_POSSIBLE");
            state = VoteReminderState.VOTE_POSSIBLE;
        }
        if (state == VoteReminderState.VOTE_POSSIBLE && musicPlayerService.isPlaying()) {
            ManitobaSet currentSet = musicPlayerService.getCurrentTrack().getManitobaSet();

            VoteSetJobParam job = getVoteJob(currentSet, voteUp);
            playSampleAccordingToVote(job.getVote());

            // Each press restarts a 3 s window that replaces the 15 s one, so repeated presses
            // adjust one job before it is submitted.
            handler.removeCallbacks(voteFinishedRunnable);
            handler.postDelayed(voteFinishedRunnable, 3000);
        }
    }

    private void installVoteFinishRunnable() {
        handler.removeCallbacks(voteFinishedRunnable);
        handler.postDelayed(voteFinishedRunnable, 15000);
    }

    /**
     * Create new Vote-Job Object if needed and calculate the new vote (1, 3 or 5)
     *
     * @param set set to vote for, gives old Vote, Title and Nid
     * @param voteUp future Voting direction
     * @return VoteSetJobParam entry
     */
    private VoteSetJobParam getVoteJob(ManitobaSet set, boolean voteUp){
        // The job is reused for the same set, so repeated presses step from the last chosen vote.
        // A missing vote (null or 0) starts as -1.
        if (voteSetJobParam == null || voteSetJobParam.getNid() != set.getNid()) {
            voteSetJobParam = new VoteSetJobParam(set.getNid(), set.getTitle(), set.getMyVote() != null && set.getMyVote() != 0 ? set.getMyVote() : -1, new Date());
        }
        int newVote = voteSetJobParam.getVote();

        // Up from -1, 1 or 2 gives 3, and from 3, 4 or 5 gives 5. Down from -1 through 3 gives 1,
        // and from 4 or 5 gives 3. Any other value stays unchanged.
        switch (voteSetJobParam.getVote())
        {
            case -1:
                newVote = (voteUp) ? 3 : 1;
                break;
            case 1:
                newVote = (voteUp) ? 3 : 1;
                break;
            case 2:
                newVote = (voteUp) ? 3 : 1;
                break;
            case 3:
                newVote = (voteUp) ? 5 : 1;
                break;
            case 4:
                newVote = (voteUp) ? 5 : 3;
                break;
            case 5:
                newVote = (voteUp) ? 5 : 3;
                break;
        }

        voteSetJobParam.setVote(newVote);
        return voteSetJobParam;
    }

    /**
     * Play thumbs up, thumbs midway and thumbs down sample uri according to vote argument
     *
     * @param vote specifies vote number between 1 and 5
     */
    private void playSampleAccordingToVote(int vote) {
        // Values outside 1 to 5 play nothing.
        switch (vote) {
            case 1:
            case 2:
                musicPlayerService.playSample(SampleTypes.VOTE_BAD, 0);
                break;
            case 3:
                musicPlayerService.playSample(SampleTypes.VOTE_NEUTRAL, 0);
                break;
            case 4:
            case 5:
                musicPlayerService.playSample(SampleTypes.VOTE_GOOD, 0);
                break;
        }
    }

    /**
     * Also true in MUSIC_FADEOUT_FINISHED, because the next press moves that state to
     * VOTE_POSSIBLE.
     */
    public boolean isVotePossible() {
        return (state == VoteReminderState.VOTE_POSSIBLE || state == VoteReminderState.MUSIC_FADEOUT_FINISHED);
    }

    private enum VoteReminderState {
        INIT,
        REMIND_STARTED,
        MUSIC_FADEOUT_FINISHED,
        VOTE_POSSIBLE,
        VOTE_COMPLETED
    }
}
