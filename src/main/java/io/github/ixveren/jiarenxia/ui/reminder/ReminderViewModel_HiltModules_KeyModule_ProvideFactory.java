/*
 * Wraps KeyModule's true flag for ReminderViewModel as a Dagger factory. create always returns one
 * shared instance, which a nested holder class builds on first access. get and provide both yield
 * KeyModule's value.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import dagger.internal.Factory;

public final class ReminderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReminderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReminderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReminderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReminderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
