/*
 * Registers the LoginActivity injector with dagger-android. The subcomponent factory is bound into
 * the class-keyed injector map under LoginActivity. Each activity instance gets its own
 * ActivityScope subcomponent, which alone carries the LoginActivityModule bindings.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivityModule;

@dagger.Module(subcomponents = ActivityBuilderModule_BindLoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityBuilderModule_BindLoginActivity {
  /**
   * The private constructor keeps this binding-only module from being instantiated.
   */
  private ActivityBuilderModule_BindLoginActivity() {}

  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Factory builder);

  @Subcomponent(
      modules = {
          LoginActivityModule.class
      }
  )
  @ActivityScope
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LoginActivity> {}
  }
}
