package io.github.ixveren.jiarenxia;

public interface JiaRenXiaApp_GeneratedInjector {
  /**
   * Sets the injected fields on the application; Hilt_JiaRenXiaApp calls it in onCreate.
   */
  void injectJiaRenXiaApp(JiaRenXiaApp jiaRenXiaApp);
}
