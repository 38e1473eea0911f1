/*
 * Dagger-style factory that builds a LoginService from three providers. get() asks each provider
 * for a value on every call and passes the values to newInstance, so each call yields a new
 * service. create and newInstance offer the same construction without holding an instance.
 */
package de.MellaNo.ManiDroid.services;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class LoginService_Factory implements Factory<LoginService> {
  private final Provider<AppNetworkUtils> networkUtilsProvider;

  private final Provider<AppPreferences> preferencesProvider;

  /**
   * Supplies the API base URL that the service constructor hands to the client builder.
   */
  private final Provider<String> apiURLProvider;

  public LoginService_Factory(
      Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<String> apiURLProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiURLProvider = apiURLProvider;
  }

  @Override
  public LoginService get() {
    return newInstance(networkUtilsProvider.get(), preferencesProvider.get(), apiURLProvider.get());
  }

  public static LoginService_Factory create(
      Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<String> apiURLProvider) {
    return new LoginService_Factory(networkUtilsProvider, preferencesProvider, apiURLProvider);
  }

  public static LoginService newInstance(AppNetworkUtils networkUtils, AppPreferences preferences, String apiURL) {
    return new LoginService(networkUtils, preferences, apiURL);
  }
}
