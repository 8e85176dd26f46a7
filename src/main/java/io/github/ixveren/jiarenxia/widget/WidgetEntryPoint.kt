/*
 * Lets code that Hilt does not inject, such as the widget and its refresher, pull singleton-scoped
 * objects out of the application component. of() resolves the entry point from the application
 * context. Each accessor then returns whatever Hilt binds for that type: repositories, the
 * overview use case, the lunar calendar, the database or the settings.
 */
package io.github.ixveren.jiarenxia.widget

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import io.github.ixveren.jiarenxia.data.ContactRepository
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar

/** 小部件（不经注入）取依赖用的 Hilt EntryPoint：时间线读的仓库、数据库与设置。 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    fun familyRepository(): FamilyRepository
    fun taskRepository(): FamilyTaskRepository
    fun contactRepository(): ContactRepository
    fun observeOverview(): ObserveFamilyOverview
    fun lunarCalendar(): LunarCalendar
    fun database(): AppDatabase
    fun settings(): SettingsRepository

    companion object {
        /**
         * Going through applicationContext means any Context reaches the same SingletonComponent,
         * including a receiver's or a widget's.
         */
        fun of(context: Context): WidgetEntryPoint =
            EntryPointAccessors.fromApplication(context.applicationContext, WidgetEntryPoint::class.java)
    }
}
