/*
 * Fills the two @Inject fields of an existing GlobalEventsReceiver. injectMembers pulls one value
 * from each provider and passes it to the static setters, which assign the package-private fields
 * directly. GlobalEventsReceiver_Factory.get also calls the same static setters after it
 * constructs a receiver, so both paths assign the fields the same way.
 */
package de.MellaNo.ManiDroid.services.globals;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;

import javax.inject.Provider;

public final class GlobalEventsReceiver_MembersInjector implements MembersInjector<GlobalEventsReceiver> {
  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider;

  public GlobalEventsReceiver_MembersInjector(
      Provider<AppPreferences> preferencesProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.voteReminderProcessHandlerProvider = voteReminderProcessHandlerProvider;
  }

  public static MembersInjector<GlobalEventsReceiver> create(
      Provider<AppPreferences> preferencesProvider,
      Provider<VoteReminderProcessHandler> voteReminderProcessHandlerProvider) {
    return new GlobalEventsReceiver_MembersInjector(preferencesProvider, voteReminderProcessHandlerProvider);
  }

  @Override
  public void injectMembers(GlobalEventsReceiver instance) {
    // Each provider is queried once per call, so a provider that creates objects produces fresh
    // ones for every receiver injected.
    injectPreferences(instance, preferencesProvider.get());
    injectVoteReminderProcessHandler(instance, voteReminderProcessHandlerProvider.get());
  }

  /**
   * Direct field access works because the receiver's fields have package access and both classes
   * share the globals package.
   */
  public static void injectPreferences(GlobalEventsReceiver instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectVoteReminderProcessHandler(GlobalEventsReceiver instance,
      VoteReminderProcessHandler voteReminderProcessHandler) {
    instance.voteReminderProcessHandler = voteReminderProcessHandler;
  }
}
