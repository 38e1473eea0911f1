/*
 * Updates smart filter associations in one of two modes, chosen from the input data. One build
 * variant stores a since time and a filter id, for an update of that filter. The other stores a
 * list of ids as an int array, for an update by ids, and run enqueues this id-list variant.
 * createWork checks the login first. It takes the first mode when both since and filter id are
 * present and otherwise falls back to the id list.
 */
package de.MellaNo.ManiDroid.services.jobs.filter;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class SmartFilterUpdateJob extends InjectableWorker {
	/**
	 * Read back in createWork; FetchModifiedSetsJob also writes this key directly for its trailing
	 * request.
	 */
	public static final String PARAM_NIDS = "nids";
	public static final String PARAM_FILTER_ID = "filterId";

	public static Operation run(Context context, List<Integer> nids) {
		return WorkManager.getInstance(context).enqueue(build(nids));
	}

	public static OneTimeWorkRequest build(List<Integer> nids) {
		// Data cannot hold a List, so the ids become an int array here and are turned back into a
		// list in createWork.
		int[] nidsArray = Utilities.convertToIntArray(nids);
		Data nidsParam = new Data.Builder().putIntArray(PARAM_NIDS, nidsArray).build();
		return new OneTimeWorkRequest.Builder(SmartFilterUpdateJob.class)
			.setInputData(nidsParam)
			.setConstraints(InjectableWorker.networkJob().build())
			.build();
	}

	public static OneTimeWorkRequest build(Date since, ManitobaFilter filter) {
		Data param = new Data.Builder()
			.putLong(FetchModifiedSetsJob.UPDATE_MODIFIED_SINCE, since.getTime())
			.putInt(PARAM_FILTER_ID, filter.getFilterId())
			.build();
		return new OneTimeWorkRequest.Builder(SmartFilterUpdateJob.class)
			.setInputData(param)
			.setConstraints(InjectableWorker.networkJob().build())
			.build();
	}

	public SmartFilterUpdateJob(Context appContext, WorkerParameters workerParams) {
		super(appContext, workerParams);
	}

	@Override
	public Single<ListenableWorker.Result> createWork() {
		if (!preferences.isAlreadyLoggedIn()) {
			return Single.just(ListenableWorker.Result.failure());
		}
		// Missing keys read as -1, so only a request carrying both values takes the first mode. A
		// request from build(nids) carries neither and goes to the id list.
		long since = getInputData().getLong(FetchModifiedSetsJob.UPDATE_MODIFIED_SINCE, -1);
		int filterId = getInputData().getInt(PARAM_FILTER_ID, -1);
		if (since >= 0 && filterId >= 0) {
			ManitobaFilter filter;
			try {
				filter = daoPool.getDaoFilter().queryForId(filterId);
			} catch (SQLException e) {
				Data error = new Data.Builder().putString("message", e.getMessage()).build();
				return Single.just(Result.failure(error));
			}
			// Progress items are discarded, so only completion or error decides the result. An
			// error ends the Single with that error.
			Completable smartFilterUpdateJob = syncClient.smartUpdateFilterAssociation(new Date(since), filter)
				.ignoreElements();
			return smartFilterUpdateJob.toSingle(Result::success);
		}
		int[] nidArray = getInputData().getIntArray(PARAM_NIDS);
		// A missing or empty id array fails the work instead of running an update that has no ids
		// to match.
		if (nidArray == null || nidArray.length == 0) {
			return Single.just(ListenableWorker.Result.failure());
		}
		List<Integer> nidsList = Utilities.convertIntArrayToList(nidArray);
		Completable smartFilterUpdateJob = syncClient.smartUpdateFilterAssociation(nidsList);
		return smartFilterUpdateJob.toSingle(Result::success);
	}
}
