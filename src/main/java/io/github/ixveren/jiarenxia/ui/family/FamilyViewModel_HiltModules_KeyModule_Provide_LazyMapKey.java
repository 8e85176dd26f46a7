/*
 * Records FamilyViewModel's fully qualified class name as text, the lazy map key for
 * KeyModule.provide.
 */
package io.github.ixveren.jiarenxia.ui.family;

public final class FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FamilyViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.family.FamilyViewModel";
}
