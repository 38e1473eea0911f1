/*
 * App-wide Singleton bindings, plus NetModule's network bindings. SharedPreferences comes from the
 * application's default preferences. PreferencesLookup wraps it as AppPreferences. NetworkUtilImpl
 * and VoteReminderProcessHandler both take that AppPreferences and the Context from AppModule.
 * Within one component, each provider therefore runs at most once.
 */
package de.MellaNo.ManiDroid.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Provides;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.NetworkUtilImpl;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;

import javax.inject.Singleton;

@dagger.Module(includes = {NetModule.class})
public class BaseModule {
    @Singleton
    @Provides
    static DaoPool providesDaoPool() {
        return new DaoPool();
    }

    @Singleton
    @Provides
    static SharedPreferences providesSharedPreferences(AppController application) {
        // Needs the AppController that the component builder binds.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Singleton
    @Provides
    static AppPreferences providesAppPreferences(SharedPreferences sharedPreferences) {
        // AppPreferences is exposed as the interface while the object is a PreferencesLookup, so
        // consumers depend only on the interface.
        return new PreferencesLookup(sharedPreferences);
    }

    @Singleton
    @Provides
    static AppNetworkUtils providesNetworkUtil(Context context, AppPreferences preferences) {
        return new NetworkUtilImpl(context, preferences);
    }

    @Singleton
    @Provides
    static VoteReminderProcessHandler provideVoteReminderProcess(Context context, AppPreferences preferences) {
        return new VoteReminderProcessHandler(context, preferences);
    }
}
