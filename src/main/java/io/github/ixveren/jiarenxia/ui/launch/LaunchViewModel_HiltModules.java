/*
 * Registers LaunchViewModel in two Dagger map multibindings under one lazy class key: BindsModule
 * adds the view model itself, and KeyModule adds a marker flag.
 */
package io.github.ixveren.jiarenxia.ui.launch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LaunchViewModel_HiltModules {
  private LaunchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LaunchViewModel.class)
    public abstract ViewModel binds(LaunchViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LaunchViewModel.class)
    public static boolean provide() {
      // The value is constant, so entries in this map differ only by key.
      return true;
    }
  }
}
