/*
 * Generates a subcomponent so that SettingsFragment can be injected through the fragment injector
 * that BaseApplication returns from supportFragmentInjector.
 */
package cz.dalrodor.congresshome.lib.app.di;

import cz.dalrodor.congresshome.lib.app.ui.fragment.SettingsFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The fragments that dagger-android injects. */
@Module
public abstract class BuildersModule {

    @ContributesAndroidInjector
    abstract SettingsFragment settingsFragment();
}
