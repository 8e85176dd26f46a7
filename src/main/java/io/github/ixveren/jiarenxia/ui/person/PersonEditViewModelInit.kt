/*
 * Dispatches on the edit mode to set up the initial state: self is marked in place, while edit and
 * new hand off to loaders.
 */
package io.github.ixveren.jiarenxia.ui.person

import kotlinx.coroutines.flow.update

/**
 * 依模式装载初始状态：编辑回填既有资料，自我建档标记本人，新增成员走 initNew。
 */
internal suspend fun PersonEditViewModel.initForMode(mode: PersonEditMode) {
    when (mode) {
        // 自我建档：标记为本人并记下模式。
        PersonEditMode.SELF -> _ui.update { it.copy(isSelf = true, mode = mode) }
        PersonEditMode.EDIT -> loadExisting()
        PersonEditMode.NEW -> initNew()
    }
}
