/*
 * Holds the class-name string used as the lazy map key for BindsModule's ViewModel entry.
 */
package io.github.ixveren.jiarenxia.ui.checklist;

public final class ChecklistViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.checklist.ChecklistViewModel";

  static ChecklistViewModel keepFieldType;
}
