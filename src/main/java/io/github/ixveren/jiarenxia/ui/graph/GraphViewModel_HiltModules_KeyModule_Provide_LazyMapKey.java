/*
 * Records GraphViewModel's fully qualified class name as text, the lazy map key for
 * KeyModule.provide.
 */
package io.github.ixveren.jiarenxia.ui.graph;

public final class GraphViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static GraphViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.graph.GraphViewModel";
}
