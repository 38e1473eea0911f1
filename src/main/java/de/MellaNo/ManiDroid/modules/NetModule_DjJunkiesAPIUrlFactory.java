package de.MellaNo.ManiDroid.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the API URL string. get() takes the current base URL from the provider given
 * at construction and applies NetModule.djJunkiesAPIUrl to it, appending "/js-api/". It computes a
 * fresh string on every call.
 */
public final class NetModule_DjJunkiesAPIUrlFactory implements Factory<String> {
  private final Provider<String> baseUrlProvider;

  public NetModule_DjJunkiesAPIUrlFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public String get() {
    return djJunkiesAPIUrl(baseUrlProvider.get());
  }

  public static NetModule_DjJunkiesAPIUrlFactory create(Provider<String> baseUrlProvider) {
    return new NetModule_DjJunkiesAPIUrlFactory(baseUrlProvider);
  }

  public static String djJunkiesAPIUrl(String baseUrl) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetModule.djJunkiesAPIUrl(baseUrl));
  }
}
