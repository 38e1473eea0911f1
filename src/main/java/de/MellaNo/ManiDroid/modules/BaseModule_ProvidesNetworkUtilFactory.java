package de.MellaNo.ManiDroid.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

/**
 * Dagger factory for AppNetworkUtils. get() fetches the Context and AppPreferences from the
 * providers passed in at construction and hands them to BaseModule.providesNetworkUtil through the
 * static helper. Because nothing is stored, every get() yields a new NetworkUtilImpl.
 */
public final class BaseModule_ProvidesNetworkUtilFactory implements Factory<AppNetworkUtils> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public BaseModule_ProvidesNetworkUtilFactory(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AppNetworkUtils get() {
    return providesNetworkUtil(contextProvider.get(), preferencesProvider.get());
  }

  public static BaseModule_ProvidesNetworkUtilFactory create(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new BaseModule_ProvidesNetworkUtilFactory(contextProvider, preferencesProvider);
  }

  public static AppNetworkUtils providesNetworkUtil(Context context, AppPreferences preferences) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(BaseModule.providesNetworkUtil(context, preferences));
  }
}
