/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean, shared as one instance kept in
 * InstanceHolder.
 */
package io.github.ixveren.jiarenxia.ui.launch;

import dagger.internal.Factory;

public final class LaunchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LaunchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialized on first access, and JVM class initialization creates the
    // single instance once, even under concurrent first calls.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LaunchViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LaunchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LaunchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
