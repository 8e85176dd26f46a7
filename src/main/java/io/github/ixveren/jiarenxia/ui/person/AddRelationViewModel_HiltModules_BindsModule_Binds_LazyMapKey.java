/*
 * Holds the key string for the bound AddRelationViewModel entry, matching its fully qualified
 * class name.
 */
package io.github.ixveren.jiarenxia.ui.person;

public final class AddRelationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel";

  static AddRelationViewModel keepFieldType;
}
