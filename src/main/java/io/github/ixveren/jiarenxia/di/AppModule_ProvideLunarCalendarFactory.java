package io.github.ixveren.jiarenxia.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class AppModule_ProvideLunarCalendarFactory implements Factory<LunarCalendar> {
  @Override
  public LunarCalendar get() {
    return provideLunarCalendar();
  }

  public static AppModule_ProvideLunarCalendarFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LunarCalendar provideLunarCalendar() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLunarCalendar());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideLunarCalendarFactory INSTANCE = new AppModule_ProvideLunarCalendarFactory();
  }
}
