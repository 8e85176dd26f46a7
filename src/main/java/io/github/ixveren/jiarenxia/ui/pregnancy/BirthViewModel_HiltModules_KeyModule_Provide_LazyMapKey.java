/*
 * Holds the class-name string that serves as the lazy map key for KeyModule's BirthViewModel flag.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy;

public final class BirthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.pregnancy.BirthViewModel";

  static BirthViewModel keepFieldType;
}
