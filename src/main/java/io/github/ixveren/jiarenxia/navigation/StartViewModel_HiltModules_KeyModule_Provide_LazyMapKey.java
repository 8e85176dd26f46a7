/*
 * Carries the same class-name key as the binds entry, so both map entries share the StartViewModel
 * key.
 */
package io.github.ixveren.jiarenxia.navigation;

public final class StartViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static io.github.ixveren.jiarenxia.navigation.StartViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.navigation.StartViewModel";
}
