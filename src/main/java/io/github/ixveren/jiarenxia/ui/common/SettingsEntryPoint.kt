package io.github.ixveren.jiarenxia.ui.common

import android.content.Context
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository

/**
 * Lets code outside Hilt injection, such as [NotificationPermissionRequester], obtain the
 * SettingsRepository from the application-level component.
 */
@dagger.hilt.EntryPoint
@InstallIn(SingletonComponent::class)
interface SettingsEntryPoint {
    fun settingsRepository(): SettingsRepository
}

/** 从应用级组件取设置仓库。 */
internal fun settings(context: Context): SettingsRepository =
    EntryPointAccessors.fromApplication(context.applicationContext, SettingsEntryPoint::class.java).settingsRepository()
