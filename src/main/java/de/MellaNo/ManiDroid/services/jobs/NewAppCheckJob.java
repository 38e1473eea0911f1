/*
 * Looks for a newer app build and, when one is downloaded, tells the user it can be installed.
 * run() enqueues a single network-constrained check under the class name. createWork() tries the
 * stable channel first, then beta and alpha only when the earlier channels gave nothing and the
 * user's settings allow them. A found version leads to a notification, a registered install intent
 * and an EventBus event; an empty result still counts as success.
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.app.PendingIntent;
import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.events.AppDownloadEvent;
import de.MellaNo.ManiDroid.services.sync.AppVersionApi;
import de.MellaNo.ManiDroid.services.sync.AppVersionClient;
import de.MellaNo.ManiDroid.services.sync.AppVersionDto;
import de.MellaNo.ManiDroid.services.sync.NewAppVersionChecker;
import de.greenrobot.event.EventBus;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.io.File;

public class NewAppCheckJob extends InjectableWorker {
    public static Operation run(Context context) {
        OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(NewAppCheckJob.class)
                .setConstraints(networkJob().build())
                .build();

        return WorkManager.getInstance(context)
                .enqueueUniqueWork(NewAppCheckJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, job);
    }

    public NewAppCheckJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {
        return run();
    }

    private Single<Result> run() {
        // Downloads go into an apks folder under the app's private files directory.
        final File targetPath4Download = new File(getApplicationContext().getFilesDir(), "apks");
        final AppVersionApi api = AppVersionClient.create();

        // The same numeric value and version string are passed unchanged to every channel check.
        return NewAppVersionChecker.downloadNewVersion(targetPath4Download, api, "stable", 2104021371, "2.4.0")
                .switchIfEmpty(Maybe.defer(() -> {
                    // Beta is tried only when the beta-update preference is on.
                    if (preferences.getPrefAppBetaUpdate()) {
                        return NewAppVersionChecker.downloadNewVersion(targetPath4Download, api, "beta", 2104021371, "2.4.0");
                    } else return Maybe.empty();
                }))
                .switchIfEmpty(Maybe.defer(() -> {
                    // The alpha channel is checked only for the user name alpha_tester.
                    if ("alpha_tester".equals(preferences.getPrefManitobaUsername()))
                        return NewAppVersionChecker.downloadNewVersion(targetPath4Download, api, "alpha", 2104021371, "2.4.0");
                    else return Maybe.empty();
                }))
                .doOnSuccess(this::createInstallNotify)
                .<Result>map(appVersionDto -> Result.success())
                .defaultIfEmpty(Result.success())
                .toSingle();
    }

    private void createInstallNotify(AppVersionDto appVersionDto) {
        final NotificationService notifySrv = NotificationService.instance(NotificationService.NOTIFY_ID_NEW_APP_VERSION_AVAILABLE);
        // The German title puts the app name and the found version name into fixed text, e.g.
        // "Neue <app> Version <name> verfügbar."
        final String msgTitle = String.format("Neue %s Version %s verf\u00fcgbar.", AppController.getInstance().getString(R.string.app_name), appVersionDto.getVersionName());

        notifySrv.intent(
                PendingIntent.getActivity(AppController.getInstance(), 0, appVersionDto.getInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .title(msgTitle)
                .msg("Anklicken zum Installieren")
                .send();

        // Besides the notification, the install intent is stored on the application object and
        // posted as an event, so other parts of the app can offer installation.
        AppController.getInstance().registerNewAppVersionIntent(appVersionDto.getInstallIntent());
        EventBus.getDefault().post(
                new AppDownloadEvent(msgTitle, appVersionDto.getInstallIntent(), "Installieren"));
    }
}
