package de.MellaNo.ManiDroid;

import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import de.MellaNo.ManiDroid.modules.AppComponent;
import de.MellaNo.ManiDroid.modules.DaggerAppComponent;
import de.MellaNo.ManiDroid.services.NotificationService;

/**
 * The application: owns the Dagger component and serves as the app-wide context that static
 * helpers reach through getInstance().
 */
public class AppController extends DaggerApplication {
    private static AppController instance;

    private AppComponent appComponent;
    private Intent newAppVersionIntent;

    /**
     * Null until onCreate has started.
     */
    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, which builds the component; DaoPool and the DAOs read it.
        instance = this;
        super.onCreate();

        NotificationService.createNotificationChannels(this);
        // No androidx.startup provider in the manifest, so WorkManager is set up here, before any
        // job is enqueued; a second initialize in the same process would throw.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
        // PreferencesLookup.getInstance() is null until the graph builds AppPreferences. Injecting
        // a receiver builds that singleton now, before any static caller reads it.
        androidInjector().inject(new CronjobAlarmReceiver());
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        appComponent = DaggerAppComponent.builder().application(this).build();
        return appComponent;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Remembers the install intent of a downloaded newer version until the process ends.
     */
    public void registerNewAppVersionIntent(Intent intent) {
        newAppVersionIntent = intent;
    }

    public Intent getNewAppVersionIntent() {
        return newAppVersionIntent;
    }

    public boolean isNewAppVersionAvailable() {
        return newAppVersionIntent != null;
    }
}
