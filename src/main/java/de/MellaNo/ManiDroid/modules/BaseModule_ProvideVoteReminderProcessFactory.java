package de.MellaNo.ManiDroid.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.player.VoteReminderProcessHandler;

import javax.inject.Provider;

/**
 * Dagger factory for the VoteReminderProcessHandler binding. Each get() fetches a fresh Context
 * and AppPreferences from the providers passed to the constructor and calls BaseModule's provider
 * through the static helper. Any reuse for the Singleton scope has to come from whatever wraps
 * this factory, because the factory stores no result.
 */
public final class BaseModule_ProvideVoteReminderProcessFactory implements Factory<VoteReminderProcessHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> preferencesProvider;

  public BaseModule_ProvideVoteReminderProcessFactory(Provider<Context> contextProvider,
      Provider<AppPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public VoteReminderProcessHandler get() {
    return provideVoteReminderProcess(contextProvider.get(), preferencesProvider.get());
  }

  public static BaseModule_ProvideVoteReminderProcessFactory create(
      Provider<Context> contextProvider, Provider<AppPreferences> preferencesProvider) {
    return new BaseModule_ProvideVoteReminderProcessFactory(contextProvider, preferencesProvider);
  }

  public static VoteReminderProcessHandler provideVoteReminderProcess(Context context,
      AppPreferences preferences) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null never enters the graph.
    return Preconditions.checkNotNullFromProvides(BaseModule.provideVoteReminderProcess(context, preferences));
  }
}
