package de.MellaNo.ManiDroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import dagger.android.DaggerBroadcastReceiver;

import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.FetchModifiedScoresJob;
import de.MellaNo.ManiDroid.services.jobs.NewAppCheckJob;
import de.MellaNo.ManiDroid.services.jobs.filter.FetchModifiedSetsJob;

import javax.inject.Inject;

/**
 * Starts the periodic background work: the app update check and the set and score syncs since
 * their last successful run.
 */
public class CronjobAlarmReceiver extends DaggerBroadcastReceiver {
    private static final String TAG = CronjobAlarmReceiver.class.getName();
    private static final long CRON_INTERVAL = 4 * AlarmManager.INTERVAL_HOUR;

    @Inject
    AppPreferences preferences;

    @Inject
    DaoPool daoPool;

    @Inject
    public CronjobAlarmReceiver() {
    }

    /**
     * Installs the inexact repeating alarm once. An alarm that is already pending is kept, so
     * calling this on every login does not push the next run further out. Alarms do not survive
     * a reboot; the next successful login installs them again.
     */
    public void installCronjobs(Context context) {
        Intent intent = new Intent(context, CronjobAlarmReceiver.class);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        Log.d(TAG, "installCronjobs()");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, CRON_INTERVAL,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injects preferences and daoPool.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive(" + intent + ")");

        NewAppCheckJob.run(context);
        // The sync jobs fail without a login, and a failed first job fails the whole set chain.
        if (preferences.isAlreadyLoggedIn()) {
            FetchModifiedSetsJob.run(context, preferences.getPrefLastSetUpdateTime(), ManitobaDataProvider.getAllFilters(daoPool));
            FetchModifiedScoresJob.run(context, preferences.getPrefLastScoreUpdateTime());
        }
    }
}
