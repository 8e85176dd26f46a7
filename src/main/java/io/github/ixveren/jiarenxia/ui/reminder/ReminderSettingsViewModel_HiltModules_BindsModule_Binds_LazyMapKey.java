/*
 * Holds the class-name string that serves as the lazy map key for BindsModule's
 * ReminderSettingsViewModel binding.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

public final class ReminderSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.reminder.ReminderSettingsViewModel";

  static ReminderSettingsViewModel keepFieldType;
}
