/*
 * Registers AppNavViewModel in Hilt's view-model maps under a lazy class key. BindsModule adds the
 * instance as a ViewModel entry, and KeyModule adds true under the same key.
 */
package io.github.ixveren.jiarenxia.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppNavViewModel_HiltModules {
  /**
   * The private constructor blocks instantiation; the class only groups the two nested modules.
   */
  private AppNavViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppNavViewModel.class)
    public abstract ViewModel binds(AppNavViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppNavViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
