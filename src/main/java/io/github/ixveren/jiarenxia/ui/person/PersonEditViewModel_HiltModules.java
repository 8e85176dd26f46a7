/*
 * Registers PersonEditViewModel in two Dagger maps keyed lazily by its class. BindsModule maps the
 * key to the view model itself as a ViewModel. KeyModule maps the same key to the constant true,
 * which marks only that an entry exists.
 */
package io.github.ixveren.jiarenxia.ui.person;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PersonEditViewModel_HiltModules {
  private PersonEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PersonEditViewModel.class)
    public abstract ViewModel binds(PersonEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PersonEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
