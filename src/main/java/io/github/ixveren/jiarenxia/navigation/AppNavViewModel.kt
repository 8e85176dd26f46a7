/*
 * Gives navigation its existence checks: a live flag for whether the self record exists, plus
 * suspend lookups for a person, a task and the self record. The suspend lookups take only the
 * first emitted or returned value, so each one answers once and does not track later changes.
 */
package io.github.ixveren.jiarenxia.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.AppEvents
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AppNavViewModel @Inject constructor(
    private val repository: FamilyRepository,
    private val taskRepository: FamilyTaskRepository,
    val events: AppEvents,
) : ViewModel() {

    /** 是否已存在本人记录；Eagerly 收集，初值为 true。 */
    val hasSelfFlow: StateFlow<Boolean> =
        repository.observeSelf()
            .map { it != null }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    suspend fun personExists(id: String): Boolean =
        repository.observePersonDetail(id).first() != null

    suspend fun taskExists(id: String): Boolean =
        taskRepository.getTask(id) != null

    /**
     * Reads the repository instead of hasSelfFlow, so the answer never comes from that flow's
     * placeholder true before its first real emission.
     */
    suspend fun hasSelf(): Boolean = repository.observeSelf().first() != null
}
