/*
 * Holds the key string for the bound PersonDetailViewModel entry, matching its fully qualified
 * class name.
 */
package io.github.ixveren.jiarenxia.ui.person;

public final class PersonDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.person.PersonDetailViewModel";

  static PersonDetailViewModel keepFieldType;
}
