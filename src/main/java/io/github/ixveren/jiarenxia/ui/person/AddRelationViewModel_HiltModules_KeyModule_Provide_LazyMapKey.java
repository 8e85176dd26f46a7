/*
 * Holds the key string for KeyModule's true entry, matching AddRelationViewModel's fully qualified
 * class name.
 */
package io.github.ixveren.jiarenxia.ui.person;

public final class AddRelationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.person.AddRelationViewModel";

  static AddRelationViewModel keepFieldType;
}
