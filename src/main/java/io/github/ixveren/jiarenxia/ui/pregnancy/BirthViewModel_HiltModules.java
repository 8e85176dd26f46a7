/*
 * Registers BirthViewModel with Hilt's view-model maps. BindsModule puts the injected instance
 * into a map of ViewModel, and KeyModule puts a true flag into a second map. Both entries are
 * keyed by the same lazy class key.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BirthViewModel_HiltModules {
  private BirthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BirthViewModel.class)
    public abstract ViewModel binds(BirthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BirthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
