/*
 * Fetches sets changed on the server since a given time and chains follow-up work after that
 * fetch. run enqueues a unique chain with this network-constrained fetch first. Next come an
 * artist-info fetch and one smart filter update per given filter, which WorkManager may run side
 * by side. Last is a smart filter update over a one-element id list. createWork syncs sets since
 * the stored time, reports progress through a notification and records the new last-update time
 * only after completion.
 */
package de.MellaNo.ManiDroid.services.jobs.filter;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.RxProgressNotificationService;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedArtistsInfosJob;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.greenrobot.event.EventBus;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FetchModifiedSetsJob extends InjectableWorker {
	/**
	 * Input key for the since time in milliseconds; SmartFilterUpdateJob reads its first mode from
	 * the same key.
	 */
	public static final String UPDATE_MODIFIED_SINCE = "updateModifiedSince";
	private static final String LOGTAG = FetchModifiedSetsJob.class.getName();

	public static Operation run(Context context, Date since, List<ManitobaFilter> allSetsFilter) {
		Data paramSince = new Data.Builder().putLong(UPDATE_MODIFIED_SINCE, since.getTime()).build();
		OneTimeWorkRequest fetchJob = new OneTimeWorkRequest.Builder(FetchModifiedSetsJob.class)
			.setInputData(paramSince)
			.setConstraints(InjectableWorker.networkJob().build())
			.build();
		List<OneTimeWorkRequest> jobs = new ArrayList<>();
		jobs.add(new OneTimeWorkRequest.Builder(FetchModifiedArtistsInfosJob.class).setInputData(paramSince).build());
		for (ManitobaFilter filter : allSetsFilter) {
			jobs.add(SmartFilterUpdateJob.build(since, filter));
		}
		// The trailing job gets only the id array {0}, so it takes SmartFilterUpdateJob's id-list
		// path with the list [0].
		Data paramNids = new Data.Builder().putIntArray(SmartFilterUpdateJob.PARAM_NIDS, new int[]{0}).build();
		OneTimeWorkRequest lastJob = new OneTimeWorkRequest.Builder(SmartFilterUpdateJob.class).setInputData(paramNids).build();

		// With KEEP, if a chain under this name is still pending or running, this call adds
		// nothing new. If the fetch fails, the work queued behind it fails too.
		return WorkManager.getInstance(context)
			.beginUniqueWork(FetchModifiedSetsJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, fetchJob)
			.then(jobs)
			.then(lastJob)
			.enqueue();
	}

	public FetchModifiedSetsJob(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

	@Override
	public Single<Result> createWork() {
		if (!preferences.isAlreadyLoggedIn()) {
			return Single.just(Result.failure());
		}
		// A missing key reads as 0, the epoch, so the sync then covers every set.
		Date since = new Date(getInputData().getLong(UPDATE_MODIFIED_SINCE, 0));
		Log.d(LOGTAG, "Start to fetch modified sets since " + since.toString());
		// The stamp is taken before the sync starts. A run that starts at time T and ends later
		// stores T, so the next run also catches sets changed while this one was fetching.
		final Date nextLastSetUpdate = new Date();

		Completable syncModifiedSets = syncClient.syncSets(since)
			.doOnEach(new RxProgressNotificationService(this, NotificationService.NOTIFY_ID_FETCH_MODIFIED_SETS, "Dj-Junkies Modified-SetDB-Sync"))
			.ignoreElements()
			.doOnComplete(() -> preferences.setPrefLastSetUpdateTime(nextLastSetUpdate))
			.doOnError(this::onError);
		return syncModifiedSets.toSingle(Result::success);
	}

	private void onError(Throwable throwable) {
		Log.e(LOGTAG, throwable.getMessage(), throwable);
		AnalyticsEventLogger.sendCrashReport(throwable);
		EventBus.getDefault().post(new UserMessageEvent("Es ist ein Fehler beim Set Update aufgetreten. Ein Fehlerbericht wurde verschickt."));
	}
}
