/*
 * Registers MedEditViewModel in two Hilt maps under one LazyClassKey, which keeps the key as a
 * class-name string. BindsModule maps the key to the view model instance, and KeyModule maps it to
 * a flag.
 */
package io.github.ixveren.jiarenxia.ui.med;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MedEditViewModel_HiltModules {
  private MedEditViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MedEditViewModel.class)
    public abstract ViewModel binds(MedEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MedEditViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, so entries in this map differ only by their key.
      return true;
    }
  }
}
