/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean, with one shared instance held
 * in a nested holder class.
 */
package io.github.ixveren.jiarenxia.ui.person;

import dagger.internal.Factory;

public final class PersonEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result into a Boolean to satisfy the Factory interface.
    return provide();
  }

  public static PersonEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PersonEditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so all callers share one
   * instance.
   */
  private static final class InstanceHolder {
    static final PersonEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
