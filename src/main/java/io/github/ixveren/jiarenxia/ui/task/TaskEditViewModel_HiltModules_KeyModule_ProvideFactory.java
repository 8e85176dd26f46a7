/*
 * Supplies the true flag that KeyModule registers for TaskEditViewModel; get and provide both
 * delegate to KeyModule.provide.
 */
package io.github.ixveren.jiarenxia.ui.task;

import dagger.internal.Factory;

public final class TaskEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TaskEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TaskEditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialisation of this holder runs once, the first time create reads INSTANCE, so every
   * caller gets the same factory.
   */
  private static final class InstanceHolder {
    static final TaskEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TaskEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
