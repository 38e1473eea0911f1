package de.MellaNo.ManiDroid.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.AppController;

import javax.inject.Provider;

/**
 * Dagger factory for SharedPreferences. get() obtains the AppController from its provider and asks
 * BaseModule for that application's default preferences. The factory keeps no result of its own.
 */
public final class BaseModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<AppController> applicationProvider;

  public BaseModule_ProvidesSharedPreferencesFactory(Provider<AppController> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreferences(applicationProvider.get());
  }

  public static BaseModule_ProvidesSharedPreferencesFactory create(
      Provider<AppController> applicationProvider) {
    return new BaseModule_ProvidesSharedPreferencesFactory(applicationProvider);
  }

  public static SharedPreferences providesSharedPreferences(AppController application) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(BaseModule.providesSharedPreferences(application));
  }
}
