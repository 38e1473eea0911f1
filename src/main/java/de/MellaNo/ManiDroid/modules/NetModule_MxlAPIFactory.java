/*
 * Builds an MxlAPI for injection from two providers, a String URL and AppPreferences, and
 * delegates the construction to NetModule.mxlAPI. The get method resolves the URL first and the
 * preferences second, then passes both to the static mxlAPI helper, which throws if the module
 * returns null.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.zaltevio.mischungxl.rest.client.MxlAPI;

import javax.inject.Provider;

public final class NetModule_MxlAPIFactory implements Factory<MxlAPI> {
  private final Provider<String> apiURLProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public NetModule_MxlAPIFactory(Provider<String> apiURLProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.apiURLProvider = apiURLProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public MxlAPI get() {
    // No instance is kept, so each get call asks NetModule for a new value with freshly resolved
    // arguments.
    return mxlAPI(apiURLProvider.get(), preferencesProvider.get());
  }

  public static NetModule_MxlAPIFactory create(Provider<String> apiURLProvider,
      Provider<AppPreferences> preferencesProvider) {
    return new NetModule_MxlAPIFactory(apiURLProvider, preferencesProvider);
  }

  public static MxlAPI mxlAPI(String apiURL, AppPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(NetModule.mxlAPI(apiURL, preferences));
  }
}
