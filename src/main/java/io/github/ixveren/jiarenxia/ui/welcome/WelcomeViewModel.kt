/*
 * Supports backup restore on the welcome screen: a RestoreFlow bound to viewModelScope gets a
 * database check for existing people and reports text into message, which the screen shows and
 * then clears through onMessageShown.
 */
package io.github.ixveren.jiarenxia.ui.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.ui.restore.RestoreFlow
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 欢迎页的 VM：提供备份恢复的 RestoreFlow；
 * 库中是否已有人员由 personDao 判定。
 */
@HiltViewModel
class WelcomeViewModel @Inject constructor(
    backup: BackupManager,
    appEvents: AppEvents,
    private val db: AppDatabase,
) : ViewModel() {

    /** 一次性的结果/错误消息。 */
    val message = MutableStateFlow<String?>(null)

    /** 备份恢复会话：库中已有人员时 hasLocalData 返回 true，否则 false。 */
    val restore = RestoreFlow(
        scope = viewModelScope,
        backup = backup,
        appEvents = appEvents,
        hasLocalData = suspend { db.personDao().getAll().isNotEmpty() },
        onMessage = { message.value = it },
    )

    /** 消息已展示后清空。 */
    fun onMessageShown() {
        // Resetting to null lets a later identical message count as a new value, since a StateFlow
        // does not re-emit a value equal to its current one.
        message.value = null
    }
}
