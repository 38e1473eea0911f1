/*
 * Registers the FilterEditorFragment injector with dagger-android. The @Binds @IntoMap @ClassKey
 * method puts the subcomponent factory into the class-keyed injector map. Fragment injection then
 * looks up FilterEditorFragment there and builds a FragmentScope subcomponent for it.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment;

@dagger.Module(subcomponents = ActivityBuilderModule_BindFilterEditorFragment.FilterEditorFragmentSubcomponent.class)
public abstract class ActivityBuilderModule_BindFilterEditorFragment {
  /**
   * The private constructor keeps this binding-only module from being instantiated.
   */
  private ActivityBuilderModule_BindFilterEditorFragment() {}

  @Binds
  @IntoMap
  @ClassKey(FilterEditorFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FilterEditorFragmentSubcomponent.Factory builder);

  @Subcomponent
  @FragmentScope
  public interface FilterEditorFragmentSubcomponent extends AndroidInjector<FilterEditorFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<FilterEditorFragment> {}
  }
}
