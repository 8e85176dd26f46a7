/*
 * Registers TombSettingsViewModel in Dagger's class-keyed multibinding maps, with both modules
 * using the same lazy class key.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TombSettingsViewModel_HiltModules {
  private TombSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected view model to a map of ViewModel under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TombSettingsViewModel.class)
    public abstract ViewModel binds(TombSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Every view model key module in this document returns the constant true, so only the key
     * varies.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TombSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
