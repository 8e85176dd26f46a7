/*
 * Declares the single method a component calls to inject the members of a MainActivity.
 */
package io.github.ixveren.jiarenxia;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
