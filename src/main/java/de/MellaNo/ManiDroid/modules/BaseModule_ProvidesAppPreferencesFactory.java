package de.MellaNo.ManiDroid.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

/**
 * Dagger factory for the AppPreferences binding. get() pulls the SharedPreferences from its
 * provider and passes it to BaseModule.providesAppPreferences via the static helper. The factory
 * holds no built instance, so each get() creates a new PreferencesLookup.
 */
public final class BaseModule_ProvidesAppPreferencesFactory implements Factory<AppPreferences> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public BaseModule_ProvidesAppPreferencesFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AppPreferences get() {
    return providesAppPreferences(sharedPreferencesProvider.get());
  }

  public static BaseModule_ProvidesAppPreferencesFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new BaseModule_ProvidesAppPreferencesFactory(sharedPreferencesProvider);
  }

  public static AppPreferences providesAppPreferences(SharedPreferences sharedPreferences) {
    // A null result from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(BaseModule.providesAppPreferences(sharedPreferences));
  }
}
