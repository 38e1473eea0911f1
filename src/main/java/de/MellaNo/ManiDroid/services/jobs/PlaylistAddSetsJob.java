/*
 * Queues a one-time WorkManager request that adds sets to a playlist and reports progress through
 * the default EventBus. run() flattens a PlaylistAddJobParam into WorkManager Data, and
 * createWork() reads the same keys back and defers addToPlaylist into a Single. addToPlaylist
 * loads the playlist through the inherited daoPool, then posts a user message and a
 * PlaylistAddCommandEvent, and when replacing also posts a playback Intent.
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

public class PlaylistAddSetsJob extends InjectableWorker {

    public static Operation run(Context context, PlaylistAddJobParam jobParam) {

        // Data holds only primitives, strings and arrays, so the Integer list becomes an int[];
        // the keys must match those read in createWork().
        Data params = new Data.Builder()
                .putIntArray("ids", Utilities.convertToIntArray(jobParam.getIds()))
                .putBoolean("replace", jobParam.isReplace())
                .putInt("playlistId", jobParam.getPlaylistId())
                .build();

        OneTimeWorkRequest job = new OneTimeWorkRequest
                .Builder(PlaylistAddSetsJob.class)
                .setInputData(params)
                .build();

        return WorkManager.getInstance(context).enqueue(job);
    }

    public PlaylistAddSetsJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {

        // The -1 and false defaults apply only when a key is absent from the input.
        final int playlistId = getInputData().getInt("playlistId", -1);
        final int[] ids = getInputData().getIntArray("ids");
        final boolean replace = getInputData().getBoolean("replace", false);

        // fromCallable delays the query until the Single is subscribed; an SQLException thrown
        // there becomes the Single's error rather than a Result.
        return Single.fromCallable(() -> addToPlaylist(playlistId, ids, replace));
    }

    private Result addToPlaylist(int playlistId, int[] ids, boolean replace) throws SQLException {

        Playlist playlist = daoPool.getDaoPlaylist().queryForId(playlistId);
        List<Integer> nids = Utilities.convertIntArrayToList(ids);
        // The progress message is posted before the command event, so users see it ahead of the
        // result message.
        onAdded(playlist, nids, replace);
        EventBus.getDefault().post(new PlaylistAddCommandEvent(playlist)
                .addSets(nids)
                .replace(replace)
        );
        if (replace) {

            // The Intent is not started here; it is handed to the EventBus with the playlist id so
            // a receiver can play that playlist.
            Intent intent = new Intent(getApplicationContext(), ManiDroidAppActivity.class)
                    .setAction("Action.play.playlist")
                    .putExtra("Action.play.playlist.id", playlist.getId());

            EventBus.getDefault().post(intent);

            EventBus.getDefault().post(new UserMessageEvent(String.format("Playlist %s wurde ersetzt und wird abgespielt!", playlist.getPlaylistName()), Toast.LENGTH_SHORT));
        } else {
            EventBus.getDefault().post(new UserMessageEvent(String.format(Locale.GERMAN, "Playlist %s wurde erfolgreich erweitert um %d Sets", playlist.getPlaylistName(), nids.size()), Toast.LENGTH_SHORT));
        }

        // Success means only that the events were posted, not that a subscriber applied them.
        return Result.success();
    }

    /**
     * Picks the wording by replace; e.g. three ids with replace true give "Ersetze Playlist X mit
     * 3 Sets".
     */
    private void onAdded(Playlist playlist, List<Integer> nids, boolean replace) {
        final String msg;

        if (replace) {
            msg = String.format(Locale.GERMAN, "Ersetze Playlist %s mit %d Sets", playlist.getPlaylistName(), nids.size());
        } else {
            msg = String.format(Locale.GERMAN, "Füge %d Sets der Playlist %s hinzu!", nids.size(), playlist.getPlaylistName());
        }

        EventBus.getDefault().post(new UserMessageEvent(msg, Toast.LENGTH_SHORT));
    }
}
