/*
 * Fills the three protected fields of an InjectableWorker from providers. The constructor or
 * create() keeps the providers, and injectMembers() asks each provider for a value on every call
 * and assigns it. The static inject methods each set one field from a value the caller already
 * holds.
 */
package de.MellaNo.ManiDroid.services.jobs;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;

import javax.inject.Provider;

public final class InjectableWorker_MembersInjector implements MembersInjector<InjectableWorker> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<EBoxSyncClient> syncClientProvider;

  public InjectableWorker_MembersInjector(Provider<AppPreferences> preferencesProvider,
      Provider<DaoPool> daoPoolProvider, Provider<EBoxSyncClient> syncClientProvider) {
    this.preferencesProvider = preferencesProvider;
    this.daoPoolProvider = daoPoolProvider;
    this.syncClientProvider = syncClientProvider;
  }

  public static MembersInjector<InjectableWorker> create(
      Provider<AppPreferences> preferencesProvider, Provider<DaoPool> daoPoolProvider,
      Provider<EBoxSyncClient> syncClientProvider) {
    return new InjectableWorker_MembersInjector(preferencesProvider, daoPoolProvider, syncClientProvider);
  }

  /**
   * The order is preferences, DAO pool, sync client. get() is called for each injected worker, so
   * whether instances are shared depends on the providers.
   */
  @Override
  public void injectMembers(InjectableWorker instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
    injectSyncClient(instance, syncClientProvider.get());
  }

  public static void injectPreferences(InjectableWorker instance, AppPreferences preferences) {
    // Direct field access works because the fields are protected and this class is in the same
    // package.
    instance.preferences = preferences;
  }

  public static void injectDaoPool(InjectableWorker instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectSyncClient(InjectableWorker instance, EBoxSyncClient syncClient) {
    instance.syncClient = syncClient;
  }
}
