/*
 * Fills the four injected fields of DownloaderServiceImpl from Dagger providers. The constructor,
 * also reached through create, keeps one provider per dependency. injectMembers asks each provider
 * for an instance and assigns it through the matching static inject method: data access,
 * preferences, network utils, then sync client. The static methods write the package-private
 * fields directly, which needs the service's package, and each can also be called on its own.
 */
package de.MellaNo.ManiDroid.services.downloader;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;

import javax.inject.Provider;

public final class DownloaderServiceImpl_MembersInjector implements MembersInjector<DownloaderServiceImpl> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<AppNetworkUtils> networkUtilsProvider;

  private final Provider<EBoxSyncClient> syncClientProvider;

  public DownloaderServiceImpl_MembersInjector(Provider<DaoPool> daoPoolProvider,
      Provider<AppPreferences> preferencesProvider, Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<EBoxSyncClient> syncClientProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.preferencesProvider = preferencesProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.syncClientProvider = syncClientProvider;
  }

  public static MembersInjector<DownloaderServiceImpl> create(Provider<DaoPool> daoPoolProvider,
      Provider<AppPreferences> preferencesProvider, Provider<AppNetworkUtils> networkUtilsProvider,
      Provider<EBoxSyncClient> syncClientProvider) {
    return new DownloaderServiceImpl_MembersInjector(
        daoPoolProvider, preferencesProvider, networkUtilsProvider, syncClientProvider);
  }

  /**
   * DaggerService runs this injection in its own onCreate, which is why the service's onCreate
   * calls super.onCreate before using daoPool, preferences, networkUtils or syncClient.
   */
  @Override
  public void injectMembers(DownloaderServiceImpl instance) {
    injectDaoPool(instance, daoPoolProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectNetworkUtils(instance, networkUtilsProvider.get());
    injectSyncClient(instance, syncClientProvider.get());
  }

  public static void injectDaoPool(DownloaderServiceImpl instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectPreferences(DownloaderServiceImpl instance,
      AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectNetworkUtils(DownloaderServiceImpl instance,
      AppNetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  public static void injectSyncClient(DownloaderServiceImpl instance,
      EBoxSyncClient syncClient) {
    instance.syncClient = syncClient;
  }
}
