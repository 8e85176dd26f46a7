/*
 * Answers two one-shot launch questions by suspending until each repository flow emits its first
 * value.
 */
package io.github.ixveren.jiarenxia.ui.launch

import androidx.lifecycle.ViewModel
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.first

class LaunchViewModel @Inject constructor(
  private val repository: FamilyRepository,
  private val settings: SettingsRepository,
) : ViewModel() {
  /**
   * True once a self record exists; first() reads only that first emission and ignores later
   * changes.
   */
  suspend fun hasSelf(): Boolean = repository.observeSelf().first() != null
  suspend fun introSeen(): Boolean = settings.introSeen.first()
}
