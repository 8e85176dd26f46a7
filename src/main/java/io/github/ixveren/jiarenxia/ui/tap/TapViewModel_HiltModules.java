/*
 * Declares two Dagger modules that register TapViewModel in class-keyed maps. BindsModule maps it
 * as a ViewModel, and KeyModule puts a true flag under the same lazily named class key.
 */
package io.github.ixveren.jiarenxia.ui.tap;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TapViewModel_HiltModules {
  private TapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TapViewModel.class)
    public abstract ViewModel binds(TapViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TapViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
