/*
 * Holds the class-name string that serves as the lazy map key for BindsModule's BirthViewModel
 * binding.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy;

public final class BirthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel";

  static BirthViewModel keepFieldType;
}
