/*
 * Picks the start destination once per ViewModel instance. Demo data is seeded if empty, then the
 * first emission of the self flow decides between MAIN and LAUNCH. startRoute stays null until
 * that decision is published.
 */
package io.github.ixveren.jiarenxia.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.demo.DemoSeed
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 起始路由决策：已有自己节点进 [Routes.MAIN]，否则进 [Routes.LAUNCH]。
 */
@HiltViewModel
class StartViewModel @Inject constructor(
    repository: FamilyRepository,
    demoSeed: DemoSeed,
) : ViewModel() {
    private val _startRoute = MutableStateFlow<String?>(null)
    val startRoute: StateFlow<String?> = _startRoute
    init {
        viewModelScope.launch {
            // Seeding is awaited before the check, so the self lookup sees whatever the seed
            // wrote.
            demoSeed.seedIfEmpty()
            _startRoute.value = if (repository.observeSelf().first() != null) Routes.MAIN else Routes.LAUNCH
        }
    }
}
