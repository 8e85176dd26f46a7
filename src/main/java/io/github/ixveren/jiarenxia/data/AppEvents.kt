/*
 * Holds process-wide signals kept only in memory: a stream that reports when data has been
 * cleared, plus two pending slots that callers set and read.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 进程内一次性事件总线。
 *
 * 非粘性 SharedFlow：缓冲 1 个事件。
 */
@Singleton
class AppEvents @Inject constructor() {
    /**
     * With replay 0, an emit while nobody is collecting is dropped. The one extra buffer slot lets
     * emit return without waiting for a slow collector.
     */
    private val _dataCleared = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val dataCleared: SharedFlow<Unit> = _dataCleared

    suspend fun emitDataCleared() {
        _dataCleared.emit(Unit)
    }

    /** 待处理的恢复方案。非持久化——仅本进程生命周期。 */
    var pendingSharePlan: RestorePlan? = null

    /** 待处理的联系提示。非持久化——仅本进程生命周期。 */
    var pendingContactPrompt: ContactPrompt? = null
}
