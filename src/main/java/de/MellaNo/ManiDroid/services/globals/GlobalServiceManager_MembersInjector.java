/*
 * Sets the globalEventsReceiver field of a GlobalServiceManager. injectMembers asks the provider
 * for a receiver on every call and assigns it through the static setter, which writes the field
 * directly. Whether that is a new or a shared receiver depends on the provider passed to create.
 */
package de.MellaNo.ManiDroid.services.globals;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalServiceManager_MembersInjector implements MembersInjector<GlobalServiceManager> {
  private final Provider<GlobalEventsReceiver> globalEventsReceiverProvider;

  public GlobalServiceManager_MembersInjector(
      Provider<GlobalEventsReceiver> globalEventsReceiverProvider) {
    this.globalEventsReceiverProvider = globalEventsReceiverProvider;
  }

  public static MembersInjector<GlobalServiceManager> create(
      Provider<GlobalEventsReceiver> globalEventsReceiverProvider) {
    return new GlobalServiceManager_MembersInjector(globalEventsReceiverProvider);
  }

  @Override
  public void injectMembers(GlobalServiceManager instance) {
    injectGlobalEventsReceiver(instance, globalEventsReceiverProvider.get());
  }

  /**
   * Requires globalEventsReceiver in GlobalServiceManager to be non-private, since the assignment
   * is made from outside that class.
   */
  public static void injectGlobalEventsReceiver(GlobalServiceManager instance,
      GlobalEventsReceiver globalEventsReceiver) {
    instance.globalEventsReceiver = globalEventsReceiver;
  }
}
