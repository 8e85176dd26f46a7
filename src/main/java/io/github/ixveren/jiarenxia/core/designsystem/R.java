package io.github.ixveren.jiarenxia.core.designsystem;

public final class R {

  private R() {
  }
}
