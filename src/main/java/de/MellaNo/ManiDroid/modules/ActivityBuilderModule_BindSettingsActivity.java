/*
 * Registers the SettingsActivity injector with dagger-android. Its subcomponent factory is put
 * into the class-keyed injector map. The ActivityScope subcomponent installs no extra modules, so
 * it sees only bindings inherited from the parent component.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.presentation.activities.settings.SettingsActivity;

@dagger.Module(subcomponents = ActivityBuilderModule_BindSettingsActivity.SettingsActivitySubcomponent.class)
public abstract class ActivityBuilderModule_BindSettingsActivity {
  /**
   * The private constructor keeps this binding-only module from being instantiated.
   */
  private ActivityBuilderModule_BindSettingsActivity() {}

  @Binds
  @IntoMap
  @ClassKey(SettingsActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SettingsActivitySubcomponent.Factory builder);

  @Subcomponent
  @ActivityScope
  public interface SettingsActivitySubcomponent extends AndroidInjector<SettingsActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SettingsActivity> {}
  }
}
