/*
 * Declares two Dagger modules keyed by AddFamilyViewModel's class. BindsModule adds the view model
 * to a map of ViewModel bindings, and KeyModule adds a true flag to a map of booleans under the
 * same key.
 */
package io.github.ixveren.jiarenxia.ui.addfamily;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddFamilyViewModel_HiltModules {
  private AddFamilyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddFamilyViewModel.class)
    public abstract ViewModel binds(AddFamilyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddFamilyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
