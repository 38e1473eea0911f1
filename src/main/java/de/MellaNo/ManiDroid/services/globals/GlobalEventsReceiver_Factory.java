/*
 * Dagger factory that builds a GlobalEventsReceiver and fills its two injected fields. get creates
 * the instance with newInstance, then asks each provider for a value and hands it to the static
 * inject methods of GlobalEventsReceiver_MembersInjector. Every call to get therefore yields a new
 * receiver with fresh provider lookups. create is the static entry point that stores the
 * providers.
 */
package de.MellaNo.ManiDroid.services.globals;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;

import javax.inject.Provider;

public final class GlobalEventsReceiver_Factory implements Factory<GlobalEventsReceiver> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider;

  public GlobalEventsReceiver_Factory(
      Provider<AppPreferences> preferencesProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.voteReminderProcessHandlerProvider = voteReminderProcessHandlerProvider;
  }

  @Override
  public GlobalEventsReceiver get() {
    // The constructor sets nothing, so the fields stay null until the two inject calls below.
    GlobalEventsReceiver instance = newInstance();
    GlobalEventsReceiver_MembersInjector.injectPreferences(instance, preferencesProvider.get());
    GlobalEventsReceiver_MembersInjector.injectVoteReminderProcessHandler(instance, voteReminderProcessHandlerProvider.get());
    return instance;
  }

  public static GlobalEventsReceiver_Factory create(
      Provider<AppPreferences> preferencesProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    return new GlobalEventsReceiver_Factory(preferencesProvider, voteReminderProcessHandlerProvider);
  }

  public static GlobalEventsReceiver newInstance() {
    return new GlobalEventsReceiver();
  }
}
