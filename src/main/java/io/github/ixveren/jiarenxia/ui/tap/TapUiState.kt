/*
 * Holds one immutable snapshot of everything the tap screen shows: the current stage, the chosen
 * role and gender, pairing with the peer, the counts and candidates of an update preview, timing
 * for the shared show, and the inputs, plan and results of the relatives flow. The nested enums
 * name the stage, the session mode and the kind of pending confirmation card, and FamilyLabel
 * carries one family stamp. Because it is a data class, a new state is made with copy, which keeps
 * every field not named, and equality compares all fields.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge
import io.github.ixveren.jiarenxia.ui.graph.GraphBranch

/**
 * Every field has a default, so TapUiState() is the starting state: stage CHECKING, male, reader,
 * not paired, no session mode, no pending card, empty lists, sets and maps, zero counts, and null
 * for each optional message. scopeWarn and relPickWarn are nullable sets, so null and an empty set
 * are separate values for them. scopeBranches starts as a one-element list holding
 * GraphBranch.ALL, which matches the default scopeBranch, so the chosen branch is in the list from
 * the start.
 */
data class TapUiState(
    val stage: Stage = Stage.CHECKING,
    /** 我的性别（默认男）。 */
    val isMale: Boolean = true,
    /** 本机是否担任读取方（默认 true）。 */
    val isReader: Boolean = true,
    /** 角色已选定。 */
    val roleChosen: Boolean = false,
    /** 角色已判定就绪。 */
    val roleReady: Boolean = false,
    val paired: Boolean = false,
    val selfName: String = "",
    val peerName: String = "",
    /** 对端的家庭档案人数。 */
    val peerFamilyCount: Int = 0,
    /** 本机家庭档案人数。 */
    val selfFamilyCount: Int = 0,
    /** 对端的配偶名字（可空）。 */
    val peerSpouseName: String? = null,
    /** 我方的配偶名字（可空）。 */
    val selfSpouseName: String? = null,
    val notice: String? = null,
    val error: String? = null,
    /** 连接过程中的提示语（断开、对方取消 / 拒绝）。 */
    val statusLabel: String? = null,
    /** 对方已按下确认（线上状态 5）。 */
    val peerConfirmed: Boolean = false,
    /** 演练模式。 */
    val rehearsal: Boolean = false,
    /** 本次会话是否为演练。 */
    val sessionRehearsal: Boolean = false,
    /** 本轮是否请求更新。 */
    val wantUpdate: Boolean = false,
    /** 会话模式。 */
    val sessionMode: SessionMode = SessionMode.NONE,
    /** 待确认的类型。 */
    val confirm: Confirm = Confirm.NONE,
    /** 确认卡上显示的名字。 */
    val confirmName: String = "",
    val mismatchDifferentIds: Boolean = false,
    /** 更新预览摘要：新面孔数 / 补关系数 / 补手机号数 / 补生日数 / 已同步数 / 冲突条目枚举。 */
    val updateNew: Int = 0,
    val updateNewRels: Int = 0,
    val updateNewPhones: Int = 0,
    val updateNewDates: Int = 0,
    val updateMatched: Int = 0,
    val updateConflicts: List<String> = emptyList(),
    val candidates: List<SpouseMerge.MatchCandidate> = emptyList(),
    val candidatesSelected: Set<String> = emptySet(),
    /** 时钟校准偏移（毫秒）。 */
    val clockOffsetMs: Long = 0L,
    val showStartAt: Long? = null,
    /** 展示时本机是否取左半屏（默认 true）。 */
    val leftHalf: Boolean = true,
    /** 本次新增的家族印章列表。 */
    val newFamily: List<FamilyLabel> = emptyList(),
    /** newFamily 之外未展示的家族数。 */
    val moreFamilyCount: Int = 0,
    /** 本轮贺词。 */
    val weddingWords: Pair<String, String> = WeddingWords.DEFAULT,
    /** 纪念文案。 */
    val memorialLine: String? = null,
    /** 是否为周年纪念。 */
    val memorialAnniversary: Boolean = false,
    val memorialHint: String? = null,
    /** 对端正在确认。 */
    val peerConfirming: Boolean = false,
    /** 碰一碰的类型标记。 */
    val tapKind: Byte = 0,
    /** 选人屏候选。 */
    val scopeItems: List<PersonPickItem> = emptyList(),
    val scopeSelected: Set<String> = emptySet(),
    val scopeBranches: List<GraphBranch> = listOf(GraphBranch.ALL),
    val scopeBranch: GraphBranch = GraphBranch.ALL,
    /** 选人屏警示集合。 */
    val scopeWarn: Set<String>? = null,
    /** 亲属判定页：对端自陈身份。 */
    val relPeerSelfName: String = "",
    val relPeerSelfId: String = "",
    val relPeerSelfGender: io.github.ixveren.jiarenxia.core.model.Gender = io.github.ixveren.jiarenxia.core.model.Gender.MALE,
    /** 亲属判定页：对端的候选人。 */
    val relPeerItems: List<PersonPickItem> = emptyList(),
    /** 亲属判定页：本次勾选的集合。 */
    val relPickSelected: Set<String> = emptySet(),
    /** 亲属判定页：警示集合（与 scopeWarn 同型）。 */
    val relPickWarn: Set<String>? = null,
    /** 本机的候选人列表。 */
    val relLocalItems: List<PersonPickItem> = emptyList(),
    val relLocalGenders: Map<String, io.github.ixveren.jiarenxia.core.model.Gender> = emptyMap(),
    val relLocalSelfId: String = "",
    /** 亲属流程的错误信息。 */
    val relError: String? = null,
    /** 预览页：本机算出的 FamilyMerge.Plan。 */
    val relPlan: io.github.ixveren.jiarenxia.domain.merge.FamilyMerge.Plan? = null,
    /** 预览页：新建人的标题。 */
    val relNewTitles: Map<String, String> = emptyMap(),
    /** 预览页：新建人手动确认的姓名。 */
    val relManualNames: Map<String, String> = emptyMap(),
    /** 预览页：新写入的别名数。 */
    val relNewAliases: Int = 0,
    /** 亲属流程处理中。 */
    val relBusy: Boolean = false,
    /** 完成页摘要。 */
    val relDoneText: String = ""
) {
    /** 会话模式。 */
    enum class SessionMode { NONE, FIRST_MERGE, MEMORIAL, UPDATE, REHEARSAL, RELATIVES }

    /** 待确认卡的种类。 */
    enum class Confirm { NONE, SPOUSE_CANDIDATE, PAIR_MISMATCH, FAMILY_CANDIDATES }

    /** 家族印章：标题 + 显示名。 */
    data class FamilyLabel(val title: String, val name: String)

    // Screens of the tap flow, from the initial check and the cases where NFC is missing or
    // disabled, through role choice, waiting, confirming and exchanging, and the update and
    // relatives pages, to SHOW and ERROR. Enum ordinals and entries follow the declaration order,
    // so inserting or moving a constant shifts them.
    enum class Stage {
        /** 初始检查中。 */
        CHECKING,
        NO_NFC, NFC_OFF,
        CHOOSE_ROLE,
        /** 亲属范围选择。 */
        REL_SCOPE,
        WAITING,
        CONFIRMING, EXCHANGING,
        /** 更新预览。 */
        UPDATE_PREVIEW,
        /** 亲属识别。 */
        REL_IDENTIFY,
        /** 亲属选择。 */
        REL_PICK,
        /** 亲属合并预览。 */
        REL_PREVIEW,
        /** 亲属流程完成。 */
        REL_DONE,
        SHOW, ERROR,
    }
}
