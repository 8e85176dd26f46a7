/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, and every caller of create() gets
 * one shared instance.
 */
package io.github.ixveren.jiarenxia.ui.mine;

import dagger.internal.Factory;

public final class MineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the true returned by the module method.
    return provide();
  }

  public static MineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MineViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating INSTANCE to the first create() call, and JVM class initialization
   * runs that once.
   */
  private static final class InstanceHolder {
    static final MineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
