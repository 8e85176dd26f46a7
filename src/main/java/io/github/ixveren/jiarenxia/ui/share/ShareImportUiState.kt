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
    val adoptSibling: String? = null,
    val adoptParentIds: List<String> = emptyList(),
    val adoptSiblingName: String = "",
    val coParentId: String? = null,
    val coParentName: String = "",
    val coParentWord: String = "",
    val newSelfOpen: Boolean = false,
    val preview: ShareImport.PerspectivePreview? = null,
    val previewName: String = "",
    val replaceAsk: Boolean = false,
    val mergeEligible: Boolean = false,
    val mergePreviewNew: Int = 0,
    val mergePreviewMerged: List<String> = emptyList(),
    val mergeAsk: Boolean = false,
    val busy: Boolean = false,
    val localSelfId: String? = null,
    val anchorPickOpen: Boolean = false,
    val mergeLocalItems: List<PersonPickItem> = emptyList(),
    val mergeLocalGenders: Map<String, Gender> = emptyMap(),
    val mergePlan: FamilyMerge.Plan? = null,
    val mergeNewTitles: Map<String, String> = emptyMap(),
    val mergeManualNames: Map<String, String> = emptyMap(),
    val mergeCanReplace: Boolean = false,
    val mergeNewAliases: Int = 0,
) {
    /**
     * Steps of the import session. A freshly built state starts at PASSWORD because that is the
     * default of stage, while plan, importPlan and mergePlan start null, so code reading them in a
     * later stage must handle null.
     */
    enum class Stage { PASSWORD, CONFIRM, MERGE }
}
