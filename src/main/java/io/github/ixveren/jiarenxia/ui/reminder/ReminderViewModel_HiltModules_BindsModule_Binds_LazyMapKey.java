/*
 * Holds the class-name string used as the lazy map key for BindsModule's ReminderViewModel
 * binding.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

public final class ReminderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.reminder.ReminderViewModel";

  static ReminderViewModel keepFieldType;
}
