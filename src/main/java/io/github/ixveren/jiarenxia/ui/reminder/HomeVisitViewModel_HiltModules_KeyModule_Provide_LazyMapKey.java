/*
 * Holds the class-name string used as the lazy map key for KeyModule's HomeVisitViewModel flag.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

public final class HomeVisitViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.reminder.HomeVisitViewModel";

  static HomeVisitViewModel keepFieldType;
}
