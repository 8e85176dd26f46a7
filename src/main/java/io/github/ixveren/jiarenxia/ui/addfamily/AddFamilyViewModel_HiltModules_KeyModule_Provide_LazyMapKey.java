/*
 * Holds the class-name string used as the lazy map key for KeyModule's boolean entry.
 */
package io.github.ixveren.jiarenxia.ui.addfamily;

public final class AddFamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.addfamily.AddFamilyViewModel";

  static AddFamilyViewModel keepFieldType;
}
