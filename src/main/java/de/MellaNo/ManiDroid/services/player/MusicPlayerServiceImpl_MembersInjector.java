/*
 * Fills the dependency fields of a MusicPlayerServiceImpl from seven Dagger providers. The
 * constructor or the static create factory stores the providers. injectMembers then calls get() on
 * each one and hands the result to the matching static inject method, which writes it straight
 * into the service's field. The static methods can also be called on their own to set a single
 * field.
 */
package de.MellaNo.ManiDroid.services.player;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;

import javax.inject.Provider;

/**
 * Holds providers rather than instances, so each injectMembers call asks every provider again.
 * Whether that yields a fresh or a shared object depends on the binding's scope in the component.
 */
public final class MusicPlayerServiceImpl_MembersInjector implements MembersInjector<MusicPlayerServiceImpl> {
  private final Provider<SharedPreferences> defaultSharedPreferencesProvider;

  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<AppNetworkUtils> networkUtilsProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<EBoxSyncClient> syncClientProvider;

  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider;

  public MusicPlayerServiceImpl_MembersInjector(
      Provider<SharedPreferences> defaultSharedPreferencesProvider,
      Provider<DaoPool> daoPoolProvider,
      Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<EBoxSyncClient> syncClientProvider,
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    this.defaultSharedPreferencesProvider = defaultSharedPreferencesProvider;
    this.daoPoolProvider = daoPoolProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.preferencesProvider = preferencesProvider;
    this.syncClientProvider = syncClientProvider;
    this.androidInjectorProvider = androidInjectorProvider;
    this.voteReminderProcessHandlerProvider = voteReminderProcessHandlerProvider;
  }

  /**
   * Returns the injector through the MembersInjector interface, passing every argument to the
   * constructor in the same order.
   */
  public static MembersInjector<MusicPlayerServiceImpl> create(
      Provider<SharedPreferences> defaultSharedPreferencesProvider,
      Provider<DaoPool> daoPoolProvider,
      Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<AppPreferences> preferencesProvider,
      Provider<EBoxSyncClient> syncClientProvider,
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    return new MusicPlayerServiceImpl_MembersInjector(defaultSharedPreferencesProvider, daoPoolProvider, networkUtilsProvider, preferencesProvider, syncClientProvider, androidInjectorProvider, voteReminderProcessHandlerProvider);
  }

  @Override
  public void injectMembers(MusicPlayerServiceImpl instance) {
    // Fields are set in this fixed order, with one get() per provider. A provider that throws
    // stops the remaining steps, so later fields keep their previous values. Nothing here checks
    // for null, so a null from a provider is stored as it is.
    injectDefaultSharedPreferences(instance, defaultSharedPreferencesProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
    injectNetworkUtils(instance, networkUtilsProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSyncClient(instance, syncClientProvider.get());
    injectAndroidInjector(instance, androidInjectorProvider.get());
    injectVoteReminderProcessHandler(instance, voteReminderProcessHandlerProvider.get());
  }

  /**
   * Each inject method assigns the field directly and does no other work, so the target field in
   * MusicPlayerServiceImpl must be visible within this package.
   */
  public static void injectDefaultSharedPreferences(MusicPlayerServiceImpl instance,
      SharedPreferences defaultSharedPreferences) {
    instance.defaultSharedPreferences = defaultSharedPreferences;
  }

  public static void injectDaoPool(MusicPlayerServiceImpl instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectNetworkUtils(MusicPlayerServiceImpl instance,
      AppNetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  public static void injectPreferences(MusicPlayerServiceImpl instance,
      AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectSyncClient(MusicPlayerServiceImpl instance,
      EBoxSyncClient syncClient) {
    instance.syncClient = syncClient;
  }

  public static void injectAndroidInjector(MusicPlayerServiceImpl instance,
      DispatchingAndroidInjector<Object> androidInjector) {
    instance.androidInjector = androidInjector;
  }

  public static void injectVoteReminderProcessHandler(MusicPlayerServiceImpl instance,
                                                      VoteReminderProcessHandler voteReminderProcessHandler) {
    // The VoteReminderProcessHandler constructor binds to MusicPlayerServiceImpl, so this field
    // holds an object that is itself a bound client of the same service.
    instance.voteReminderProcessHandler = voteReminderProcessHandler;
  }
}
