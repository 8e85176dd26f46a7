/*
 * Declares two Dagger modules that register TaskEditViewModel in class-keyed maps. BindsModule
 * exposes it as a ViewModel, and KeyModule stores a true flag under the same class key, which is
 * resolved lazily by class name.
 */
package io.github.ixveren.jiarenxia.ui.task;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TaskEditViewModel_HiltModules {
  private TaskEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TaskEditViewModel.class)
    public abstract ViewModel binds(TaskEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TaskEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
