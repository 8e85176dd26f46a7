/*
 * Holds the key string for the bound PersonEditViewModel entry, matching its fully qualified class
 * name.
 */
package io.github.ixveren.jiarenxia.ui.person;

public final class PersonEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.person.PersonEditViewModel";

  static PersonEditViewModel keepFieldType;
}
