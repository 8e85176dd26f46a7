/*
 * Holds the key string for KeyModule's true entry, matching PersonEditViewModel's fully qualified
 * class name.
 */
package io.github.ixveren.jiarenxia.ui.person;

public final class PersonEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel";

  static PersonEditViewModel keepFieldType;
}
