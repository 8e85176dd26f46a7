/*
 * Holds everything the person edit screen shows as one immutable value: the form fields, the
 * relation to an anchor person and role, save and validation progress, and the follow-up questions
 * tied to saving. As a data class, a change produces a new copy rather than a mutation, so the
 * screen state is replaced as a whole. For the nullable question blocks (spouseAsk,
 * commonChildrenAsk, lineage, sharedParents), null means there is nothing to ask. The focus fields
 * are one-shot intents that are cleared once consumed.
 */
package io.github.ixveren.jiarenxia.ui.person

import android.net.Uri
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.SpouseAsk
import io.github.ixveren.jiarenxia.domain.MiddleCandidate
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage

/**
 * The defaults describe a blank form in NEW mode with loaded false. The avatar spans three fields
 * to read together: avatarPath for an existing file, avatarUri for a newly picked image, and
 * avatarRemoved for an explicit deletion. The birthday forms may be partly filled, and
 * birthdayConflict only stops mattering once conflictAcked is set. siblingRank stays a String, so
 * empty can mean unknown. fieldErrors reflects the last failed save check.
 */
data class PersonEditUiState(
    val loaded: Boolean = false,
    val mode: PersonEditMode = PersonEditMode.NEW,
    val name: String = "",
    val gender: Gender? = null,
    val deceased: Boolean = false,
    /** 公历生日表单（可部分填）。 */
    val solarBirthday: BirthdayFormState = BirthdayFormState(),
    /** 农历生日表单（可选，可部分填）。 */
    val lunarBirthday: BirthdayFormState = BirthdayFormState(),
    /** 公历与农历生日是否对不上。 */
    val birthdayConflict: Boolean = false,
    /** 用户是否已确认忽略生日不一致。 */
    val conflictAcked: Boolean = false,
    val phones: List<PhoneRowState> = emptyList(),
    /** 排行（第几个）；空 = 未知。 */
    val siblingRank: String = "",
    val note: String = "",
    /** 头像：已有文件路径，或新选的 uri，或无。 */
    val avatarPath: String? = null,
    val avatarUri: Uri? = null,
    /** 用户是否显式删除了旧头像。 */
    val avatarRemoved: Boolean = false,
    val anchorId: String? = null,
    val anchorName: String = "",
    val anchorTitle: String = "",
    val anchorSelectable: Boolean = false,
    val anchorCandidates: List<Person> = emptyList(),
    val roleOptions: List<RelationRole> = emptyList(),
    val role: RelationRole? = null,
    val saving: Boolean = false,
    val dirty: Boolean = false,
    val done: Boolean = false,
    val isSelf: Boolean = false,
    val error: String? = null,
    /** 用户是否已点保存。 */
    val saveAttempted: Boolean = false,
    /** 上次保存校验未过的字段集。 */
    val fieldErrors: Set<PersonEditField> = emptySet(),
    /** 新加人后补问的配偶可选项（null=不补问）。 */
    val spouseAsk: SpouseAsk? = null,
    /** 父母编辑后补问的子女可选项（null=不补问）。 */
    val commonChildrenAsk: CommonChildrenAsk? = null,
    /** 新加兄弟姐妹的未知父母块（null=无）。 */
    val lineage: SiblingLineage? = null,
    /** 候选共同父母块；非空时先问是否同一对父母。 */
    val sharedParents: SharedParents? = null,
    /** 锚点作父母时的性别方；null 表示不是。 */
    val anchorAsParent: Gender? = null,
    /** 锚点的称呼。 */
    val selfName: String = "",
    val fatherCandidates: List<Person> = emptyList(),
    val motherCandidates: List<Person> = emptyList(),
    /** 选定的父候选 id（null=未选）。 */
    val pickedFatherId: String? = null,
    /** 选定的母候选 id。 */
    val pickedMotherId: String? = null,
    /** 父/母是否标为不详。 */
    val fatherUnsure: Boolean = false,
    val motherUnsure: Boolean = false,
    /** 该方是否要连上亲子关系。 */
    val linkFather: Boolean = false,
    val linkMother: Boolean = false,
    /** 中间关系人的候选。 */
    val middleCandidates: List<MiddleCandidate> = emptyList(),
    /** 选定的中间人 id（null=未选）。 */
    val middleId: String? = null,
    /** 用户是否显式跳过了中间人。 */
    val middleNone: Boolean = false,
    /** 只填了职务没填姓名时显示的文本。 */
    val titleOnlyText: String = "",
    /** 称呼是否被用户动过。 */
    val titleTouched: Boolean = false,
    /** 非阻断的保存提示。 */
    val savedNotice: String? = null,
    /** 一次性焦点意图：要聚焦的号码行；消费后清空。 */
    val focusPhoneKey: String? = null,
    /** [focusPhoneKey] 的键盘意图：true=弹键盘，false=只移焦点不弹键盘。 */
    val focusPhoneKeyboard: Boolean = false,
    /** 一次性焦点意图（姓名/职务）；消费后清空。 */
    val focusTarget: EditFocusTarget? = null,
)
