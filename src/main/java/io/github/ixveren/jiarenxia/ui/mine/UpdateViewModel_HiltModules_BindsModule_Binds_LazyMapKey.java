/*
 * Holds the string key for UpdateViewModel's bound entry, which equals that class's fully
 * qualified name.
 */
package io.github.ixveren.jiarenxia.ui.mine;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
