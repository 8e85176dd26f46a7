/*
 * Makes IcuLunarCalendar objects, which need no dependencies. create hands back one shared
 * factory, while get and newInstance build a new calendar on every call.
 */
package io.github.ixveren.jiarenxia.domain.lunar;

import dagger.internal.Factory;

public final class IcuLunarCalendar_Factory implements Factory<IcuLunarCalendar> {
  @Override
  public IcuLunarCalendar get() {
    return newInstance();
  }

  public static IcuLunarCalendar_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static IcuLunarCalendar newInstance() {
    return new IcuLunarCalendar();
  }

  private static final class InstanceHolder {
    static final IcuLunarCalendar_Factory INSTANCE = new IcuLunarCalendar_Factory();
  }
}
