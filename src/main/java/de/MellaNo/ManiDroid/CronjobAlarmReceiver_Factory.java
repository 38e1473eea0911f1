package de.MellaNo.ManiDroid;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

/**
 * Builds receivers through the no-arg constructor, then sets both fields the same way
 * CronjobAlarmReceiver_MembersInjector does.
 */
public final class CronjobAlarmReceiver_Factory implements Factory<CronjobAlarmReceiver> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public CronjobAlarmReceiver_Factory(Provider<AppPreferences> preferencesProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.preferencesProvider = preferencesProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  @Override
  public CronjobAlarmReceiver get() {
    CronjobAlarmReceiver instance = newInstance();
    CronjobAlarmReceiver_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    CronjobAlarmReceiver_MembersInjector.injectDaoPool(instance, daoPoolProvider.get());
    return instance;
  }

  public static CronjobAlarmReceiver_Factory create(Provider<AppPreferences> preferencesProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new CronjobAlarmReceiver_Factory(preferencesProvider, daoPoolProvider);
  }

  /**
   * Returns a receiver with both fields null, for the caller to inject.
   */
  public static CronjobAlarmReceiver newInstance() {
    return new CronjobAlarmReceiver();
  }
}
