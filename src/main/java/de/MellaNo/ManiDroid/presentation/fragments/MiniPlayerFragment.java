/*
 * A compact player panel that inflates the mini player layout, waits for the activity-scoped view
 * model to deliver the MusicPlayerService, then wires its buttons and shows the current track.
 * Play, seek and skip commands go out as PlaybackCommandEvents on the default EventBus, while
 * repeat and shuffle change the active PlaylistService directly. Playback and playlist status
 * events come back on the main thread, refresh the labels, and start or stop a progress ticker.
 * The ticker's subscriptions live in compositeDisposable: onResume adds one, while onPause, a
 * seek-bar touch and a pause event clear it. The fragment stays registered on the EventBus from
 * onCreate to onDestroy.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import dagger.android.support.DaggerFragment;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidViewModel;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.MellaNo.ManiDroid.services.playlist.PlaylistRepeatModes;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MiniPlayerFragment extends DaggerFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Period of the progress ticker in milliseconds; Observable.interval with this single argument
     * also waits one period before its first tick.
     */
    public static final int DELAY_MILLIS_PROGRESS_UPDATES = 500;

    private static String LOG_TAG = MiniPlayerFragment.class.getName();

    @BindView(R.id.btnPlay)
    ImageButton btnPlay;

    @BindView(R.id.btnShuffle)
    ImageButton btnShuffle;

    @BindView(R.id.btnRepeat)
    ImageButton btnRepeat;

    @BindView(R.id.btnFastForward)
    ImageButton btnFastForward;

    @BindView(R.id.btnRewind)
    ImageButton btnRewind;

    @BindView(R.id.btnNext)
    ImageButton btnNext;

    @BindView(R.id.btnPrevious)
    ImageButton btnPrevious;

    @BindView(R.id.trackProgressBar)
    SeekBar trackProgressBar;

    @BindView(R.id.fragment_init_progress)
    ProgressBar fragmentInitProgress;

    @BindView(R.id.currentTrackTitle)
    TextView currentTrackTitleLabel;

    @BindView(R.id.currentTrackPosition)
    TextView currentTrackPositionLabel;

    @BindView(R.id.currentTrackDuration)
    TextView currentTrackDurationLabel;

    @BindView(R.id.trackNumber)
    TextView trackNumber;

    @BindView(R.id.currentPlaylistTitle)
    TextView currentPlaylistTitleLabel;

    @Inject
    DaoPool daoPool;

    /**
     * Null until onMusicPlayerReady runs. It is then set to the active playlist of the service's
     * playlist manager each time the view model delivers a service.
     */
    private PlaylistService playlistService;

    /**
     * Obtained with the activity as scope, so the same view model instance is shared across the
     * activity.
     */
    private ManiDroidViewModel eboxModel;

    /**
     * Null until the view model delivers it; updateUIWithTrackData, updatePlayProgress and
     * onStopTrackingTouch check for that before using it.
     */
    private MusicPlayerService musicPlayerService;
    /**
     * Holds only the ticker subscriptions. clear() disposes them but leaves the container usable
     * for later installs.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so events can arrive while no view exists.
        // updateUIWithTrackData guards against that case.
        EventBus.getDefault().register(this);
        // While this activity is shown, the hardware volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_mini,
                container, false);
        // The unbinder is kept so that onDestroyView can null the bound widgets.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eboxModel = new ViewModelProvider(getActivity()).get(ManiDroidViewModel.class);
        // The observer is tied to the view's lifecycle, so it is removed when the view is
        // destroyed and does not touch unbound widgets.
        eboxModel.getMusicPlayerService().observe(getViewLifecycleOwner(), this::onMusicPlayerReady);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.miniplayer_ab_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_miniplayer_equalizer:
                // The equalizer fragment is added with a tag but no container id and is put on the
                // back stack, so Back removes it again.
                getFragmentManager()
                        .beginTransaction()
                        .add(EqualizerFragment.instance(), "EqualizerSetup")
                        .addToBackStack(null)
                        .commit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs playlistService to be set and is reached only from onMusicPlayerReady. The transport
     * buttons only post commands, while repeat and shuffle call the playlist and show the state
     * that call returns.
     */
    private void initPlayerControls() {
        btnPlay.setOnClickListener(view -> {
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_TOGGLE_PLAY_PAUSE));
        });

        btnFastForward.setOnClickListener(view -> {
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_SEEK_FORWARD));
        });

        btnNext.setOnClickListener(view -> {
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_NEXT_TRACK));
        });

        btnRewind.setOnClickListener(view -> {
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_SEEK_BACKWARD));
        });

        btnPrevious.setOnClickListener(view -> {
            EventBus.getDefault().post(new PlaybackCommandEvents(PlaybackCommandEvents.Event.CMD_PREVIOUS_TRACK));
        });

        btnRepeat.setImageResource(playlistService.getRepeatMode().getIcon());
        // The button shows as selected for any mode other than REPEAT_NONE.
        btnRepeat.setSelected(playlistService.getRepeatMode() != PlaylistRepeatModes.REPEAT_NONE);
        btnRepeat.setOnClickListener(view -> {
            // toggleRepeatMode returns the new mode, so the icon and selection follow the
            // playlist's actual state.
            PlaylistRepeatModes mode = playlistService.toggleRepeatMode();
            btnRepeat.setImageResource(mode.getIcon());
            btnRepeat.setSelected(mode != PlaylistRepeatModes.REPEAT_NONE);
        });

        btnShuffle.setSelected(playlistService.isShuffle());
        btnShuffle.setOnClickListener(view -> {
            // toggleShuffleMode returns the new shuffle flag, which becomes the selected state.
            btnShuffle.setSelected(playlistService.toggleShuffleMode());
        });

        // A range of 0–100 matches the percentage used for progress and the buffer percent shown
        // as secondary progress.
        trackProgressBar.setMax(100);
        trackProgressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker while the fragment is not in the foreground.
        removeUpdateTimeHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Can run before the service has arrived; updatePlayProgress skips its work until then.
        installUpdateTimeHandler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound widgets, which is why updateUIWithTrackData checks btnPlay before
        // touching views.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running ticker; unregistering pairs with the registration in onCreate.
        compositeDisposable.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // not in use
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker while the user drags, so ticks do not move the thumb under the finger.
        removeUpdateTimeHandler();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a service, the method returns without reinstalling the ticker, so ticking
        // resumes only on the next onResume or play event.
        if (null == musicPlayerService) {
            return;
        }
        int totalDuration = musicPlayerService.getDuration();
        // The 0–100 progress and the track duration are mapped by Utilities.progressToTimer to the
        // position passed to seekTo.
        int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        musicPlayerService.seekTo(currentPosition);

        // Refreshes the labels and bar at once instead of waiting for the next tick.
        updateSeekbar(currentPosition, totalDuration);

        // update timer progress again
        installUpdateTimeHandler();
    }

    /**
     * Paused stops the ticks, start and play-again restart them while resumed, and prepare only
     * refreshes the labels.
     */
    public void onEventMainThread(PlaybackStatusEvents event) {
        switch (event.getEvent()) {
            case INFO_PLAYER_NOW_PAUSED:
                updateUIWithTrackData(event.getPlaylistItem());
                removeUpdateTimeHandler();
                break;

            case INFO_PLAYER_NOW_STARTPLAY:
                updateUIWithTrackData(event.getPlaylistItem());
                // The ticker is only started while resumed; otherwise onResume starts it later.
                if (isResumed()) {
                    installUpdateTimeHandler();
                }
                break;

            case INFO_PLAYER_NOW_PLAYS_AGAIN:
                updateUIWithTrackData(event.getPlaylistItem());
                if (isResumed()) {
                    installUpdateTimeHandler();
                }
                break;

            case INFO_PLAYER_PREPARE_PLAYING:
                updateUIWithTrackData(event.getPlaylistItem());
                break;

            default:
                break;
        }
    }

    /**
     * Any change to the playlist's content or identity redraws the panel from the playlist's
     * current item.
     */
    public void onEventMainThread(PlaylistStatusEvents event) {
        switch (event.getEvent()) {
            case INFO_PLAYLIST_CONTENT_CHANGED:
            case INFO_PLAYLIST_ITEMS_REMOVED:
            case INFO_PLAYLIST_SWITCHED:
            case INFO_PLAYLIST_CHANGED:
                // Before the service arrives there is no playlist to read.
                if (playlistService != null) {
                    updateUIWithTrackData(playlistService.getCurrentItem());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both fields are stored first because initPlayerControls and updateUIWithTrackData read them.
     */
    private void onMusicPlayerReady(MusicPlayerService musicPlayerService) {
        this.musicPlayerService = musicPlayerService;
        this.playlistService = musicPlayerService
                .getPlaylistsManagerService()
                .getActivePlaylist();

        // The loading indicator stays visible until a service is available.
        fragmentInitProgress.setVisibility(View.GONE);
        initPlayerControls();
        updateUIWithTrackData(playlistService.getCurrentItem());
    }

    /**
     * Draws the title, the play/pause icon, the track counter, the seek bar and the playlist name.
     * An empty playlist clears the bar and the labels instead.
     */
    private void updateUIWithTrackData(PlaylistItem playlistItem) {
        // Before the service arrives and once the view is gone there is nothing to update.
        if (musicPlayerService == null || btnPlay == null) {
            return;
        }

        // Update track title
        if (playlistItem != null && currentTrackTitleLabel != null) {
            // The title uses the artist when it is non-empty, otherwise the set's DJ name,
            // otherwise "VA". For example, with no artist and DJ "X" it shows "X - <track title>".
            String artist = playlistItem.getTrack().getArtist();
            ManitobaDJ dj = playlistItem.getTrack().getManitobaSet().getDj();
            String songTitle = String.format("%s - %s",
                    (artist != null && !artist.isEmpty()) ? artist : (dj != null) ? dj.getDjName() : "VA",
                    playlistItem.getTrack().getTitle());
            currentTrackTitleLabel.setText(songTitle);
        }

        // Update play/pause button
        btnPlay.setImageResource(musicPlayerService.isPlaying()
                ? R.drawable.ic_pause_white_24dp
                : R.drawable.ic_play_arrow_white_24dp);

        // Stays null for an empty playlist, which clears the counter label.
        String trackNumberString = null;
        long playListSize = playlistService.getSize();
        if (playListSize > 0) {
            // The position is zero-based, so the item at index 2 of 7 shows as "3/7".
            trackNumberString = String.format("%d/%d", playlistService.getCurrentItemPosition() + 1, playListSize);
            updateSeekbar(musicPlayerService.getCurrentPosition(), musicPlayerService.getDuration());
        } else {
            // The bar is reset to an empty 0–100 range so that no progress from an earlier track
            // remains.
            trackProgressBar.setProgress(0);
            trackProgressBar.setSecondaryProgress(0);
            trackProgressBar.setMax(100);

            currentTrackPositionLabel.setText(null);
            currentTrackTitleLabel.setText(null);
            currentTrackDurationLabel.setText(null);
        }

        trackNumber.setText(trackNumberString);

        if (playlistService != null) {
            currentPlaylistTitleLabel.setText(playlistService.getPlaylistName());
        }
    }

    /**
     * Ticks are observed on the main thread, so updatePlayProgress can touch views; the tick
     * counter itself is ignored.
     */
    private void installUpdateTimeHandler() {
        Log.d(LOG_TAG, "Install TimerTask Handler");
        compositeDisposable.add(
                Observable.interval(DELAY_MILLIS_PROGRESS_UPDATES, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updatePlayProgress));
    }

    private void removeUpdateTimeHandler() {
        Log.d(LOG_TAG, "Remove TimerTask Handler");
        compositeDisposable.clear();
    }

    /**
     * Does nothing while paused or before the service exists, because the position does not change
     * in those states.
     */
    private void updatePlayProgress(Long counter) {
        if (musicPlayerService != null && musicPlayerService.isPlaying()) {
            // get current song total duration
            long totalDuration = musicPlayerService.getDuration();
            long currentDuration = musicPlayerService.getCurrentPosition();

            updateSeekbar(currentDuration, totalDuration);
        }
    }

    /**
     * Reads the buffer level from musicPlayerService, so callers must have a service; every caller
     * in this class checks for one first.
     */
    private void updateSeekbar(long currentDuration, long totalDuration) {
        // Displaying Total Duration time
        currentTrackPositionLabel.setText("" + Utilities.milliSecondsToTimer(totalDuration));

        // Displaying time completed playing
        currentTrackDurationLabel.setText("" + Utilities.milliSecondsToTimer(currentDuration));

        // Updating progress bar
        int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);

        int bufferPercent = musicPlayerService.getBufferPercent();

        //set progress to trackProgressBar
        trackProgressBar.setProgress(progress);
        // The buffer percent is shown as secondary progress on the same 0–100 scale.
        trackProgressBar.setSecondaryProgress(bufferPercent);
    }

}
