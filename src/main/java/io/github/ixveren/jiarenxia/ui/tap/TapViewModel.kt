/*
 * Runs one NFC tap between two phones. This phone acts either as reader, with readerExchange
 * driving the link on the IO dispatcher, or as card, where TapCard listener callbacks are queued
 * into a channel and run one at a time in viewModelScope. Both roles end up in onPeerHello, which
 * settles the session mode. Where a payload is needed, receivePayload then leads to replan for
 * spouse merges or enterRelatives for relatives, the user confirms, maybeCardCommit writes once
 * and enterShow starts the show. Per-round state (approved, declined, localReject, committed,
 * wireStatus) is reset in prepare and again on every peer Hello. prepare must run first, because a
 * null ownHello makes onPeerHello and readerExchange return early.
 */
package io.github.ixveren.jiarenxia.ui.tap

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.backup.BackupJson
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.data.backup.importFamilyMerge
import io.github.ixveren.jiarenxia.data.backup.localFamilySide
import io.github.ixveren.jiarenxia.data.backup.localMergeSnapshot
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.domain.ShareImport
import io.github.ixveren.jiarenxia.domain.ceremony.WeddingWords
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore
import io.github.ixveren.jiarenxia.domain.merge.TapMemorial
import io.github.ixveren.jiarenxia.domain.merge.TapNegotiation
import io.github.ixveren.jiarenxia.domain.merge.TapNegotiator
import io.github.ixveren.jiarenxia.domain.merge.TapReveal
import io.github.ixveren.jiarenxia.nfc.TapProtocol
import io.github.ixveren.jiarenxia.nfc.TapSession
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Confirm
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.SessionMode
import io.github.ixveren.jiarenxia.ui.tap.TapUiState.Stage
import java.io.IOException
import java.security.SecureRandom
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 碰一碰：本机或作读方（IsoDep 发命令，[onTagLink]），或作卡方（[card] 交给 [TapSession]，
 * 由 TapHostService 转来命令）。两边交换 Hello 后各自用 [TapNegotiator] 裁决同一结果，
 * 需要时互换载荷（[TapPayloadFactory.pack]），按 [SessionMode] 合并，双方都确认（状态 5）后落库并进入展示。
 */
