/*
 * Registers HomeVisitViewModel with Hilt's view-model maps. BindsModule maps its class key to the
 * injected instance as a ViewModel, and KeyModule maps the same lazy class key to true.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeVisitViewModel_HiltModules {
  private HomeVisitViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HomeVisitViewModel.class)
    public abstract ViewModel binds(HomeVisitViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HomeVisitViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
