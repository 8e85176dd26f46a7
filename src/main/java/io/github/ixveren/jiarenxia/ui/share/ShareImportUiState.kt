/*
 * Holds the whole state of the share-package join/merge screen as one immutable value: the restore
 * plans, the people offered for picking, the adoption and co-parent choices, the merge plan with
 * its manual picks, and the busy, error and completion flags. Every property has a default, so a
 * bare constructor call gives the starting state: the PASSWORD stage with no plan, no selection
 * and no error. As a data class, it is changed by copy(), which returns a new instance.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.domain.ShareImport
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/** 加入/合并家谱页：分享包导入的中间会话状态。 */
data class ShareImportUiState(
    val stage: Stage = Stage.PASSWORD,
    val plan: RestorePlan? = null,
    val importPlan: RestorePlan? = null,
    val candidates: List<PersonPickItem> = emptyList(),
    val selectedId: String? = null,
    val hasExisting: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
    val doneName: String = "",
    val adoptSiblingId: String? = null,
    val adoptParentIds: List<String> = emptyList(),
    val adoptSiblingName: String = "",
    val coParentId: String? = null,
    val coParentName: String = "",
    val coParentRole: String = "",
    val showNewSelf: Boolean = false,
    val preview: ShareImport.PerspectivePreview? = null,
    val previewName: String = "",
    val confirmReplace: Boolean = false,
    val canMerge: Boolean = false,
    val mergeNewCount: Int = 0,
    val mergedNames: List<String> = emptyList(),
    val showMergeConfirm: Boolean = false,
    val busy: Boolean = false,
    val localSelfId: String? = null,
    val showBridge: Boolean = false,
    val mergeLocalItems: List<PersonPickItem> = emptyList(),
    val mergeLocalGenders: Map<String, Gender> = emptyMap(),
    val mergePlan: FamilyMerge.Plan? = null,
    val newPersonTitles: Map<String, String> = emptyMap(),
    val manualPicks: Map<String, String> = emptyMap(),
    val hasConfirmed: Boolean = false,
    val mergeNewAliases: Int = 0,
) {
    /**
     * The three screen stages. The stage property starts at PASSWORD.
     */
    enum class Stage { PASSWORD, CONFIRM, MERGE }
}
