/*
 * Supplies the true flag that KeyModule registers for TapViewModel; get and provide both delegate
 * to KeyModule.provide.
 */
package io.github.ixveren.jiarenxia.ui.tap;

import dagger.internal.Factory;

public final class TapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TapViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only when create first runs, so the single shared instance is
   * built once.
   */
  private static final class InstanceHolder {
    static final TapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
