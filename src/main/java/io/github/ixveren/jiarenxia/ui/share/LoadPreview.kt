/*
 * Builds a perspective preview for one imported person and publishes it, with that person's name,
 * into the import UI state, or posts an error instead.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import kotlinx.coroutines.flow.update

internal suspend fun loadPreview(plan: RestorePlan, model: ShareImportViewModel, id: String) {
    try {
        val name = plan.persons.firstOrNull { it.id == id }?.name.orEmpty()
        val pv = showPreviewPerspective(plan, id, model)
        model._ui.update { it.copy(preview = pv, perspectiveName = name) }
    } catch (e: Exception) {
        model._ui.update { it.copy(error = "无法生成预览，请重试") }
    } finally {
        // Runs on success and failure alike, so the loading flag is always cleared.
        model._ui.update { it.copy(selfLoading = false) }
    }
}
