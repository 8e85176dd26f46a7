/*
 * Supplies the Boolean true that KeyModule registers for AppNavViewModel. create returns one
 * shared instance, built lazily through the holder class, and get delegates to KeyModule.provide.
 */
package io.github.ixveren.jiarenxia.navigation;

import dagger.internal.Factory;

public final class AppNavViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppNavViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppNavViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AppNavViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppNavViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
