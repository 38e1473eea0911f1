/*
 * Rebuilds the set association of one stored filter as background work. build puts the filter id
 * and an interactive flag into a one-time request that needs a network connection, and run
 * enqueues that request with interactive set. When the work runs, createWork loads the filter by
 * its id and hands it to the sync client, showing progress in a notification. On completion it
 * posts a user message with an open-filter intent, but only for interactive runs. Any stream error
 * is logged, reported and announced to the user.
 */
package de.MellaNo.ManiDroid.services.jobs.filter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.RxProgressNotificationService;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.greenrobot.event.EventBus;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.sql.SQLException;

/**
 * This job rebuilds the association of a single filter via the sync client
 */
public class FetchFilterJob extends InjectableWorker
{
	/**
	 * Input key that says whether the result should be announced to the user; createWork reads a
	 * missing value as false.
	 */
	public static final String PARAM_INTERACTIVE = "interactive";
	private static final String LOGTAG = FetchFilterJob.class.getName();

	/**
	 * The id goes under the literal key "filterId", which createWork reads back. The network
	 * constraint keeps the work from starting while offline.
	 */
	public static OneTimeWorkRequest build(ManitobaFilter filter, boolean interactive) {
		Data paramFilterId = new Data.Builder().putInt("filterId", filter.getFilterId())
			.putBoolean(PARAM_INTERACTIVE, interactive)
			.build();
		return new OneTimeWorkRequest.Builder(FetchFilterJob.class)
			.setInputData(paramFilterId)
			.setConstraints(InjectableWorker.networkJob().build())
			.build();
	}

	public static Operation run(Context context, ManitobaFilter filter) {
		return WorkManager.getInstance(context).enqueue(build(filter, true));
	}

	public FetchFilterJob(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

    @Override
	public Single<Result> createWork() {
		// Without a login the work fails at once, before it touches the database or the network.
		if (!preferences.isAlreadyLoggedIn()) {
			return Single.just(Result.failure());
		}
		// A request built without this key yields -1, which finds no filter and so takes the
		// failure branch below.
		int filterId = getInputData().getInt("filterId", -1);
		boolean interactive = getInputData().getBoolean(PARAM_INTERACTIVE, false);
		try {
			final ManitobaFilter filter = daoPool.getDaoFilter().queryForId(filterId);
			if(filter == null) {
				Data errorPayload = new Data.Builder().putString("message", "Der Filter mit der ID " + filterId + " existiert nicht!").build();
				return Single.just(Result.failure(errorPayload));
			}

		    // doOnEach feeds the progress items to the notification, and ignoreElements then drops
		    // them, so only completion or error reaches the callbacks. toSingle maps completion to
		    // success, while an error ends the Single with that error instead of a result.
		    Completable fetchFilterCompletable = syncClient.updateFilterAssociation(filter)
                .doOnEach(new RxProgressNotificationService(this, NotificationService.NOTIFY_ID_FETCH_FILTER_JOB, "Filter \"" + filter.getFilterName() + "\""))
                .ignoreElements()
                .doOnComplete(() -> onSuccess(filter, interactive))
				.doOnError(this::onError);
			return fetchFilterCompletable.toSingle(Result::success);
		} catch (SQLException e) {
			Data error = new Data.Builder().putString("message", e.getMessage()).build();
			return Single.just(Result.failure(error));
		}
	}

	private void onSuccess(ManitobaFilter filter, boolean interactive) {
		// FullSetSyncJob builds its per-filter requests with interactive set to false, so a bulk
		// sync posts no message for each filter.
		if (interactive) {
			EventBus.getDefault().post(new UserMessageEvent(
				"Der Filter " + filter.getFilterName() + " wurde aufgebaut.",
				new Intent(AppController.getInstance(), ManiDroidAppActivity.class).setAction("Action.goto.filter").putExtra("Action.goto.filter.id", filter.getId()),
				"Öffnen"));
		}
	}

	/**
	 * Runs for every failing stream, interactive or not, so the user is told even when a
	 * background rebuild fails.
	 */
	private void onError(Throwable throwable) {
		Log.e(LOGTAG, throwable.getMessage(), throwable);
		AnalyticsEventLogger.sendCrashReport(throwable);
		EventBus.getDefault().post(new UserMessageEvent("Es ist ein Fehler beim Filter Neuaufbau aufgetreten. Ein Fehlerbericht wurde verschickt."));
	}
}
