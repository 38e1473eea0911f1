/*
 * Supplies a String for injection by reading AppPreferences from its provider and handing it to
 * NetModule.djJunkiesBaseUrl. The static djJunkiesBaseUrl helper makes the same call and throws if
 * the module returns null, so a null never reaches consumers.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class NetModule_DjJunkiesBaseUrlFactory implements Factory<String> {
  private final Provider<AppPreferences> preferencesProvider;

  public NetModule_DjJunkiesBaseUrlFactory(Provider<AppPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public String get() {
    // Nothing is cached here, so every get call resolves the preferences provider again and
    // recomputes the value.
    return djJunkiesBaseUrl(preferencesProvider.get());
  }

  public static NetModule_DjJunkiesBaseUrlFactory create(
      Provider<AppPreferences> preferencesProvider) {
    return new NetModule_DjJunkiesBaseUrlFactory(preferencesProvider);
  }

  public static String djJunkiesBaseUrl(AppPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(NetModule.djJunkiesBaseUrl(preferences));
  }
}
