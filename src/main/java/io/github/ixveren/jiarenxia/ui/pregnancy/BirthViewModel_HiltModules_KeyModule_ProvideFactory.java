/*
 * Wraps KeyModule's true flag as a Dagger factory. create always returns one shared instance,
 * which is held in a nested class so that it is built only on first use. get boxes the value that
 * provide forwards from KeyModule.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy;

import dagger.internal.Factory;

public final class BirthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BirthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BirthViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BirthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BirthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
