package de.MellaNo.ManiDroid;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

/**
 * Sets the two package-visible fields of CronjobAlarmReceiver directly, so they must stay
 * non-private.
 */
public final class CronjobAlarmReceiver_MembersInjector implements MembersInjector<CronjobAlarmReceiver> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public CronjobAlarmReceiver_MembersInjector(Provider<AppPreferences> preferencesProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.preferencesProvider = preferencesProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<CronjobAlarmReceiver> create(
      Provider<AppPreferences> preferencesProvider, Provider<DaoPool> daoPoolProvider) {
    return new CronjobAlarmReceiver_MembersInjector(preferencesProvider, daoPoolProvider);
  }

  @Override
  public void injectMembers(CronjobAlarmReceiver instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
  }

  public static void injectPreferences(CronjobAlarmReceiver instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectDaoPool(CronjobAlarmReceiver instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }
}
