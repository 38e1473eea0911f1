/*
 * Dagger Factory for the NavigationController; it needs no providers, so one factory instance is
 * shared and each get() delegates to the module, which returns NavigationController.instance().
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManiDroidAppActivityModule_ProvideNavigationControllerFactory implements Factory<NavigationController> {
  @Override
  public NavigationController get() {
    return provideNavigationController();
  }

  public static ManiDroidAppActivityModule_ProvideNavigationControllerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NavigationController provideNavigationController() {
    return Preconditions.checkNotNullFromProvides(ManiDroidAppActivityModule.provideNavigationController());
  }

  /**
   * The holder class is only loaded on the first create() call, so the shared factory is built
   * lazily and once, with class initialization guarding against races.
   */
  private static final class InstanceHolder {
    private static final ManiDroidAppActivityModule_ProvideNavigationControllerFactory INSTANCE = new ManiDroidAppActivityModule_ProvideNavigationControllerFactory();
  }
}
