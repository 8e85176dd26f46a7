/*
 * Registers MineViewModel in two Hilt maps keyed by LazyClassKey, which holds the class-name
 * string. BindsModule maps the key to the view model instance, and KeyModule maps it to a flag.
 */
package io.github.ixveren.jiarenxia.ui.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MineViewModel_HiltModules {
  private MineViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MineViewModel.class)
    public abstract ViewModel binds(MineViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MineViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, so entries in this map differ only by their key.
      return true;
    }
  }
}
