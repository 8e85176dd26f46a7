/*
 * Dagger factory for KeyModule's flag: get and provide both return the module's constant true, and
 * create always returns one shared instance.
 */
package io.github.ixveren.jiarenxia.ui.checklist;

import dagger.internal.Factory;

public final class ChecklistViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChecklistViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChecklistViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create first touches it, relying on the
   * JVM's lazy class initialisation.
   */
  private static final class InstanceHolder {
    static final ChecklistViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChecklistViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
