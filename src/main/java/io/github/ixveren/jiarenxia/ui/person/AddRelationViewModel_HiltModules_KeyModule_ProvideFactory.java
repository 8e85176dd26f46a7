/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean, with one shared instance held
 * in a nested holder class.
 */
package io.github.ixveren.jiarenxia.ui.person;

import dagger.internal.Factory;

public final class AddRelationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result into a Boolean to satisfy the Factory interface.
    return provide();
  }

  public static AddRelationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddRelationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so every caller gets the
   * same instance.
   */
  private static final class InstanceHolder {
    static final AddRelationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddRelationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
