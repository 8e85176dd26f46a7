/*
 * Registers ReminderSettingsViewModel with Hilt's view-model maps. BindsModule maps the class key
 * to the injected instance typed as ViewModel, and KeyModule maps the same lazy class key to a
 * true flag.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReminderSettingsViewModel_HiltModules {
  private ReminderSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReminderSettingsViewModel.class)
    public abstract ViewModel binds(ReminderSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReminderSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
