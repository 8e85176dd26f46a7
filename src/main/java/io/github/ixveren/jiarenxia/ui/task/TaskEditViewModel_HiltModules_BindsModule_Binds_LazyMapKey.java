package io.github.ixveren.jiarenxia.ui.task;

public final class TaskEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Holding the key as a class name string lets it be matched without loading the class early.
   */
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.task.TaskEditViewModel";

  // Keeps a typed reference to the map key class.
  static TaskEditViewModel keepFieldType;
}
