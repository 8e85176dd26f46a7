/*
 * Holds the string key, the view model's fully qualified class name, which stands in for the class
 * object in the map.
 */
package io.github.ixveren.jiarenxia.navigation;

public final class AppNavViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static io.github.ixveren.jiarenxia.navigation.AppNavViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.navigation.AppNavViewModel";
}