@HiltViewModel
class TapViewModel @Inject constructor(
    internal val backup: BackupManager,
    internal val observeOverview: ObserveFamilyOverview,
    private val session: TapSession,
    internal val engine: KinshipEngine,
    internal val lunar: LunarCalendar,
    private val settings: SettingsRepository,
    internal val pairingStore: SpousePairingStore,
    private val payloadFactory: TapPayloadFactory,
    internal val db: AppDatabase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The tap kind comes from the saved-state key "kind". It defaults to 0, the same value as
     * KIND_SPOUSE.
     */
    internal val _ui = MutableStateFlow(TapUiState(tapKind = (savedStateHandle.get<Int>("kind") ?: 0).toByte()))
    val ui: StateFlow<TapUiState> = _ui.asStateFlow()

    /** 本机报给对方的状态；5 = 已确认。 */
    @Volatile internal var wireStatus: Int = 0
        set(v) { field = v; card.status = v.toByte() }

    /** 对方卡方发来的事件按到达顺序逐个处理。 */
    private val cardEvents = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    /**
     * Each listener callback only enqueues a handler bound to this view model, so the callback
     * returns at once. The queued handlers then run in arrival order on the collector started in
     * init.
     */
    internal val card = TapProtocol.TapCard(object : TapProtocol.TapCard.Listener {
        override fun onHello(h: TapProtocol.Hello) { cardEvents.trySend { CardPeerHelloHandler(this@TapViewModel, h)() } }
        override fun onPayload(bytes: ByteArray) { cardEvents.trySend { CardPeerPayloadHandler(this@TapViewModel, bytes)() } }
        override fun onStatus(status: Byte) { cardEvents.trySend { CardStatusUpdate(this@TapViewModel, status)() } }
        override fun onReject(code: Byte) { cardEvents.trySend { CardPeerRejectHandler(this@TapViewModel, code)() } }
        override fun onCancel() { cardEvents.trySend { CardPeerCancelHandler(this@TapViewModel)() } }
        override fun onShowStart(startAt: Long?) { cardEvents.trySend { CardShowStartUpdate(this@TapViewModel, startAt)() } }
        // A deactivated card link is handled by CardExchangeReset, the same reset the reader runs
        // when its link throws an IOException.
        override fun onDeactivated() { cardEvents.trySend { CardExchangeReset(this@TapViewModel)() } }
    })

    /**
     * Written by the OverviewCollector launched in init, which collects on a different coroutine
     * from the readers of this field.
     */
    @Volatile internal var latestOverview: FamilyOverview? = null

    // 亲属流程的选择（ComputeRelMergeResult / ConfirmScopeSelection 读写）。
    internal var relScope: Set<String>? = null
    /**
     * Maps a remote person id to the local id the user chose in pickRelative. A later pick for the
     * same remote id replaces the earlier one.
     */
    internal val relManual = mutableMapOf<String, String>()
    /**
     * Holds at most one entry, peer self id to local id, and identifyPeer replaces it as a whole.
     */
    internal var relPeerAnchor: Map<String, String> = emptyMap()
    /**
     * Alias table as remote id to local id. relPreview uses it to leave out mappings that are
     * already known.
     */
    internal var relKnownMap: Map<String, String> = emptyMap()
    internal val relApproved = mutableSetOf<String>()
    internal val relTakeRemote = mutableSetOf<FamilyMerge.ConflictKey>()
    internal var relRemoteAnchor: FamilyMerge.RemoteAnchor? = null
    /**
     * Set by enterRelatives and read by relPreview. While it is null, relPreview does nothing.
     */
    private var relLocal: FamilyMerge.Side? = null

    /**
     * Set only in prepare. During the relatives scope step it can still be null, which is why
     * confirmScope falls back to the database.
     */
    private var selfId: String? = null
    private var ownHello: TapProtocol.Hello? = null
    /**
     * Packed payload built from relScope in prepare. The reader sends it in readerExchange.
     */
    private var ownPacked: ByteArray? = null
    private var peerHello: TapProtocol.Hello? = null
    private var negotiation: TapNegotiation? = null
    private var peerPlan: RestorePlan? = null
    /**
     * Hex SHA-256 of the unpacked peer bytes, passed into CommitPlanAction at commit time.
     */
    private var payloadSha: String? = null
    /**
     * mergePlan and localBefore are set together in replan's Ok branch. maybeCardCommit and
     * enterShow read them as a pair.
     */
    private var mergePlan: SpouseMerge.MergePlan? = null
    private var localBefore: SpouseMerge.Snapshot? = null
    /**
     * Remote person ids the user accepted as the same person. Once the spouse is confirmed, this
     * also holds the peer's self id.
     */
    private val approved = mutableSetOf<String>()
    /** 用户未勾选的候选：按新人并入，不再询问。 */
    private val declined = mutableSetOf<String>()
    /** 本机已拒绝时的拒绝码；读方在下一轮把它发给对方。 */
    @Volatile private var localReject: Byte = 0
    /**
     * Only the reader loop consumes this flag. readerExchange clears it each time a new link
     * starts.
     */
    @Volatile private var cancelPending = false
    /**
     * Guards the commit so that concurrent paths, the confirm button and queued card events, write
     * at most once per round.
     */
    private val committed = AtomicBoolean(false)

    init {
        viewModelScope.launch { observeOverview().filterNotNull().collect(OverviewCollector(this@TapViewModel)) }
        // runCatching stops a throwing handler from ending the loop. That event is dropped and the
        // next one still runs.
        viewModelScope.launch { for (e in cardEvents) runCatching { e() } }
        viewModelScope.launch {
            // The wedding words are read once, from the first value the settings flow emits.
            val words = WeddingWords.split(settings.weddingWords.first())
            val role = pairingStore.preferredRole()
            // A null stored role keeps the default isReader and leaves roleReady false, so the
            // role screen stays up.
            _ui.update { it.copy(weddingWords = words, isReader = role ?: it.isReader, roleReady = role != null) }
        }
    }

    /** 屏幕查过 NFC 后告知：无 NFC / 未开启 / 可用。 */
    fun onNfcState(available: Boolean, enabled: Boolean) {
        // The checks run in priority order: no hardware beats disabled, and only a usable adapter
        // reaches CHOOSE_ROLE.
        _ui.update { it.copy(stage = if (!available) Stage.NO_NFC else if (!enabled) Stage.NFC_OFF else Stage.CHOOSE_ROLE) }
        // When a role was remembered earlier, it is applied right away, skipping the choose-role
        // step.
        if (available && enabled && _ui.value.roleReady) chooseRole(_ui.value.isReader)
    }

    fun setRehearsal(on: Boolean) { _ui.update { it.copy(rehearsal = on) } }
    fun setWantUpdate(on: Boolean) { _ui.update { it.copy(wantUpdate = on) } }

    /**
     * The role is saved before refreshStage runs, so the next visit can skip the choice.
     */
    fun chooseRole(reader: Boolean) {
        _ui.update { it.copy(isReader = reader, roleChosen = true) }
        viewModelScope.launch {
            pairingStore.rememberRole(reader)
            refreshStage()
        }
    }

    /** 按当前选择推进到下一阶段：未选角色 → 选角色；亲属且未定范围 → 选人；否则备好 Hello 与载荷后待贴。 */
    internal suspend fun refreshStage() {
        val st = _ui.value
        if (!st.roleChosen) { _ui.update { it.copy(stage = Stage.CHOOSE_ROLE) }; return }
        // Only while relScope is null does the relatives flow stop at the scope picker. After that
        // it falls through to prepare.
        if (st.tapKind == KIND_RELATIVES && relScope == null) {
            val self = db.personDao().getSelf() ?: return fail("请先在家人里建立自己的档案")
            val (items, _) = localPickItems(backup.localFamilySide(), self.id)
            // The user's own entry is removed from the scope list, since self always takes part.
            _ui.update { it.copy(stage = Stage.REL_SCOPE, scopeItems = items.filter { p -> p.personId != self.id }) }
            return
        }
        prepare()
    }

    /** 生成本次的 Hello（新 nonce）与载荷，卡方随即挂到 [TapSession]。 */
    private suspend fun prepare() {
        // fail returns Unit, so `return fail(...)` sets the ERROR stage and leaves prepare in one
        // step.
        val self = db.personDao().getSelf() ?: return fail("请先在家人里建立自己的档案")
        selfId = self.id
        val persons = db.personDao().getAll()
        val rels = db.relationshipDao().getAll()
        // Only the first SPOUSE relationship that touches self is used; its other end is looked up
        // by id. The result is null when there is no such relationship or that person is missing.
        val spouseName = rels.firstOrNull { it.type == RelationshipType.SPOUSE && (it.sourcePersonId == self.id || it.targetPersonId == self.id) }
            ?.let { r -> if (r.sourcePersonId == self.id) r.targetPersonId else r.sourcePersonId }
            ?.let { id -> persons.firstOrNull { it.id == id }?.name }
        // Only self's dates are sent. The three anniversary types map to wire kinds 0, 1 and 2,
        // other types are dropped, and a missing year is sent as 0.
        val dates = db.importantDateDao().getAllDates().filter { it.personId == self.id }.mapNotNull { d ->
            val kind = when (d.type) {
                ImportantDateType.WEDDING_ANNIVERSARY -> 0
                ImportantDateType.LICENSE_ANNIVERSARY -> 1
                ImportantDateType.DATING_ANNIVERSARY -> 2
                else -> return@mapNotNull null
            }
            TapProtocol.DateWire(kind, d.year ?: 0, d.month, d.day, d.calendarType == CalendarType.LUNAR, d.isLeapMonth)
        }
        val st = _ui.value
        // A fresh 16-byte random nonce is made on every prepare. onPeerHello combines it with the
        // peer's nonce in deriveSession.
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hello = TapProtocol.Hello(
            st.tapKind, self.name, self.id, self.gender == Gender.MALE,
            pairingStore.current()?.pairingId?.let { TapProtocol.fromHex(it) }, nonce,
            st.wantUpdate, st.rehearsal, persons.size, spouseName, dates, System.currentTimeMillis(),
        )
        val packed = payloadFactory.pack(relScope)
        ownHello = hello; ownPacked = packed
        // Clears every per-round field, so a prepare after a cancel or a pair mismatch starts
        // clean. The card then answers with the new Hello and payload.
        peerHello = null; negotiation = null; peerPlan = null; mergePlan = null
        approved.clear(); declined.clear(); localReject = 0; committed.set(false); wireStatus = 0
        card.hello = hello; card.payload = packed; card.rejectCode = 0
        // As reader, this phone removes its card from the session if it is attached there. As
        // card, it attaches the card so incoming commands reach it.
        if (st.isReader) deactivateCard() else session.activate(card)
        _ui.update {
            // leftHalf follows gender: true exactly when self is male.
            it.copy(stage = Stage.WAITING, selfName = self.name, isMale = self.gender == Gender.MALE,
                selfFamilyCount = persons.size, selfSpouseName = spouseName, leftHalf = self.gender == Gender.MALE,
                error = null, confirm = Confirm.NONE, peerConfirmed = false, sessionMode = SessionMode.NONE)
        }
    }

    /**
     * Only the UI changes here; card.rejectCode is left alone, unlike reject.
     */
    private fun fail(msg: String) { _ui.update { it.copy(stage = Stage.ERROR, error = msg) } }

    /** 卡方离开界面时摘下本机卡，之后 TapSession 对命令只答 SW_NOT_FOUND。 */
    fun deactivateCard() {
        // The identity check makes sure only this view model's own card is detached.
        if (session.card === card) session.deactivate()
    }

    override fun onCleared() { deactivateCard() }

    /** 双方共同的时钟：各取两机时钟的中点。 */
    internal fun sharedNow(): Long = System.currentTimeMillis() + _ui.value.clockOffsetMs

    /** 收到对方 Hello（卡方经 CardPeerHelloHandler，读方在 [readerExchange]）。 */
    internal suspend fun onPeerHello(h: TapProtocol.Hello) {
        // A Hello that arrives before prepare has built ownHello is ignored.
        val own = ownHello ?: return
        // 每次贴上都是新的一轮：清掉上一轮的裁决、确认与拒绝。
        peerHello = h; peerPlan = null; mergePlan = null
        approved.clear(); declined.clear(); localReject = 0; card.rejectCode = 0; committed.set(false); wireStatus = 0
        // The session value depends on both nonces, so it is new for every pairing of prepares.
        card.session = TapProtocol.deriveSession(own.sessionNonce, h.sessionNonce)
        // When both sides chose relatives, the result is Relatives without asking the negotiator.
        // Any other combination goes to TapNegotiator.decide.
        val neg = if (own.kind == KIND_RELATIVES && h.kind == KIND_RELATIVES) TapNegotiation.Relatives
            else TapNegotiator.decide(own, h, pairingStore.current(), _ui.value.selfSpouseName)
        negotiation = neg
        _ui.update {
            // Halving the difference puts each side at the midpoint of the two clocks (see
            // sharedNow).
            it.copy(peerName = h.name, peerFamilyCount = h.familyCount, peerSpouseName = h.spouseName,
                clockOffsetMs = (h.clock - System.currentTimeMillis()) / 2, stage = Stage.EXCHANGING, statusLabel = null)
        }
        when (neg) {
            is TapNegotiation.FirstMerge -> _ui.update { it.copy(sessionMode = SessionMode.FIRST_MERGE) }
            is TapNegotiation.Update -> _ui.update { it.copy(sessionMode = SessionMode.UPDATE) }
            TapNegotiation.Relatives -> _ui.update { it.copy(sessionMode = SessionMode.RELATIVES) }
            TapNegotiation.Rehearsal -> _ui.update { it.copy(sessionMode = SessionMode.REHEARSAL, sessionRehearsal = true) }
            is TapNegotiation.Memorial -> {
                // Both phones' dates are compared against today's local date, using lunar
                // conversion.
                val d = TapMemorial.display(own.dates, h.dates, LocalDate.now(), lunar)
                _ui.update {
                    it.copy(sessionMode = SessionMode.MEMORIAL, memorialLine = TapMemorial.text(d),
                        memorialAnniversary = d.isAnniversary,
                        memorialHint = if (d.dateCheckHint) "两台手机上的纪念日不一致，可在家人资料里核对" else null,
                        notice = if (neg.ownWantsUpdate != neg.peerWantsUpdate) "双方都打开「同步更新」才会互换资料" else null)
                }
            }
            is TapNegotiation.PairMismatch -> _ui.update {
                // The PAIR_MISMATCH confirm branch clears the stored pairing and calls prepare
                // again.
                it.copy(stage = Stage.CONFIRMING, confirm = Confirm.PAIR_MISMATCH, confirmName = h.name,
                    mismatchDifferentIds = neg.kind == TapNegotiation.PairMismatch.Kind.DIFFERENT)
            }
            // These two outcomes reject right away, and no payload is exchanged.
            TapNegotiation.PeerChanged -> reject(REJECT_DATA, "对方不是上次配对的那个人")
            TapNegotiation.ModeMismatch -> reject(REJECT_MODE, "两台手机选的碰一碰类型不同")
        }
    }

    /** 载荷交换是否需要。 */
    private fun needsPayload() = _ui.value.sessionMode.let {
        // Memorial, rehearsal and unresolved modes exchange no payload.
        it == SessionMode.FIRST_MERGE || it == SessionMode.UPDATE || it == SessionMode.RELATIVES
    }

    /** 卡方收到读方推来的载荷。 */
    internal suspend fun onCardPeerPayload(bytes: ByteArray) { receivePayload(bytes) }

    private suspend fun receivePayload(packed: ByteArray) {
        // A payload that arrives in a mode without an exchange is ignored without any reply.
        if (!needsPayload()) return
        val raw = TapProtocol.unpack(packed) ?: return reject(REJECT_DATA, "对方的资料没有传完整，请重贴")
        // Parsing runs on the Default dispatcher, and any exception becomes null, which leads to a
        // reject.
        val plan = runCatching { withContext(Dispatchers.Default) { BackupJson.parsePlan(raw) } }.getOrNull()
            ?: return reject(REJECT_DATA, "读不了对方的资料")
        // The hash covers the unpacked bytes, not the packed form.
        payloadSha = TapProtocol.toHex(TapProtocol.sha256(raw))
        peerPlan = plan
        // Relatives go to the person-matching screens, while spouse modes go to replan.
        if (_ui.value.sessionMode == SessionMode.RELATIVES) enterRelatives(plan) else replan()
    }

    /** 按当前已确认的匹配重算夫妻合并；需要用户确认时停在 CONFIRMING。 */
    private suspend fun replan() {
        // Each of these is set earlier in the round; if any is missing, replan returns without
        // changing state.
        val plan = peerPlan ?: return
        val peer = peerHello ?: return
        val me = selfId ?: return
        val neg = negotiation
        // A first merge with a spouse to confirm stops here until the user approves the peer. The
        // SPOUSE_CANDIDATE branch of confirm adds peer.selfId to approved and calls replan again.
        if (neg is TapNegotiation.FirstMerge && neg.confirmSpouse != null && peer.selfId !in approved) {
            _ui.update { it.copy(stage = Stage.CONFIRMING, confirm = Confirm.SPOUSE_CANDIDATE, confirmName = neg.confirmSpouse) }
            return
        }
        val local = backup.localMergeSnapshot()
        val r = withContext(Dispatchers.Default) {
            // The plan is recomputed from a fresh local snapshot every time, taking in the growing
            // approved set.
            SpouseMerge.plan(local, backup.mergeSnapshotOf(plan), me, peer.selfId, pairingStore.personMap(), approved)
        }
        when (r) {
            is SpouseMerge.Result.Reject -> reject(rejectCodeOf(r.reason), r.reason)
            is SpouseMerge.Result.Ok -> {
                mergePlan = r.plan; localBefore = local
                // Candidates already approved or declined are left out, so each replan asks only
                // about ones still undecided.
                val open = r.plan.candidates.filter { it.remoteId !in approved && it.remoteId !in declined }
                val update = _ui.value.sessionMode == SessionMode.UPDATE
                _ui.update {
                    it.copy(
                        stage = if (update && open.isEmpty()) Stage.UPDATE_PREVIEW else Stage.CONFIRMING,
                        confirm = if (open.isEmpty()) Confirm.NONE else Confirm.FAMILY_CANDIDATES,
                        confirmName = peer.name, candidates = open, candidatesSelected = emptySet(),
                        updateNew = r.plan.newPersons.size, updateNewRels = r.plan.newRelationships.size,
                        updateNewPhones = r.plan.newPhones.size, updateNewDates = r.plan.newDates.size,
                        updateMatched = r.plan.idMap.size,
                        updateConflicts = r.plan.conflicts.map { c -> "${c.localName} ${c.field}：${c.localValue} / ${c.remoteValue}" },
                    )
                }
            }
        }
    }

    fun toggleCandidate(remoteId: String) {
        _ui.update { s -> s.copy(candidatesSelected = if (remoteId in s.candidatesSelected) s.candidatesSelected - remoteId else s.candidatesSelected + remoteId) }
    }

    /** 确认卡上的「确定」。 */
    fun confirm() {
        viewModelScope.launch {
            val st = _ui.value
            when (st.confirm) {
                Confirm.SPOUSE_CANDIDATE -> { peerHello?.let { approved += it.selfId }; replan() }
                Confirm.FAMILY_CANDIDATES -> {
                    // 未勾选的候选按新人并入；勾选的视为同一人。对方录入的「我」未被认下时无法合并。
                    if (st.candidates.any { it.blocking && it.remoteId !in st.candidatesSelected }) {
                        return@launch reject(REJECT_DECLINED, "对方录入的配偶不是你，无法合并")
                    }
                    approved += st.candidates.map { it.remoteId }.filter { it in st.candidatesSelected }
                    val left = st.candidates.filter { it.remoteId !in st.candidatesSelected }.map { it.remoteId }
                    declined += left // 已决定：不再询问
                    replan()
                }
                // The stored pairing is dropped and a new round is prepared.
                Confirm.PAIR_MISMATCH -> { pairingStore.clear(); prepare() }
                Confirm.NONE -> {
                    // The wireStatus setter also writes card.status, so the card's STATUS reply
                    // reports 5 as well.
                    wireStatus = 5
                    _ui.update { it.copy(peerConfirming = true) }
                    // Commits at once if the peer has already confirmed. Otherwise maybeCardCommit
                    // returns, because peerConfirmed is false.
                    maybeCardCommit()
                }
            }
        }
    }

    /** 确认卡上的「不合并」。 */
    fun decline() { viewModelScope.launch { reject(REJECT_DECLINED, "已取消合并") } }

    /** 本机拒绝：停在 ERROR；卡方在 STATUS 应答里告知对方，读方在下一轮发 REJECT。 */
    private suspend fun reject(code: Byte, reason: String) {
        // The reader loop checks localReject before anything else in each pass.
        localReject = code
        card.rejectCode = code
        _ui.update { it.copy(stage = Stage.ERROR, error = reason) }
    }

    /** 对方拒绝码 → 给本机用户的说明。 */
    internal fun peerRejectNotice(code: Byte): String = when (code) {
        REJECT_GENDER -> "结为夫妻需要一男一女"
        REJECT_OWN_SPOUSE -> "对方的家人里已经有配偶了"
        REJECT_PEER_SPOUSE -> "对方发现你的家人里已经有配偶了"
        REJECT_DECLINED -> "对方没有同意合并"
        REJECT_MODE -> "两台手机选的碰一碰类型不同"
        REJECT_DATA -> "对方读不了你的资料，请重试"
        else -> "对方拒绝了这次碰一碰"
    }

    /**
     * Matches SpouseMerge reason strings by exact text. Any reason not listed here becomes
     * REJECT_DATA.
     */
    private fun rejectCodeOf(reason: String): Byte = when (reason) {
        "结为夫妻需要一男一女" -> REJECT_GENDER
        "你的家人里已经有配偶了", "配偶与配对记录不一致", "请先确认对方就是你录入的配偶" -> REJECT_OWN_SPOUSE
        "对方的家人里已经有配偶了" -> REJECT_PEER_SPOUSE
        else -> REJECT_DATA
    }

    /** 双方都确认（本机 5 + 对方 5）后落库一次：合并行与配对行同一事务。 */
    internal suspend fun maybeCardCommit() {
        val st = _ui.value
        // Both sides must have confirmed, and only the two spouse-merge modes write anything.
        if (wireStatus != 5 || !st.peerConfirmed) return
        if (st.sessionMode != SessionMode.FIRST_MERGE && st.sessionMode != SessionMode.UPDATE) return
        val plan = mergePlan ?: return
        val peer = peerHello ?: return
        // Only the first caller to flip false→true goes on; every later call returns.
        if (!committed.compareAndSet(false, true)) return
        // Only FirstMerge and Update carry a pairing id; other outcomes pass null.
        val pairingId = when (val n = negotiation) {
            is TapNegotiation.FirstMerge -> n.pairingId
            is TapNegotiation.Update -> n.pairingId
            else -> null
        }
        try {
            backup.importMerge(plan) {
                // Passes the peer's self id and the local id it maps to in plan.mapping, along
                // with the payload hash.
                CommitPlanAction(this, true, pairingId, peer.selfId, plan.mapping[peer.selfId], plan, payloadSha)()
            }
        } catch (e: Exception) {
            // Resetting the flag lets a later confirmation try the commit again.
            committed.set(false)
            return reject(REJECT_DATA, "合并失败，请重试")
        }
        // The reader picks a start time 1,500 ms ahead on the shared clock. The card passes null,
        // which keeps any showStartAt already stored.
        enterShow(if (st.isReader) sharedNow() + SHOW_LEAD_MS else null)
    }

    /** 进入展示：首贴列出新添的家人，纪念日显示纪念语。 */
    internal suspend fun enterShow(startAt: Long?) {
        val plan = mergePlan
        val before = localBefore
        val me = selfId
        // Labels are built only for a first merge, and only when a plan, the snapshot taken before
        // the merge, and self are all present.
        val labels = if (plan != null && before != null && me != null && _ui.value.sessionMode == SessionMode.FIRST_MERGE) {
            withContext(Dispatchers.Default) { TapReveal.labels(before, plan, me, engine, lunar) }
        } else emptyList()
        _ui.update {
            // Example: 9 labels show 6 and give moreFamilyCount 3; 4 labels show all 4 and give 0.
            it.copy(stage = Stage.SHOW, showStartAt = startAt ?: it.showStartAt,
                newFamily = labels.take(MAX_FAMILY_LABELS).map { l -> TapUiState.FamilyLabel(l.title, l.name) },
                moreFamilyCount = (labels.size - MAX_FAMILY_LABELS).coerceAtLeast(0))
        }
    }

    // ---------------- 读方 ----------------

    /** 读方发现对方卡（真机为 IsoDep，测试为 stubs/ 的替身）。 */
    fun onTagLink(link: TapProtocol.Link) {
        // Link I/O blocks, so the exchange runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) { readerExchange(link) }
    }

    private suspend fun readerExchange(link: TapProtocol.Link) {
        // A tag found before prepare has run is ignored.
        val own = ownHello ?: return
        cancelPending = false
        val r = TapProtocol.Reader(link)
        try {
            r.select()
            // The Hello is restamped with the send time, so the peer's clock offset reflects this
            // moment.
            val peer = r.hello(own.stamped(System.currentTimeMillis()))
            onPeerHello(peer)
            if (needsPayload()) {
                r.putPayload(ownPacked ?: return)
                var got: ByteArray? = null
                // The payload is polled up to 40 times, 150 ms apart, which is about 6 s of
                // waiting plus transfer time.
                for (i in 0 until PAYLOAD_TRIES) { got = r.getPayload(); if (got != null) break; delay(POLL_MS) }
                receivePayload(got ?: return reject(REJECT_DATA, "对方的资料还没准备好，请重贴"))
            } else if (_ui.value.sessionMode == SessionMode.MEMORIAL || _ui.value.sessionMode == SessionMode.REHEARSAL) {
                // Memorial and rehearsal skip the status loop. The reader tells the card a start
                // time and shows at that same time itself.
                val at = sharedNow() + SHOW_LEAD_MS
                r.show(at)
                enterShow(at)
                return
            }
            // Each pass checks, in this order: cancel, local reject, show, terminal stages, then
            // one status poll.
            while (true) {
                val st = _ui.value
                if (cancelPending) { cancelPending = false; r.cancel(); return }
                if (localReject != 0.toByte()) { r.reject(localReject); return }
                if (st.stage == Stage.SHOW) { r.show(st.showStartAt); return }
                // This relies on enum order. REL_IDENTIFY and every stage after it end the loop,
                // because the relatives flow continues on-screen after the exchange.
                if (st.stage == Stage.ERROR || st.stage == Stage.WAITING || st.stage.ordinal >= Stage.REL_IDENTIFY.ordinal) return
                val s = r.status(wireStatus.toByte())
                // A reject reply carries its code in the second byte, or 0 when that byte is
                // missing.
                if (s.isNotEmpty() && s[0] == TapProtocol.STATUS_REJECTED) {
                    CardPeerRejectHandler(this, s.getOrElse(1) { 0 })()
                    return
                }
                if (s.isNotEmpty()) CardStatusUpdate(this, s[0])()
                // No sleep once SHOW is reached, so the next pass sends the start time at once.
                if (_ui.value.stage != Stage.SHOW) delay(POLL_MS)
            }
        } catch (e: IOException) {
            // Only IOException is turned into a reset; other exceptions leave the launched
            // coroutine.
            CardExchangeReset(this)()
        }
    }

    /** 本机取消：读方在下一轮发 CANCEL，随后两边回到待贴。 */
    fun cancel() {
        cancelPending = true
        // The card side never sends a cancel; both sides simply prepare a fresh round.
        viewModelScope.launch { prepare() }
    }

    // ---------------- 亲属 ----------------

    fun toggleScope(personId: String) {
        _ui.update { s -> s.copy(scopeSelected = if (personId in s.scopeSelected) s.scopeSelected - personId else s.scopeSelected + personId) }
    }

    fun confirmScope() {
        // In the relatives flow the scope step comes before prepare, so selfId is usually null
        // here and the database is asked for self.
        viewModelScope.launch { confirmScopeSelection(_ui.value, selfId ?: db.personDao().getSelf()?.id ?: return@launch) }
    }

    private suspend fun enterRelatives(plan: RestorePlan) {
        val me = selfId ?: return
        val local = backup.localFamilySide()
        relLocal = local
        // If a remote id has more than one row, associate keeps the last one.
        relKnownMap = db.personAliasDao().getAll().associate { it.remotePersonId to it.localPersonId }
        val (peerItems, localPart) = withContext(Dispatchers.Default) { enterRelativesPick(plan, local, me) }
        // The peer's own record is found by the Hello's selfId. If it is missing, the name and id
        // are empty and gender defaults to MALE.
        val peerSelf = plan.persons.firstOrNull { it.id == peerHello?.selfId }
        _ui.update {
            it.copy(stage = Stage.REL_IDENTIFY, relPeerItems = peerItems, relLocalItems = localPart.first,
                relLocalGenders = localPart.second, relLocalSelfId = me,
                relPeerSelfName = peerSelf?.name.orEmpty(), relPeerSelfId = peerSelf?.id.orEmpty(),
                relPeerSelfGender = peerSelf?.gender ?: Gender.MALE)
        }
    }

    /** 亲属判定：对方本人即本机某人 [localId]，随后进入选人 / 预览。 */
    fun identifyPeer(localId: String) {
        val peerId = _ui.value.relPeerSelfId
        relPeerAnchor = mapOf(peerId to localId)
        _ui.update { it.copy(stage = Stage.REL_PICK) }
        viewModelScope.launch { relPreview() }
    }

    /**
     * Each manual pick recomputes the whole preview.
     */
    fun pickRelative(remoteId: String, localId: String) { relManual[remoteId] = localId; viewModelScope.launch { relPreview() } }

    private suspend fun relPreview() {
        val plan = peerPlan ?: return
        val local = relLocal ?: return
        val me = selfId ?: return
        // relBusy stays true only while the merge is being computed.
        _ui.update { it.copy(relBusy = true) }
        when (val r = withContext(Dispatchers.Default) { computeRelMergeResult(local, backup.mergeSideOf(plan), me) }) {
            is FamilyMerge.Result.Reject -> _ui.update { it.copy(relBusy = false, relError = r.reason) }
            is FamilyMerge.Result.Ok -> _ui.update {
                it.copy(relBusy = false, relError = null, stage = Stage.REL_PREVIEW, relPlan = r.plan,
                    relNewAliases = r.plan.mapping.count { (s, l) -> s != l && relKnownMap[s] != l })
            }
        }
    }

    fun confirmRelatives() {
        // Nothing happens until relPreview has produced a plan.
        val p = _ui.value.relPlan ?: return
        viewModelScope.launch {
            try {
                // Avatars come from the peer's plan, and the aliases are saved inside the import
                // call.
                backup.importFamilyMerge(p, peerPlan?.avatars.orEmpty()) { persistRelAliases(p) }
                _ui.update { it.copy(stage = Stage.REL_DONE, relDoneText = "已并入 ${p.newPersons.size} 位家人") }
            } catch (e: Exception) {
                // On failure the stage stays as it is, and only relError is set.
                _ui.update { it.copy(relError = "合并失败，请重试") }
            }
        }
    }

    /** 本机可选的人：姓名 + 称谓 + 已故标记，及性别表。 */
    internal fun localPickItems(side: FamilyMerge.Side, selfId: String): Pair<List<PersonPickItem>, Map<String, Gender>> {
        // Kinship is resolved outward from selfId across the local graph.
        val g = ShareImport.graphOf(side.persons, side.relationships, side.dates, lunar)
        val kinship = engine.resolveAll(g, selfId)
        return side.persons.map { p ->
            val k = kinship[p.id]
            // Unrelated or unresolved people get no title, and self is always "我".
            val title = when {
                p.id == selfId -> "我"
                k == null || k.kind == KinshipKind.UNRELATED -> null
                else -> k.standardTitle
            }
            val info = listOfNotNull(title, if (p.livingStatus == LivingStatus.DECEASED) "已故" else null).joinToString(" · ")
            // The label is the name alone, or the name followed by "（title · 已故）", where either
            // part may be absent.
            PersonPickItem(p.id, p.name, "${p.name}${if (info.isNotEmpty()) "（$info）" else ""}")
        } to side.persons.associate { it.id to it.gender }
    }

    companion object {
        /**
         * The KIND values match tapKind, and the REJECT codes are sent on the wire. A localReject
         * of 0 means no reject.
         */
        const val KIND_SPOUSE: Byte = 0
        const val KIND_RELATIVES: Byte = 1
        const val REJECT_GENDER: Byte = 1
        const val REJECT_OWN_SPOUSE: Byte = 2
        const val REJECT_PEER_SPOUSE: Byte = 3
        const val REJECT_DECLINED: Byte = 4
        const val REJECT_MODE: Byte = 5
        const val REJECT_DATA: Byte = 6
        /**
         * SHOW_LEAD_MS is how far ahead on the shared clock both phones start the show.
         */
        private const val SHOW_LEAD_MS = 1500L
        private const val POLL_MS = 150L
        private const val PAYLOAD_TRIES = 40
        private const val MAX_FAMILY_LABELS = 6
    }
}
