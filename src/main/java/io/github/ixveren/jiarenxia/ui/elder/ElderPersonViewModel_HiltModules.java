/*
 * Declares two Dagger modules keyed by ElderPersonViewModel's class. BindsModule adds the view
 * model to a map of ViewModel bindings, and KeyModule adds a true flag to a map of booleans under
 * the same key.
 */
package io.github.ixveren.jiarenxia.ui.elder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ElderPersonViewModel_HiltModules {
  private ElderPersonViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ElderPersonViewModel.class)
    public abstract ViewModel binds(ElderPersonViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ElderPersonViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
