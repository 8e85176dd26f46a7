/*
 * Hilt entry point on the singleton component, letting code outside constructor injection fetch
 * the app-wide AvatarStorage binding.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage

@dagger.hilt.EntryPoint
@InstallIn(SingletonComponent::class)
interface AvatarEntryPoint {
    fun avatarStorage(): AvatarStorage
}
