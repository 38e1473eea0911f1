/*
 * Fills the injected fields of a LoginActivity from three providers. injectMembers first hands the
 * activity its Android injector through the base class injector. It then sets appPreferences and
 * loginService through the static setters, which write the package-private fields directly. Each
 * provider's get() is called once per injectMembers call.
 */
package de.MellaNo.ManiDroid.presentation.activities.login;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import de.MellaNo.ManiDroid.services.LoginService;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
//region fields & constructor
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<LoginService> loginServiceProvider;

  public LoginActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<LoginService> loginServiceProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.loginServiceProvider = loginServiceProvider;
  }
//endregion
//region factory

  public static MembersInjector<LoginActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<LoginService> loginServiceProvider) {
    // Same as the constructor; the providers are not resolved until injectMembers runs.
    return new LoginActivity_MembersInjector(
        androidInjectorProvider, appPreferencesProvider, loginServiceProvider);
  }
//endregion
//region injectMembers

  @Override
  public void injectMembers(final LoginActivity instance) {
    // The base class field is set before the LoginActivity fields.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
  }
//endregion
//region (setter) injection methods

  public static void injectAppPreferences(
      final LoginActivity instance, final AppPreferences appPreferences) {
    // These setters can set one field without a full injectMembers pass; they rely on the fields
    // being package-private in the same package.
    instance.appPreferences = appPreferences;
  }

  public static void injectLoginService(
      final LoginActivity instance, final LoginService loginService) {
    instance.loginService = loginService;
  }
//endregion
}
