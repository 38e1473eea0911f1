/*
 * Queues a one-time WorkManager request that adds tracks to a playlist and reports progress
 * through the default EventBus. run() packs a PlaylistAddJobParam into WorkManager Data under the
 * keys "ids", "replace" and "playlistId", and createWork() reads them back and defers
 * addToPlaylist into a Single. addToPlaylist loads the playlist through the inherited daoPool and
 * fails if it is missing. Otherwise it posts a progress message and a PlaylistAddCommandEvent, and
 * when replacing also posts a playback Intent.
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistAddCommandEvent;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class PlaylistAddTracksJob extends InjectableWorker {

    public static Operation run(Context context, PlaylistAddJobParam jobParam) {

        // Data holds only primitives, strings and arrays, so the Integer list becomes an int[];
        // these keys must match the ones createWork() reads.
        Data params = new Data.Builder()
                .putIntArray("ids", Utilities.convertToIntArray(jobParam.getIds()))
                .putBoolean("replace", jobParam.isReplace())
                .putInt("playlistId", jobParam.getPlaylistId())
                .build();

        OneTimeWorkRequest job = new OneTimeWorkRequest
                .Builder(PlaylistAddTracksJob.class)
                .setInputData(params)
                .build();

        return WorkManager.getInstance(context).enqueue(job);
    }

    public PlaylistAddTracksJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {

        // The -1 and false defaults apply only when a key is absent from the input data.
        final int playlistId = getInputData().getInt("playlistId", -1);
        final int[] ids = getInputData().getIntArray("ids");
        final boolean replace = getInputData().getBoolean("replace", false);

        // The DB query runs only once the Single is subscribed; an SQLException becomes the
        // Single's error instead of a Result.
        return Single.fromCallable(() -> addToPlaylist(playlistId, ids, replace));
    }

    private Result addToPlaylist(int playlistId, int[] ids, boolean replace) throws SQLException {
        Playlist playlist = daoPool.getDaoPlaylist().queryForId(playlistId);
        // The playlist may have been deleted since the job was queued.
        if (playlist == null) {
            // Failing here means no message, command event or Intent is posted for a missing
            // playlist.
            return Result.failure();
        }
        List<Integer> trackIds = Utilities.convertIntArrayToList(ids);
        // The progress message goes out before the command event, ahead of the final result
        // message.
        onAdded(playlist, trackIds, replace);
        EventBus.getDefault().post(new PlaylistAddCommandEvent(playlist)
                .addTracks(trackIds)
                .replace(replace)
        );

        if (replace) {
            // The application singleton serves as the Intent's context; the Intent is posted on
            // the EventBus, not started, so a receiver can play the given playlist id.
            Intent intent = new Intent(AppController.getInstance(), ManiDroidAppActivity.class)
                    .setAction("Action.play.playlist")
                    .putExtra("Action.play.playlist.id", playlist.getId());

            EventBus.getDefault().post(intent);

            // Only %s is used here, so the default locale cannot change the output.
            EventBus.getDefault().post(new UserMessageEvent(String.format("Playlist %s wurde ersetzt und wird abgespielt!", playlist.getPlaylistName()), Toast.LENGTH_SHORT));
        } else {
            EventBus.getDefault().post(new UserMessageEvent(String.format(Locale.GERMAN, "Playlist %s wurde erfolgreich erweitert um %d Tracks", playlist.getPlaylistName(), trackIds.size()), Toast.LENGTH_SHORT));
        }

        // Success means only that the events were posted, not that a subscriber applied the
        // tracks.
        return Result.success();
    }

    /**
     * Chooses the wording by replace; e.g. five ids with replace false give "Füge 5 Tracks der
     * Playlist X hinzu!".
     */
    private void onAdded(Playlist playlist, List<Integer> trackIds, boolean replace) {
        final String msg;

        if (replace) {
            msg = String.format(Locale.GERMAN, "Ersetze Playlist %s mit %d Tracks", playlist.getPlaylistName(), trackIds.size());
        } else {
            msg = String.format(Locale.GERMAN, "Füge %d Tracks der Playlist %s hinzu!", trackIds.size(), playlist.getPlaylistName());
        }

        EventBus.getDefault().post(new UserMessageEvent(msg, Toast.LENGTH_SHORT));
    }
}
