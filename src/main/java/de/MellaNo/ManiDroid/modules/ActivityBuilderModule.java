/*
 * Declares which activities and fragment can receive injection through dagger-android. Each
 * abstract method makes Dagger create a subcomponent for that type, scoped to one activity or
 * fragment instance, and register its injector factory under the type's class. Where modules are
 * listed, those bindings exist only inside that subcomponent.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.android.ContributesAndroidInjector;

import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivityModule;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivityModule;
import de.MellaNo.ManiDroid.presentation.activities.settings.SettingsActivity;
import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment;

@dagger.Module
public abstract class ActivityBuilderModule {
    @ActivityScope
    @ContributesAndroidInjector(modules = LoginActivityModule.class)
    abstract LoginActivity bindLoginActivity();

    @ActivityScope
    @ContributesAndroidInjector(modules = ManiDroidAppActivityModule.class)
    abstract ManiDroidAppActivity bindManiDroidAppActivity();

    @ActivityScope
    @ContributesAndroidInjector
    abstract SettingsActivity bindSettingsActivity();

    @FragmentScope
    @ContributesAndroidInjector
    abstract FilterEditorFragment bindFilterEditorFragment();

}
