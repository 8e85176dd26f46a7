/*
 * Registers MedDoctorViewModel in two Hilt maps under the same LazyClassKey, which stores the key
 * as a class-name string instead of a loaded Class. BindsModule maps the key to the view model
 * instance, and KeyModule maps it to a flag.
 */
package io.github.ixveren.jiarenxia.ui.med;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MedDoctorViewModel_HiltModules {
  private MedDoctorViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MedDoctorViewModel.class)
    public abstract ViewModel binds(MedDoctorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MedDoctorViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, so entries in this map differ only by their key.
      return true;
    }
  }
}
