/*
 * Runs a full set database sync and then rebuilds filters. run enqueues a unique chain: this job,
 * then one FetchFilterJob per filter, and optionally artist-info and score fetches side by side at
 * the end. It returns the live status of that chain. createWork syncs all set nodes with a
 * progress notification. On completion it clears the initial-sync flag and stores the start time
 * as the last set update.
 */
package de.MellaNo.ManiDroid.services.jobs.filter;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.RxProgressNotificationService;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedArtistsInfosJob;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedScoresJob;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FullSetSyncJob extends InjectableWorker {
	public static LiveData<List<WorkInfo>> run(Context context, List<ManitobaFilter> allFilters, boolean withArtistAndScores) {
		WorkContinuation uniqueWork = WorkManager.getInstance(context)
			.beginUniqueWork(FullSetSyncJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(FullSetSyncJob.class).setConstraints(InjectableWorker.networkJob().build()).build());
		for (ManitobaFilter filter : allFilters) {
			// Adding one request per then call keeps the filter rebuilds strictly one after
			// another. They are not interactive, so no per-filter messages are posted.
			uniqueWork = uniqueWork.then(FetchFilterJob.build(filter, false));
		}
		if (withArtistAndScores) {
			uniqueWork = uniqueWork.then(Arrays.asList(
				OneTimeWorkRequest.from(FetchModifiedArtistsInfosJob.class),
				OneTimeWorkRequest.from(FetchModifiedScoresJob.class)
			));
		}
		uniqueWork.enqueue();
		return uniqueWork.getWorkInfosLiveData();
	}

	public FullSetSyncJob(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

	@Override
	public Single<Result> createWork() {
		if (!preferences.isAlreadyLoggedIn()) {
			return Single.just(Result.failure());
		}
		// Captured before the sync so that the stored update time does not skip changes made while
		// the sync ran.
		final Date startTime = new Date();
		// No error callback is attached here, so an error from the sync simply ends the Single
		// with that error.
		Completable syncSetsCompletable = syncClient.updateSetNodes()
			.doOnComplete(() -> onSyncComplete(startTime))
			.doOnEach(new RxProgressNotificationService(this, 6, "Dj-Junkies SetDB-Sync"))
			.ignoreElements();
		return syncSetsCompletable.toSingle(Result::success);
	}

	private void onSyncComplete(Date startTime) {
		preferences.setInitialDBSyncNeeded(false);
		preferences.setPrefLastSetUpdateTime(startTime);
	}
}
