/*
 * Maps the GlobalEventsReceiver class to an injector factory backed by the subcomponent below, so
 * the receiver can be injected through the class-keyed AndroidInjector lookup.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver;

@dagger.Module(subcomponents = ServiceBuilderModule_BindGlobalEventsReceiver.GlobalEventsReceiverSubcomponent.class)
public abstract class ServiceBuilderModule_BindGlobalEventsReceiver {
  private ServiceBuilderModule_BindGlobalEventsReceiver() {}

  /**
   * The lookup uses the instance's exact runtime class, so an instance of a subclass would find no
   * entry under this key.
   */
  @Binds
  @IntoMap
  @ClassKey(GlobalEventsReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(GlobalEventsReceiverSubcomponent.Factory builder);

  /**
   * No extra modules are attached, so injection uses only the bindings of the enclosing graph.
   */
  @Subcomponent
  public interface GlobalEventsReceiverSubcomponent extends AndroidInjector<GlobalEventsReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<GlobalEventsReceiver> {}
  }
}
