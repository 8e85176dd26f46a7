/*
 * Stores SearchViewModel's class name string for the lazy key of the binds entry.
 */
package io.github.ixveren.jiarenxia.ui.search;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.search.SearchViewModel";
}
