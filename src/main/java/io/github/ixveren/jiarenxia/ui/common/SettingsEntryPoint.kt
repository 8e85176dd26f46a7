package io.github.ixveren.jiarenxia.ui.common

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository

/** 非注入处（如 [NotificationPermissionRequester]）取设置仓库用的 Hilt EntryPoint。 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SettingsEntryPoint {
    fun settingsRepository(): SettingsRepository
}

/** 从应用组件取设置仓库。 */
fun settings(context: Context): SettingsRepository =
    EntryPointAccessors.fromApplication(context.applicationContext, SettingsEntryPoint::class.java).settingsRepository()
