/*
 * Records through SettingsRepository that the intro has been viewed.
 */
package io.github.ixveren.jiarenxia.ui.welcome

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

/** 引导页的 VM：把“看过引导”标记落盘。 */
@HiltViewModel
class IntroViewModel @Inject constructor(
    private val settings: SettingsRepository,
) : ViewModel() {
    fun markSeen() {
        // Returns at once; the write runs in viewModelScope and is cancelled if the ViewModel is
        // cleared before it finishes.
        viewModelScope.launch { settings.setIntroSeen(true) }
    }
}
