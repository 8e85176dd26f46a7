/*
 * Computes the preview for one person on the Default dispatcher, after adding adopted parents for
 * the view model's adoption ids to the plan.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.domain.ShareImport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showPreviewPerspective(plan: RestorePlan, id: String, model: ShareImportViewModel): ShareImport.PerspectivePreview =
    withContext(Dispatchers.Default) {
        val forPreview = ShareImport.withAdoptedParents(plan, id, model.adoptIds)
        ShareImport.perspectivePreview(forPreview, id, model.engine, model.lunar)
    }
