package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.domain.MiddleCandidate
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage

/**
 * 血缘块的（只读）交互状态。
 */
class LineageUiState(
    val lineage: SiblingLineage?,
    val sharedParents: SharedParents?,
    val anchorName: String,
    val fatherCandidates: List<Person>,
    val motherCandidates: List<Person>,
    val pickedFatherId: String?,
    val pickedMotherId: String?,
    val fatherUnsure: Boolean,
    val motherUnsure: Boolean,
    val linkFather: Boolean,
    val linkMother: Boolean,
    val middleCandidates: List<MiddleCandidate>,
    val middleId: String?,
    val middleNone: Boolean,
    val titleOnlyText: String,
    val subjectGender: Gender?,
    /** 标题文字有误时为真。 */
    val titleError: Boolean = false,
)
