/*
 * Registers an injector factory for CronjobAlarmReceiver in the class-keyed map of AndroidInjector
 * factories. Looking up the receiver's class in that map returns the subcomponent factory that
 * injects its fields.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.CronjobAlarmReceiver;

@dagger.Module(subcomponents = ServiceBuilderModule_BindCronjobAlarmReceiver.CronjobAlarmReceiverSubcomponent.class)
public abstract class ServiceBuilderModule_BindCronjobAlarmReceiver {
  /**
   * The private constructor keeps this binding holder from being instantiated.
   */
  private ServiceBuilderModule_BindCronjobAlarmReceiver() {}

  @Binds
  @IntoMap
  @ClassKey(CronjobAlarmReceiver.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CronjobAlarmReceiverSubcomponent.Factory builder);

  /**
   * No modules are attached, so the receiver sees only the bindings of the parent graph.
   */
  @Subcomponent
  public interface CronjobAlarmReceiverSubcomponent extends AndroidInjector<CronjobAlarmReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CronjobAlarmReceiver> {}
  }
}
