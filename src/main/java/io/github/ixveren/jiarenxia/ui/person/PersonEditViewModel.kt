/*
 * Backs the screen that creates or edits one family member, holding every form field in a single
 * PersonEditUiState flow that the screen observes. Navigation arguments decide the starting point:
 * a person id loads an existing record, otherwise anchor and role hints prefill a new person whose
 * relationships are derived from the chosen anchor and role. User edits mostly go through mark,
 * which applies the change, refreshes missing-field flags once a save was attempted, and sets the
 * dirty flag. Saving runs required-field, phone and birthday-conflict checks in that order before
 * launching the write, and the optional spouse and common-child questions end in either a finished
 * state or a reset form for the next entry.
 */
package io.github.ixveren.jiarenxia.ui.person

import android.net.Uri

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.CommonChildrenAsk
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.normalizePhone
import io.github.ixveren.jiarenxia.domain.NEW_PERSON
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.RelativePlan
import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar

import java.time.LocalDate
import java.time.Month
import java.time.YearMonth

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 人物编辑页 ViewModel：新建 / 编辑共用。新建时按所选关联人和称谓生成关系；
 * 仅新建兄弟姐妹时可关联父母。
 */
@HiltViewModel
class PersonEditViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: FamilyRepository,
    private val observeOverview: ObserveFamilyOverview,
    val lunar: LunarCalendar,
) : ViewModel() {

    // 空串也算未传
    internal val personId: String? = savedStateHandle.get<String>("personId")?.takeIf { it.isNotBlank() }
    // 入口带来的预填
    private val anchorIdArg: String = savedStateHandle.get<String>("anchorId") ?: ""
    /**
     * Comma-separated RelationRole names that limit the role choices; an empty value means every
     * role is offered.
     */
    private val rolesArg: String = savedStateHandle.get<String>("roles") ?: ""
    /**
     * Comma-separated person ids that limit who may be picked as anchor; an empty value means all
     * persons are candidates.
     */
    private val anchorsArg: String = savedStateHandle.get<String>("anchors") ?: ""

    /**
     * Single source of truth for the form; every handler replaces the whole state through update
     * or mark rather than changing fields in place.
     */
    internal val _ui = MutableStateFlow(PersonEditUiState())
    val ui: StateFlow<PersonEditUiState> = _ui

    /**
     * Set synchronously before the coroutine starts, so a second init call, for example from a
     * recomposed screen, returns before anything is loaded twice.
     */
    private var initialized = false

    fun init(mode: PersonEditMode) {
        if (initialized) return
        initialized = true
        viewModelScope.launch {
            initForMode(mode)
        }
    }

    // ── 加载 ─────────────────────────────────────────────────

    internal suspend fun loadExisting() {
        // Without a person id there is nothing to load, and the state is left untouched.
        val id = personId ?: return
        val overview = observeOverview().first()
        val detail = repository.observePersonDetail(id).first()
        // A missing record still marks the form loaded in edit mode with default empty fields, so
        // the screen does not wait forever.
        if (detail == null) {
            _ui.update { it.copy(loaded = true, mode = PersonEditMode.EDIT) }
            return
        }
        val solar = detail.birthdays[CalendarType.SOLAR]?.value
        val lunarValue = detail.birthdays[CalendarType.LUNAR]?.value
        // Stored phones get row keys made of db: plus their id, which cannot collide with the
        // new:N keys given to rows added on this screen.
        _ui.update {
            it.copy(
                loaded = true, mode = PersonEditMode.EDIT,
                name = detail.person.name, gender = detail.person.gender,
                deceased = detail.person.livingStatus == LivingStatus.DECEASED,
                solarBirthday = solar?.let { v -> BirthdayFormState.of(v) } ?: BirthdayFormState(),
                lunarBirthday = lunarValue?.let { v -> BirthdayFormState.of(v) } ?: BirthdayFormState(),
                phones = detail.phones.map { p ->
                    PhoneRowState(
                        rowKey = "db:${p.id}", id = p.id, number = p.number,
                        label = p.label, status = p.status, isPrimary = p.isPrimary, note = p.note,
                    )
                },
                note = detail.person.note.orEmpty(),
                siblingRank = detail.person.siblingRank?.toString().orEmpty(),
                avatarPath = detail.person.avatarPath,
                anchorTitle = overview?.byId?.get(id)?.displayTitle.orEmpty(),
                isSelf = detail.person.isSelf,
            )
        }
    }

    internal suspend fun initNew() {
        val overview = observeOverview().first()
        // Unknown names are dropped instead of failing: roles X,,Y where Y is not a RelationRole
        // name yields just X, and if nothing survives, all roles are offered.
        val roles = rolesArg.split(',').filter { it.isNotBlank() }
            .mapNotNull { runCatching { RelationRole.valueOf(it) }.getOrNull() }
        val roleOptions = roles.ifEmpty { RelationRole.entries.toList() }
        // 指定了 anchors 时只在其中选关联人，否则全员可选
        val allPersons = overview?.graph?.persons.orEmpty()
        // Anchor ids are matched exactly against person ids; ids that match nobody simply narrow
        // the list further.
        val allowedAnchors = anchorsArg.split(',').filter { it.isNotBlank() }
        val anchorCandidates = if (allowedAnchors.isNotEmpty()) {
            allPersons.filter { it.id in allowedAnchors }
        } else allPersons
        // 显式指定的关联人在全员中查找
        val anchorPerson = when {
            // An explicit anchor id is searched among all persons, not only the allowed
            // candidates, and then the anchor cannot be changed; otherwise a lone candidate is
            // chosen automatically.
            anchorIdArg.isNotBlank() -> allPersons.find { it.id == anchorIdArg }
            anchorCandidates.size == 1 -> anchorCandidates.first()
            else -> null
        }
        // Role is preselected only when exactly one option exists, because singleOrNull yields
        // null for zero or several options.
        _ui.update {
            it.copy(
                loaded = true, mode = PersonEditMode.NEW,
                anchorId = anchorPerson?.id,
                anchorName = anchorPerson?.name.orEmpty(),
                anchorTitle = anchorPerson?.let { p -> overview?.byId?.get(p.id)?.displayTitle }.orEmpty(),
                anchorSelectable = anchorIdArg.isBlank(),
                anchorCandidates = anchorCandidates,
                roleOptions = roleOptions,
                role = roleOptions.singleOrNull(),
                selfName = overview?.self?.person?.name ?: "",
            )
        }
        // 只有一个可选称谓时，性别随之预填
        roleOptions.singleOrNull()?.let { r ->
            _ui.update { it.copy(gender = r.gender) }
        }
        // Runs after the updates above so it sees the anchor and role that were just chosen.
        refreshLineage()
    }

    // ── 血缘候选 ─────────────────────────────────────────────

    private suspend fun refreshLineage() {
        // Without an anchor or an overview there is nothing to compute, and earlier candidate
        // lists stay as they are.
        val anchor = _ui.value.anchorId ?: return
        val ov = observeOverview().first() ?: return
        // Father and mother candidates are looked up separately by gender relative to the anchor;
        // the middle candidates serve the cousin case checked in lineageReady and buildPlan.
        val fathers = RelativePlan.parentCandidates(ov.graph, anchor, Gender.MALE)
        val mothers = RelativePlan.parentCandidates(ov.graph, anchor, Gender.FEMALE)
        val middles = RelativePlan.middleCandidates(ov.graph, anchor)
        // 关联人是自己的父/母时，记下其性别
        val anchorIsParent = ov.byId[anchor]?.result?.relationshipPath?.map { it.type } ==
            listOf(RelationshipType.PARENT)
        // Holds only when the anchor's relationship path is exactly one PARENT step, so a longer
        // path gives null here.
        val anchorGender = if (anchorIsParent) ov.byId[anchor]?.person?.gender else null
        // Earlier picks survive only while still valid: if the fathers list shrinks from [A, B]
        // with B picked to [A], A is picked; if it becomes [B, C], B stays; if it becomes [C, D],
        // the pick is cleared.
        _ui.update { st ->
            st.copy(
                anchorAsParent = anchorGender,
                fatherCandidates = fathers, motherCandidates = mothers,
                // 唯一候选直接选上；否则保留仍在候选中的已选项
                pickedFatherId = fathers.singleOrNull()?.id ?: st.pickedFatherId.takeIf { n -> fathers.any { it.id == n } },
                pickedMotherId = mothers.singleOrNull()?.id ?: st.pickedMotherId.takeIf { n -> mothers.any { it.id == n } },
                middleCandidates = middles,
                middleId = st.middleId.takeIf { n -> middles.any { it.person.id == n } },
                // 用户没改过称呼时，预填角色的基础称呼
                titleOnlyText = if (st.titleTouched) st.titleOnlyText else st.role?.let {
                    // The base title depends on the role and, when the anchor is a parent, on that
                    // parent's gender.
                    RelativePlan.baseAppellation(it, anchorGender)
                }.orEmpty(),
            ).withFieldErrors()
        }
    }

    // ── 表单编辑 ─────────────────────────────────────────────

    private fun mark(transform: (PersonEditUiState) -> PersonEditUiState) {
        // Field errors are recomputed on the transformed state before dirty is set; handlers that
        // must not count as edits call _ui.update directly instead.
        _ui.update { transform(it).withFieldErrors().copy(dirty = true) }
    }

    /** 已尝试保存后，随改动刷新缺项标记 */
    private fun PersonEditUiState.withFieldErrors(): PersonEditUiState =
        if (!saveAttempted) this
        else copy(fieldErrors = invalidFields(this))

    fun onName(v: String) = mark { it.copy(name = v) }
    fun onGender(v: Gender) = mark { it.copy(gender = v) }
    fun onDeceased(v: Boolean) = mark { it.copy(deceased = v) }

    /**
     * Changing either birthday clears any earlier conflict acknowledgement, so a new mismatch has
     * to be confirmed again at save.
     */
    fun onSolarBirthday(f: BirthdayFormState) = mark {
        it.copy(solarBirthday = normalizeBirthday(f, CalendarType.SOLAR), conflictAcked = false).recomputeConflict()
    }
    fun onLunarBirthday(f: BirthdayFormState) = mark {
        it.copy(lunarBirthday = normalizeBirthday(f, CalendarType.LUNAR), conflictAcked = false).recomputeConflict()
    }

    /** 阳历/农历互算：把一侧生日换算后填到另一侧 */
    fun onConvert(from: CalendarType) {
        val st = _ui.value
        val source = if (from == CalendarType.SOLAR) st.solarBirthday else st.lunarBirthday
        // A null value means the source side is off or incomplete, so nothing is converted.
        val value = source.toValue(from) ?: return
        val year = value.date.year ?: return  // 无年无法换算
        val converted = when (from) {
            CalendarType.SOLAR -> {
                // Invalid solar dates stop here because LocalDate.of would throw on them, for
                // example February 30.
                if (!value.date.isValid) return
                val lunarDate = lunar.fromSolar(LocalDate.of(year, value.date.month, value.date.day))
                BirthdayFormState(
                    on = true, yearText = lunarDate.year.toString(),
                    leapMonth = lunarDate.leap, month = lunarDate.month, day = lunarDate.day,
                )
            }
            CalendarType.LUNAR -> {
                // toSolar may return null for a lunar date it cannot map, and the conversion is
                // then abandoned.
                val solarDate = lunar.toSolar(year, value.date.month, value.date.day, value.leapMonth)
                    ?: return
                BirthdayFormState(
                    on = true, yearText = solarDate.year.toString(),
                    month = solarDate.monthValue, day = solarDate.dayOfMonth,
                )
            }
        }
        // The converted value overwrites the other side entirely, and the conflict flag is
        // recomputed on the result.
        mark {
            val next = if (from == CalendarType.SOLAR) it.copy(lunarBirthday = converted)
                       else it.copy(solarBirthday = converted)
            next.recomputeConflict()
        }
    }

    fun onNote(v: String) = mark { it.copy(note = v) }
    /**
     * Keeps only digits and at most two of them: input 1a23 becomes 12.
     */
    fun onSiblingRank(v: String) = mark { st ->
        val digits = v.filter { it.isDigit() }.take(2)
        st.copy(siblingRank = digits)
    }
    /**
     * Picking a new image clears a pending removal; removing clears both the stored path and any
     * picked uri.
     */
    fun onAvatar(uri: Uri) = mark { it.copy(avatarUri = uri, avatarRemoved = false) }
    fun onRemoveAvatar() = mark { it.copy(avatarPath = null, avatarUri = null, avatarRemoved = true) }

    // ── 关系编辑 ─────────────────────────────────────────────

    /** 换关联人后血缘相关的选择作废，并重新计算候选 */
    fun onAnchor(id: String) {
        // The anchor name comes from the candidate list, and the previous name stays if the id is
        // not among the candidates.
        mark {
            val picked = it.anchorCandidates.find { p -> p.id == id }
            resetLineage(it.copy(anchorId = id, anchorName = picked?.name ?: it.anchorName))
        }
        // Candidates are recomputed asynchronously after the synchronous reset, so for a moment
        // the lists still belong to the old anchor while the picks are already cleared.
        viewModelScope.launch { refreshLineage() }
    }

    /**
     * Choosing a role also replaces any gender chosen earlier, and because resetLineage clears
     * titleTouched, refreshLineage fills in the new role's base title.
     */
    fun onRole(r: RelationRole) {
        mark { resetLineage(it.copy(role = r, gender = r.gender)) }
        viewModelScope.launch { refreshLineage() }
    }

    /** 清空血缘定位、父母与中间人选择 */
    private fun resetLineage(st: PersonEditUiState): PersonEditUiState = st.copy(
        lineage = null,
        sharedParents = null,
        pickedFatherId = null, pickedMotherId = null,
        fatherUnsure = false, motherUnsure = false,
        linkFather = false, linkMother = false,
        middleId = null, middleNone = false,
        titleTouched = false,
    )

    fun onLineage(v: SiblingLineage) = mark { it.copy(lineage = v) }
    fun onSharedParents(v: SharedParents) = mark { it.copy(sharedParents = v) }

    /**
     * Picking a parent and marking that side unsure exclude each other, and each handler clears
     * the other flag.
     */
    fun onPickFather(id: String) = mark { it.copy(pickedFatherId = id, fatherUnsure = false) }
    fun onFatherUnsure() = mark { it.copy(pickedFatherId = null, fatherUnsure = true) }
    fun onLinkFather(v: Boolean) = mark { it.copy(linkFather = v) }
    fun onPickMother(id: String) = mark { it.copy(pickedMotherId = id, motherUnsure = false) }
    fun onMotherUnsure() = mark { it.copy(pickedMotherId = null, motherUnsure = true) }
    fun onLinkMother(v: Boolean) = mark { it.copy(linkMother = v) }

    /**
     * The same exclusion holds between choosing a middle person and choosing none.
     */
    fun onMiddle(id: String) = mark { it.copy(middleId = id, middleNone = false) }
    fun onMiddleNone() = mark { it.copy(middleId = null, middleNone = true) }
    fun onTitleOnlyText(v: String) = mark {
        // 动过称呼后，不再自动跟随角色变化
        it.copy(titleOnlyText = v, titleTouched = true)
    }

    /**
     * Called once the saved notice has been displayed so it does not show again; it does not mark
     * the form dirty.
     */
    fun onSavedNoticeShown() = _ui.update { it.copy(savedNotice = null) }

    // ── 电话 ─────────────────────────────────────────────────

    private var phoneSeq = 0
    /**
     * The pre-increment makes the first key new:1; the counter belongs to this instance and is
     * never reused, so removed rows leave gaps.
     */
    private fun newPhoneRowKey(): String = "new:${++phoneSeq}"

    /** 追加一行空电话并聚焦；已有空白新行时直接聚焦它 */
    fun addPhone() {
        // Reusing an existing blank new row avoids stacking empty rows; this path only moves focus
        // and does not mark the form dirty.
        _ui.value.phones.firstOrNull { it.isBlankNew }?.let { blank ->
            _ui.update { it.copy(focusPhoneKey = blank.rowKey, focusPhoneKeyboard = true) }
            return
        }
        val key = newPhoneRowKey()
        mark {
            it.copy(
                phones = it.phones + PhoneRowState(rowKey = key),
                focusPhoneKey = key, focusPhoneKeyboard = true,
            )
        }
    }

    /** 从通讯录添加号码：优先填入空白新行，否则追加；号码已存在时在该行提示 */
    fun addPhoneFromContact(name: String?, number: String) {
        // A number that normalizes to blank is ignored entirely.
        val norm = normalizePhone(number).ifBlank { return }
        val st = _ui.value
        // 仅新建模式且姓名还空时，用联系人名预填
        val autoName = st.mode == PersonEditMode.NEW && st.name.isBlank()
            && !name.isNullOrBlank()
        // Duplicates are matched on normalized numbers, while the raw number text is what gets
        // stored in the row.
        val dup = st.phones.find { it.number.isNotBlank() && normalizePhone(it.number) == norm }
        if (dup != null) {
            // A duplicate changes no row except for a notice on the existing one, focuses that row
            // without raising the keyboard, and sets dirty only when a name was filled in;
            // autoName implies the name is non-blank, which is what the !! relies on.
            _ui.update { s ->
                s.copy(
                    phones = s.phones.map { r ->
                        if (r.rowKey == dup.rowKey) r.copy(notice = "这个号码已经添加了") else r
                    },
                    name = if (autoName) name!!.trim() else s.name,
                    focusPhoneKey = dup.rowKey,
                    focusPhoneKeyboard = false,
                    dirty = s.dirty || autoName,
                ).withFieldErrors()
            }
            return  // 重复不算改动——除非预填了人名
        }
        // The blank row is found in the state read before mark and matched by key inside it.
        val blank = st.phones.find { it.isBlankNew }
        mark {
            val updated = if (blank != null) {
                it.phones.map { r ->
                    if (r.rowKey == blank.rowKey) r.copy(number = number, error = null, notice = null) else r
                }
            } else {
                // With no blank row to fill, a fresh row is appended without moving focus.
                it.phones + PhoneRowState(rowKey = newPhoneRowKey(), number = number)
            }
            it.copy(
                phones = updated,
                name = if (autoName) name!!.trim() else it.name,
            ).withPhoneErrorsRecomputed()
        }
    }

    /** 行内通讯录选取：把号码填入指定行 */
    fun pickPhoneForRow(rowKey: String, name: String?, number: String) {
        val norm = normalizePhone(number).ifBlank { return }
        val st = _ui.value
        // The target row itself is excluded, so picking the number it already holds is not a
        // duplicate.
        val dupIdx = st.phones.indexOfFirst {
            it.rowKey != rowKey && it.number.isNotBlank() && normalizePhone(it.number) == norm
        }
        val target = st.phones.indexOfFirst { it.rowKey == rowKey }
        // An unknown row key ends here, after the duplicate search but before any state change.
        if (target < 0) return
        val autoName = st.mode == PersonEditMode.NEW && st.name.isBlank()
            && !name.isNullOrBlank()
        if (dupIdx >= 0) {
            // 在选取的这一行上提示重复
            _ui.update { s ->
                s.copy(
                    phones = s.phones.map { r ->
                        if (r.rowKey == rowKey)
                            // dupIdx is zero-based, so a match at index 0 is shown as row 1.
                            r.copy(notice = "这个号码已经在第 ${dupIdx + 1} 条了")
                        else r
                    },
                    name = if (autoName) name!!.trim() else s.name,
                    focusPhoneKey = rowKey,
                    focusPhoneKeyboard = false,
                    dirty = s.dirty || autoName,
                ).withFieldErrors()
            }
            return
        }
        mark {
            it.copy(
                phones = it.phones.map { r ->
                    if (r.rowKey == rowKey) r.copy(number = number, error = null, notice = null) else r
                },
                name = if (autoName) name!!.trim() else it.name,
            ).withPhoneErrorsRecomputed()
        }
    }

    fun removePhone(rowKey: String) = mark {
        it.copy(phones = it.phones.filterNot { r -> r.rowKey == rowKey }).withPhoneErrorsRecomputed()
    }

    /**
     * The incoming row keeps the original key and loses its error and notice; because
     * withPhoneErrorsRecomputed only revisits rows already in error, the edited row stays clear
     * until the next save check.
     */
    fun updatePhone(rowKey: String, row: PhoneRowState) = mark {
        it.copy(phones = it.phones.map { r ->
            if (r.rowKey == rowKey) row.copy(rowKey = rowKey, error = null, notice = null) else r
        }).withPhoneErrorsRecomputed()
    }

    /** 设为主号：只有选中的一行为主号 */
    fun setPrimary(rowKey: String) = mark {
        // An unknown key leaves no row primary.
        it.copy(phones = it.phones.map { r -> r.copy(isPrimary = r.rowKey == rowKey) })
    }

    /**
     * Clears one-shot focus requests after the screen has acted on them, so they do not fire
     * again.
     */
    fun onFocusHandled() = _ui.update {
        it.copy(focusPhoneKey = null, focusPhoneKeyboard = false, focusTarget = null)
    }

    /** 单行错误：空号且需要号码时报缺号；与其他行规范化后相同时报重复 */
    private fun phoneErrorAt(phones: List<PhoneRowState>, i: Int): String? {
        val p = phones[i]
        return if (p.number.isBlank()) {
            // needsNumberError decides whether an empty row counts as an error; otherwise a blank
            // row passes.
            if (p.needsNumberError()) "请填写号码，或删除这条电话" else null
        } else {
            val norm = normalizePhone(p.number)
            // The identity check skips only the row itself, so another row with equal content
            // still counts: if rows 0 and 1 normalize alike, row 0 reports a clash with row 2 and
            // row 1 with row 1.
            val dupIdx = phones.indexOfFirst {
                it !== p && it.number.isNotBlank() && normalizePhone(it.number) == norm
            }
            if (dupIdx >= 0) "与第 ${dupIdx + 1} 条电话重复，请修改或删除一条" else null
        }
    }

    /** 只重算已有错误的行 */
    private fun PersonEditUiState.withPhoneErrorsRecomputed(): PersonEditUiState {
        // Errors first appear only through the full check at save; later edits just update or
        // clear existing ones, so a new duplicate stays silent until the next save.
        if (phones.none { it.error != null }) return this
        return copy(phones = phones.mapIndexed { i, r ->
            if (r.error == null) r
            else {
                val e = phoneErrorAt(phones, i)
                if (e != r.error) r.copy(error = e) else r
            }
        })
    }

    /** 全量校验电话行，返回更新后的行和首个出错行的 key */
    private fun markPhoneErrors(phones: List<PhoneRowState>): Pair<List<PhoneRowState>, String?> {
        var focusKey: String? = null
        val updated = phones.mapIndexed { i, r ->
            val e = phoneErrorAt(phones, i)
            // focusKey keeps the first erroring row in list order.
            if (e != null && focusKey == null) focusKey = r.rowKey
            if (e != r.error) r.copy(error = e) else r
        }
        return updated to focusKey
    }

    /**
     * Clears the error message once shown so it is not displayed again.
     */
    fun onErrorShown() = _ui.update { it.copy(error = null) }

    // ── 生日日期上限 / 闰月 ──────────────────────────────────

    private fun maxDay(month: Int, yearText: String): Int {
        val year = yearText.toIntOrNull()
        // Without a year the longest possible length is used, so February allows 29 days, while
        // year 2023 allows 28; months outside 1..12 make Month.of throw.
        return if (year == null) Month.of(month).maxLength()
        else YearMonth.of(year, month).lengthOfMonth()
    }

    /** 该农历月在该年是否为闰月；无年份时不允许 */
    fun leapAllowed(month: Int, year: Int?): Boolean {
        // A leap month is allowed only in a known year whose leap month is exactly this month.
        return year != null && lunar.leapMonthOf(year) == month
    }

    /** 该农历月（含闰月）实际天数，供日上限 */
    fun lunarDayMax(month: Int, leap: Boolean, year: Int?): Int =
        if (year != null) lunar.daysInMonth(year, month, leap) ?: 30 else 30

    /** 把生日夹回合法范围：日不超过当月天数，闰月只在该年确有此闰月时保留 */
    private fun normalizeBirthday(f: BirthdayFormState, edited: CalendarType): BirthdayFormState {
        // A birthday that is switched off drops its leap flag but keeps its other fields.
        if (!f.on) return f.copy(leapMonth = false)
        // Year-unknown wins over any year text, and unparsable text counts as no year.
        val year = if (f.yearUnknown) null else f.yearText.toIntOrNull()
        return when (edited) {
            // Day 31 in month 4 becomes 30, and leap is forced off because solar dates have none.
            CalendarType.SOLAR -> f.copy(
                day = f.day.coerceAtMost(maxDay(f.month, year?.toString().orEmpty())),
                leapMonth = false,
            )
            CalendarType.LUNAR -> {
                // 年份未知时保留闰月标记
                val allowed = if (year != null) lunar.leapMonthOf(year) == f.month else true
                // A leap mark on month 4 in a year whose leap month is 6 becomes plain month 4,
                // and the day limit is then taken from that plain month.
                val leap = f.leapMonth && allowed
                // The limit falls back to 30 when the year is unknown.
                val dayMax = year?.let { lunarDayMax(f.month, leap, it) } ?: 30
                f.copy(
                    leapMonth = leap,
                    day = f.day.coerceAtMost(dayMax),
                )
            }
        }
    }

    /** 两侧生日都完整时检查换算是否一致 */
    private fun PersonEditUiState.recomputeConflict(): PersonEditUiState {
        // Both sides must yield a complete value; with only one side filled there is never a
        // conflict.
        val s = solarBirthday.toValue(CalendarType.SOLAR)
        val l = lunarBirthday.toValue(CalendarType.LUNAR)
        val conflict = s != null && l != null &&
            BirthdayMath.resolveBirthDate(listOf(s, l), lunar).conflict
        return copy(birthdayConflict = conflict)
    }

    // ── 校验 ─────────────────────────────────────────────────

    // 称呼 1–12 个字
    private fun titleOk(text: String) = text.trim().length in 1..12

    /** 兄弟姐妹需定位血缘或确认称呼；直系不需要 */
    private fun lineageReady(st: PersonEditUiState): Boolean {
        // 某一侧父母：多候选时须选定或标记不确定
        fun sideReady(sideOn: Boolean, candidates: List<Person>, picked: String?, unsure: Boolean) =
            !sideOn || candidates.size <= 1 || picked != null || unsure

        // No role means not ready; roles outside the sibling set need no lineage step.
        val role = st.role ?: return false
        if (role !in RelativePlan.SIBLING_ROLES) return true
        return when (st.lineage) {
            null -> false
            SiblingLineage.REAL -> {
                val shared = st.sharedParents ?: return false
                // Each side passes when it is not shared, has at most one candidate, or has a
                // parent picked or marked unsure; with two fathers and neither picked nor unsure,
                // REAL fails.
                sideReady(shared.fatherSide, st.fatherCandidates, st.pickedFatherId, st.fatherUnsure) &&
                    sideReady(shared.motherSide, st.motherCandidates, st.pickedMotherId, st.motherUnsure)
            }
            SiblingLineage.COUSIN -> {
                // A chosen middle person is enough; when candidates exist the user must pick one
                // or choose none; otherwise the typed title must be 1 to 12 characters after
                // trimming.
                if (st.middleId != null && !st.middleNone) true
                else if (st.middleCandidates.isNotEmpty() && !st.middleNone) false
                else titleOk(st.titleOnlyText)
            }
            SiblingLineage.TITLE_ONLY -> titleOk(st.titleOnlyText)
        }
    }

    /** 缺失的必填项 */
    fun invalidFields(st: PersonEditUiState = _ui.value): Set<PersonEditField> = buildSet {
        // Edit mode checks only name and gender; the relationship fields apply to new persons.
        if (st.name.isBlank()) add(PersonEditField.NAME)
        if (st.gender == null) add(PersonEditField.GENDER)
        // Fields are added in a fixed order and buildSet keeps insertion order, which markInvalid
        // relies on to focus the first gap; LINEAGE is only checked once a role exists.
        if (st.mode == PersonEditMode.NEW) {
            when {
                st.anchorId.isNullOrBlank() -> add(PersonEditField.ANCHOR)
                else -> {
                    if (st.role == null) add(PersonEditField.ROLE)
                    else if (!lineageReady(st)) add(PersonEditField.LINEAGE)
                }
            }
        }
    }

    val canSave: Boolean
        get() {
            // Reads the live state, so the answer follows every edit and the saving flag.
            val value = ui.value
            return !value.saving && invalidFields(value).isEmpty()
        }

    // ── 保存 ─────────────────────────────────────────────────

    // 要关联的父亲：多候选时取所选，单候选时需勾选关联
    private fun fatherLinkId(st: PersonEditUiState): String? {
        // Nothing is linked unless the shared parents include this side; with several candidates
        // the picked id is used, which is null if marked unsure; a single candidate is preselected
        // by refreshLineage and linked only when linkFather is on.
        if (st.sharedParents?.fatherSide != true) return null
        return if (st.fatherCandidates.size > 1) st.pickedFatherId
            else st.pickedFatherId?.takeIf { st.linkFather }
    }

    /**
     * Same rules as fatherLinkId, applied to the mother side.
     */
    private fun motherLinkId(st: PersonEditUiState): String? {
        if (st.sharedParents?.motherSide != true) return null
        return if (st.motherCandidates.size > 1) st.pickedMotherId
            else st.pickedMotherId?.takeIf { st.linkMother }
    }

    /** 保存计划：要建立的关系，以及不建关系时只保存的称呼 */
    internal fun buildPlan(st: PersonEditUiState): Pair<List<RelationshipSpec>, String?> {
        // The plan pairs relationship specs with a title to store when no relationship is made; a
        // missing role or anchor gives an empty plan.
        val role = st.role ?: return emptyList<RelationshipSpec>() to null
        val anchor = st.anchorId ?: return emptyList<RelationshipSpec>() to null
        if (role !in RelativePlan.SIBLING_ROLES) {
            // Roles outside the sibling set map to exactly one spec between the new person and the
            // anchor.
            return listOf(role.toRelationshipSpec(NEW_PERSON, anchor)) to null
        }
        return when (st.lineage) {
            null -> emptyList<RelationshipSpec>() to null
            SiblingLineage.REAL -> {
                // REAL siblings pass zero to two linked parent ids to RelativePlan.buildSpecs.
                RelativePlan.buildSpecs(
                    NEW_PERSON, anchor, role, SiblingLineage.REAL,
                    listOfNotNull(fatherLinkId(st), motherLinkId(st)),
                ) to null
            }
            SiblingLineage.COUSIN -> {
                // 有中间人才建关系，否则只保存称呼
                val linked = st.middleId != null && !st.middleNone
                RelativePlan.buildSpecs(
                    NEW_PERSON, anchor, role, SiblingLineage.COUSIN,
                    middleId = if (linked) st.middleId else null,
                ) to if (linked) null else st.titleOnlyText.trim()
            }
            // TITLE_ONLY creates no relationship and keeps only the trimmed title.
            SiblingLineage.TITLE_ONLY -> emptyList<RelationshipSpec>() to st.titleOnlyText.trim()
        }
    }

    /** 缺失必填项的显示名 */
    fun missingRequirements(st: PersonEditUiState = _ui.value): List<String> =
        invalidFields(st).map { field -> when (field) {
            // Labels follow the same field order as invalidFields.
            PersonEditField.NAME -> "姓名"
            PersonEditField.GENDER -> "性别"
            PersonEditField.ANCHOR -> "关联人"
            PersonEditField.ROLE -> "称谓"
            PersonEditField.LINEAGE -> "血缘或称呼确认"
        } }

    /** 标出缺项，并聚焦到第一个 */
    private fun PersonEditUiState.markInvalid(): PersonEditUiState {
        val missing = invalidFields(this)
        // Focus goes to the first missing field in invalidFields order.
        val focus = when (missing.firstOrNull()) {
            PersonEditField.NAME   -> EditFocusTarget.NAME
            PersonEditField.GENDER -> EditFocusTarget.GENDER
            PersonEditField.ANCHOR -> EditFocusTarget.ANCHOR
            PersonEditField.ROLE   -> EditFocusTarget.ROLE
            PersonEditField.LINEAGE -> EditFocusTarget.LINEAGE
            null -> null
        }
        // Setting saveAttempted turns on the live error refresh in withFieldErrors from here on.
        return copy(saveAttempted = true, fieldErrors = missing, focusTarget = focus)
    }

    fun onMissingClick() {
        // Ignored while a save is running.
        if (_ui.value.saving) return
        _ui.update { it.markInvalid() }
    }

    fun save(continueAdd: Boolean = false) {
        val st = _ui.value
        // 正在保存或已完成时不再处理
        if (st.saving || st.done) return
        // A failed required check also runs the full phone check, so all problems show at once.
        if (!canSave) {
            _ui.update { it.markInvalid().copy(phones = markPhoneErrors(it.phones).first) }
            return
        }
        // Phone rows are checked only after required fields pass; the first bad row gets focus
        // without opening the keyboard.
        val (checked, errFocus) = markPhoneErrors(st.phones)
        if (errFocus != null) {
            _ui.update { it.copy(phones = checked, focusPhoneKey = errFocus, focusPhoneKeyboard = false) }
            return
        }
        // 生日冲突先提示，再点一次保存即确认
        if (st.birthdayConflict && !st.conflictAcked) {
            // The first tap shows the warning and sets conflictAcked, so an unchanged second tap
            // passes this check.
            _ui.update {
                it.copy(error = "阳历与农历生日换算结果不一致，请核对；如确实如此请再点一次保存")
                    .copy(conflictAcked = true)
            }
            return
        }
        // saving is set before the launch, so repeated taps return early. saveEdit receives st, the
        // state read before this flag was set.
        _ui.update { it.copy(saving = true) }
        viewModelScope.launch {
            saveEdit(st = st, continueAdd = continueAdd)
        }
    }

    /** 保存后继续添加：清空表单，保留关联人与称谓 */
    internal fun resetForNext(savedName: String?) {
        // Anchor, role, relationship choices and candidate lists stay as they are; gender returns
        // to the role's gender, and the saved name, if any, becomes a one-time notice.
        _ui.update {
            it.copy(
                name = "",
                gender = it.role?.gender,
                deceased = false,
                solarBirthday = BirthdayFormState(), lunarBirthday = BirthdayFormState(),
                birthdayConflict = false, conflictAcked = false,
                phones = emptyList(), siblingRank = "", note = "",
                avatarPath = null, avatarUri = null, avatarRemoved = false,
                saving = false, dirty = false, done = false,
                saveAttempted = false, fieldErrors = emptySet(),
                spouseAsk = null, commonChildrenAsk = null,
                titleOnlyText = "", titleTouched = false,
                savedNotice = savedName?.let { n -> "已保存「$n」" },
                focusTarget = null,
            )
        }
        // 重新计算父母与中间人候选
        viewModelScope.launch { refreshLineage() }
    }

    // ── 保存后的配偶 / 共同子女询问 ──────────────────────────

    fun confirmSpouse() {
        // Without a pending spouse question there is nothing to confirm.
        val ask = _ui.value.spouseAsk ?: return
        viewModelScope.launch {
            // The new person id goes first, the candidate second, with the HUSBAND role; a failure
            // only shows the error message and leaves the question open.
            when (val r = repository.addRelationship(ask.newPersonId, ask.candidateId, RelationRole.HUSBAND)) {
                is FamilyResult.Failure -> {
                    _ui.update { it.copy(error = r.error.message) }
                }
                else -> {
                    val children = repository.commonChildCandidates(ask.newPersonId, ask.candidateId)
                    // With no shared children to offer, the flow ends at once as if the child step
                    // were skipped.
                    if (children.isEmpty()) { finishAsks(ask.newPersonName); return@launch }
                    // The candidate becomes spouse A and the new person spouse B, and the new
                    // person's name is carried on for the saved notice.
                    _ui.update {
                        it.copy(
                            spouseAsk = null,
                            commonChildrenAsk = CommonChildrenAsk(
                                spouseAId = ask.candidateId, spouseAName = ask.candidateName,
                                spouseBId = ask.newPersonId, spouseBName = ask.newPersonName,
                                candidates = children,
                                noticeName = ask.newPersonName,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Skipping ends the flow with the new person's name, or null if no question was pending.
     */
    fun dismissSpouseAsk() = finishAsks(_ui.value.spouseAsk?.newPersonName)

    fun toggleCommonChild(childId: String) {
        // Adds or removes the child id in checkedIds; does nothing while no question is open.
        _ui.update { st ->
            st.copy(commonChildrenAsk = st.commonChildrenAsk?.let { ask ->
                val next = if (childId in ask.checkedIds) ask.checkedIds - childId else ask.checkedIds + childId
                ask.copy(checkedIds = next)
            })
        }
    }

    fun confirmCommonChildren() {
        val ask = _ui.value.commonChildrenAsk ?: return
        viewModelScope.launch {
            // Only checked children are written, in one call; on failure the question stays open
            // with the error shown.
            when (val r = repository.addRelationships(ask.checkedSpecs())) {
                is FamilyResult.Failure -> _ui.update { it.copy(error = r.error.message) }
                else -> finishAsks(ask.noticeName)
            }
        }
    }

    /**
     * Skipping the child question ends the flow with the name kept for the notice.
     */
    fun dismissCommonChildren() = finishAsks(_ui.value.commonChildrenAsk?.noticeName)

    /** 询问结束：继续添加则重置表单，否则标记完成并清掉询问 */
    private fun finishAsks(savedName: String?) {
        // The flag is consumed once, so a later finish without a new request marks the screen
        // done.
        if (continueAfterAsk) {
            continueAfterAsk = false
            resetForNext(savedName)
        } else {
            _ui.update { it.copy(done = true, spouseAsk = null, commonChildrenAsk = null) }
        }
    }

    /**
     * When true, finishing the spouse and child questions resets the form for another entry
     * instead of marking it done.
     */
    internal var continueAfterAsk: Boolean = false
}
