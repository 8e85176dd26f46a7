/*
 * Registers ShareImportViewModel in Dagger's class-keyed multibinding maps, with both modules
 * using the same lazy class key.
 */
package io.github.ixveren.jiarenxia.ui.share;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShareImportViewModel_HiltModules {
  private ShareImportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected ShareImportViewModel to the ViewModel map under its class name key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ShareImportViewModel.class)
    public abstract ViewModel binds(ShareImportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShareImportViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
