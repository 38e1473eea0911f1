/*
 * Produces an EBoxSyncClient for injection by pulling a DaoPool, AppPreferences and MxlAPI from
 * their providers and passing them to NetModule.syncClient. The static syncClient method lets a
 * caller that already holds all three dependencies skip the providers. It also throws when the
 * module returns null, so a missing client fails at injection time rather than later at first use.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;
import de.zaltevio.mischungxl.rest.client.MxlAPI;

import javax.inject.Provider;

public final class NetModule_SyncClientFactory implements Factory<EBoxSyncClient> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<MxlAPI> mxlAPIProvider;

  public NetModule_SyncClientFactory(Provider<DaoPool> daoPoolProvider,
      Provider<AppPreferences> preferencesProvider, Provider<MxlAPI> mxlAPIProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.preferencesProvider = preferencesProvider;
    this.mxlAPIProvider = mxlAPIProvider;
  }

  @Override
  public EBoxSyncClient get() {
    // The providers are resolved in argument order: DAO pool, then preferences, then API client.
    // An exception from any of them stops the call before NetModule is reached.
    return syncClient(daoPoolProvider.get(), preferencesProvider.get(), mxlAPIProvider.get());
  }

  public static NetModule_SyncClientFactory create(Provider<DaoPool> daoPoolProvider,
      Provider<AppPreferences> preferencesProvider, Provider<MxlAPI> mxlAPIProvider) {
    return new NetModule_SyncClientFactory(daoPoolProvider, preferencesProvider, mxlAPIProvider);
  }

  public static EBoxSyncClient syncClient(DaoPool daoPool, AppPreferences preferences,
      MxlAPI mxlAPI) {
    return Preconditions.checkNotNullFromProvides(NetModule.syncClient(daoPool, preferences, mxlAPI));
  }
}
