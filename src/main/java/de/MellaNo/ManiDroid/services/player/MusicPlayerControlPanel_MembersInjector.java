/*
 * Dagger members injector for the control panel: on each injection it asks each provider for an
 * instance and writes it into the panel's package-private daoPool and preferences fields. The
 * static inject methods set single fields directly, and create only wraps the two providers.
 */
package de.MellaNo.ManiDroid.services.player;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;

import javax.inject.Provider;

public final class MusicPlayerControlPanel_MembersInjector
    implements MembersInjector<MusicPlayerControlPanel> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public MusicPlayerControlPanel_MembersInjector(Provider<DaoPool> daoPoolProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<MusicPlayerControlPanel> create(
      Provider<DaoPool> daoPoolProvider, Provider<AppPreferences> preferencesProvider) {
    return new MusicPlayerControlPanel_MembersInjector(daoPoolProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(MusicPlayerControlPanel instance) {
    // Providers are asked on every injection, so whether instances are shared is decided by the
    // providers.
    injectDaoPool(instance, daoPoolProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  public static void injectDaoPool(MusicPlayerControlPanel instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }

  public static void injectPreferences(MusicPlayerControlPanel instance,
      AppPreferences preferences) {
    instance.preferences = preferences;
  }
}
