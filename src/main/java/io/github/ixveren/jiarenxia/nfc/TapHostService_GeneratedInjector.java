/*
 * Declares the one method that sets injected fields on a TapHostService that already exists.
 */
package io.github.ixveren.jiarenxia.nfc;

public interface TapHostService_GeneratedInjector {
  void injectTapHostService(TapHostService tapHostService);
}
