/*
 * Registers GlobalServiceManager in the class-keyed map of AndroidInjector factories, backed by a
 * subcomponent of its own.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.services.globals.GlobalServiceManager;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManagerModule;

@dagger.Module(subcomponents = ServiceBuilderModule_BindGlobalServiceManager.GlobalServiceManagerSubcomponent.class)
public abstract class ServiceBuilderModule_BindGlobalServiceManager {
  private ServiceBuilderModule_BindGlobalServiceManager() {}

  @Binds
  @IntoMap
  @ClassKey(GlobalServiceManager.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(GlobalServiceManagerSubcomponent.Factory builder);

  /**
   * GlobalServiceManagerModule belongs to this subcomponent, so its bindings are visible only
   * while the manager is being injected.
   */
  @Subcomponent(
      modules = GlobalServiceManagerModule.class
  )
  public interface GlobalServiceManagerSubcomponent extends AndroidInjector<GlobalServiceManager> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<GlobalServiceManager> {}
  }
}
