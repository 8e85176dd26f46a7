/*
 * Holds the whole state of the screen for adding a relation, as one immutable value. It gathers
 * the loaded candidates, the chosen relative and role, and save progress in one place. It also
 * keeps the pending confirmations for spouse, shared children and sibling lineage, plus the father
 * and mother picks and the title text. It uses only types from the core model, data and domain
 * packages, so the screen can be drawn from this value alone.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.SpouseAsk
import io.github.ixveren.jiarenxia.domain.MiddleCandidate
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage

/**
 * The defaults describe a screen still loading, with no person, role or parent picked and every
 * flag false. As a data class, each update builds a new instance with copy, and equality compares
 * every field.
 */
data class AddRelationUiState(
    val loading: Boolean = true,
    val thisName: String = "",
    // 可连接的已有亲友（以此人为中心的一度关系里没有的人）。
    val candidates: List<PersonOverview> = emptyList(),
    // 已选的旧亲友（距离式连接；为空即新增这个人）。
    val otherId: String? = null,
    val otherName: String = "",
    // 旧亲友在这个人与 ta 之间的可选关系。
    val roleOptions: List<RelationRole> = emptyList(),
    // 已选关系（可选）：旧亲友时在 roleOptions 内，新增不必选定（留空即仅加档案）。
    val role: RelationRole? = null,
    val saving: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
    // 在世配偶并存确认：存在且尚未发起时暂停提交，等用户决定"同属直属 / 此人为历史配偶"。
    val spouseAsk: SpouseAsk? = null,
    // 共有子女人数确认：创建时的下文选项（为空即不调整子女）。
    val commonChildrenAsk: CommonChildrenAsk? = null,
    // 新人为这个人的父亲否则母亲。
    val anchorAsParent: Gender? = null,
    // 本人姓名（父母接令可用稳定模板拼出"A和B的孩子"）；兄弟姐妹指代句以此人紧跟"和"。
    val selfName: String = "",
    // 兄弟姐妹-新建：任一方缺父/母时须给明确接令；双方一致（或不需选接令）为 null 直接提交。
    val lineage: SiblingLineage? = null,
    val sharedParents: SharedParents? = null,
    // 父母 +1（补全式）：既有人物作候选名单。
    val fatherCandidates: List<Person> = emptyList(),
    val motherCandidates: List<Person> = emptyList(),
    // +1 选的既有人物。
    val pickedFatherId: String? = null,
    val pickedMotherId: String? = null,
    // "不确定（留空）"：显式选择留空。
    val fatherUnsure: Boolean = false,
    val motherUnsure: Boolean = false,
    // 父/母 +1：在 +父/+母 标签上增选结构参与；两者可并选。
    val linkFather: Boolean = false,
    val linkMother: Boolean = false,
    // 合体（就这人补祖辈）：从此人的候选中选中的既有人物；null 即不并入。
    val middleCandidates: List<MiddleCandidate> = emptyList(),
    val middleId: String? = null,
    // 候选空态内的"都不是"：表态否认，转正常旁系追加。
    val middleNone: Boolean = false,
    // 标题栏纯文本（""=标题栏退化为"添加"）。
    val titleOnlyText: String = "",
    val titleTouched: Boolean = false,
)
