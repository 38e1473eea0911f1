/*
 * Registers the ManiDroidAppActivity injector with dagger-android. Its subcomponent factory goes
 * into the class-keyed injector map under ManiDroidAppActivity. Each injected activity instance
 * gets an ActivityScope subcomponent that installs ManiDroidAppActivityModule, so those bindings
 * are visible only to that activity's graph.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule;

@dagger.Module(subcomponents = ActivityBuilderModule_BindManiDroidAppActivity.ManiDroidAppActivitySubcomponent.class)
public abstract class ActivityBuilderModule_BindManiDroidAppActivity {
  /**
   * The private constructor keeps this binding-only module from being instantiated.
   */
  private ActivityBuilderModule_BindManiDroidAppActivity() {}

  @Binds
  @IntoMap
  @ClassKey(ManiDroidAppActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ManiDroidAppActivitySubcomponent.Factory builder);

  @Subcomponent(
      modules = {
          ManiDroidAppActivityModule.class
      }
  )
  @ActivityScope
  public interface ManiDroidAppActivitySubcomponent extends AndroidInjector<ManiDroidAppActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ManiDroidAppActivity> {}
  }
}
