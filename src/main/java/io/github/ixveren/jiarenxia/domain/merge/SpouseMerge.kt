/*
 * Plans how a spouse's remote family tree, given as a snapshot of persons, phones, relationships
 * and dates, is folded into the local tree when the two selves marry. `plan` first validates the
 * two selves and any spouse each side already has, then seeds remote-to-local matches from
 * `knownMap`, the spouse slots and `remote.origins`. From those seeds it walks outward
 * breadth-first over the five relation kinds and collects unconfirmed matches as candidates. It
 * then renames colliding ids, rewrites remote records onto merged ids and drops what the local
 * side already holds. Relationships go through `RelationGraph`, and date or name disagreements are
 * gathered as conflicts. The caller shows the candidates and calls `plan` again with the confirmed
 * remote ids in `approved`.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import java.util.UUID

/**
 * 配偶合并：双方的“我”结为夫妻时，规划如何把对方的家谱并入本机。
 * 从配偶位与已登记的对应关系出发，沿父母 / 子女 / 兄弟姐妹 / 配偶 / 堂表亲做 BFS，
 * 仅当两边同一位置的 (姓名, 性别) 恰好各出现一份时才匹配；未经确认的先列为候选。
 */
object SpouseMerge {
    /**
     * `plan` returns `Reject` only from its opening checks, before any matching happens, and the
     * reason is a user-facing message.
     */
    sealed class Result {
        data class Ok(val plan: MergePlan) : Result()

        data class Reject(val reason: String) : Result()
    }

    /** 待用户确认的匹配：远端 [remoteId] 可能就是本机 [localId] */
    data class MatchCandidate(
        val remoteId: String,
        val localId: String,
        val name: String,
        /** 形成该候选的依据，如「某人的儿子」 */
        val desc: String,
        /** true = 候选落在对方录入的配偶位置上 */
        val blocking: Boolean = false,
    )

    /** 合并方案：应新增的人 / 关系 / 手机号 / 日期 + 远端 id → 合并后 id 的映射 */
    data class MergePlan(
        /** 远端 id → 本机 id（已匹配为同一人） */
        val idMap: Map<String, String>,
        /** 远端独有、需新增的人 */
        val newPersons: List<PersonEntity>,
        val newRelationships: List<RelationshipEntity>,
        val newPhones: List<PhoneNumberEntity>,
        val newDates: List<ImportantDateEntity>,
        val mergedNames: List<String>,
        /** 远端 id → 合并后 id */
        val mapping: Map<String, String>,
        /** 姓名、日期或关系上两边不一致的地方 */
        val conflicts: List<PlanConflict>,
        /** 无法自动认定为同一人的匹配，待用户确认后通过 approved 重新规划 */
        val candidates: List<MatchCandidate> = emptyList(),
    ) {
        /**
         * Only the four record lists count here, so a plan that has just candidates, conflicts or
         * matched ids still reports empty.
         */
        fun empty() = newPersons.isEmpty() && newRelationships.isEmpty() && newPhones.isEmpty() && newDates.isEmpty()
    }

    data class PlanConflict(
        val localName: String,
        val field: String,
        val localValue: String,
        val remoteValue: String,
    )

    /**
     * `origins` is read only from the remote snapshot; the local snapshot's map is never
     * consulted.
     */
    data class Snapshot(
        val persons: List<PersonEntity>,
        val phones: List<PhoneNumberEntity>,
        val relationships: List<RelationshipEntity>,
        val dates: List<ImportantDateEntity>,
        /** 人 id → 对方标注的该人在本机对应的人 id */
        val origins: Map<String, String> = emptyMap(),
    )

    /**
     * The order matters: rejections first, then seeding and BFS matching, then id renaming, and
     * only then record rewriting, because `rewrite` depends on the final `idMap` and
     * `remoteNewIds`.
     */
    fun plan(
        local: Snapshot,
        remote: Snapshot,
        myId: String,
        peerSelfId: String,
        /** 已登记的对应关系：key=远端人 id，value=本机人 id */
        knownMap: Map<String, String> = emptyMap(),
        /** 已获用户确认（[MergePlan.candidates]）的远端 id */
        approved: Set<String> = emptySet(),
    ): Result {
        val me = local.persons.find { it.id == myId }
        /**
         * The peer is looked up before `me`, so when both are missing the peer-side message is the
         * one returned.
         */
        val peer = remote.persons.find { it.id == peerSelfId }
            ?: return Result.Reject("对方资料不完整")
        if (me == null) return Result.Reject("未找到本机的“我”")
        if (me.gender == peer.gender) return Result.Reject("结为夫妻需要一男一女")

        val localById = local.persons.associateBy { it.id }
        val remoteById = remote.persons.associateBy { it.id }

        // 已登记的对应关系：只保留两边都还存在的人
        val seeded = mutableMapOf<String, String>()
        /**
         * Drops registered pairs where either person no longer exists, so a stale `knownMap` entry
         * cannot point at a deleted person.
         */
        knownMap.forEach { (rid, lid) ->
            if (remoteById[rid] != null && localById[lid] != null) seeded[rid] = lid
        }

        // 本机已有配偶且不是对方（也不是登记的对方对应人）时拒绝
        val mySpouse = spouseOf(local, myId)
        val peerSelfLocal = seeded[peerSelfId]
        /**
         * Rejects when the local spouse differs from the peer by name or gender and is not
         * registered as the peer. A spouse with the same name and gender passes this check and is
         * left to the approval step below.
         */
        if (mySpouse != null && (mySpouse.name != peer.name || mySpouse.gender != peer.gender) &&
            peerSelfLocal != mySpouse.id
        ) return Result.Reject("你的家人里已经有配偶了")
        // 登记的对方对应人与本机配偶不是同一人
        if (peerSelfLocal != null && mySpouse != null && peerSelfLocal != mySpouse.id) {
            return Result.Reject("配偶与配对记录不一致")
        }
        val peerSpouse = spouseOf(remote, peerSelfId)
        /**
         * The mirror check on the remote side also accepts a remote spouse whom either `knownMap`
         * or the peer's `origins` already ties to `myId`.
         */
        if (peerSpouse != null && (peerSpouse.name != me.name || peerSpouse.gender != me.gender) &&
            seeded[peerSpouse.id] != myId && remote.origins[peerSpouse.id] != myId
        ) {
            return Result.Reject("对方的家人里已经有配偶了")
        }

        val idMap = mutableMapOf<String, String>() // remote原id → local id
        idMap.putAll(seeded)
        // 本次新匹配上的人（不含已登记的）
        val freshMatched = mutableMapOf<String, String>()
        // 待用户确认的匹配
        val candidates = mutableMapOf<String, MatchCandidate>()

        /**
         * Entries from `seeded` are never recorded in `freshMatched`, so `mergedNames` lists only
         * people matched in this run.
         */
        fun matched(remoteId: String, localId: String, fresh: Boolean) {
            idMap[remoteId] = localId
            if (fresh && remoteId !in seeded) freshMatched[remoteId] = localId
        }

        // 对方就是本机已录入的配偶：须经用户确认
        if (mySpouse != null && !idMap.containsKey(peerSelfId)) {
            // Reaching this line means the local spouse has the peer's name and gender but no
            // registered link, so it must be confirmed explicitly rather than offered as a
            // candidate.
            if (peerSelfId !in approved) return Result.Reject("请先确认对方就是你录入的配偶")
            matched(peerSelfId, mySpouse.id, true)
        }
        // 对方录入的配偶就是本机的“我”
        if (peerSpouse != null && !idMap.containsKey(peerSpouse.id)) {
            // An `origins` entry pointing at `myId` is enough on its own. A name and gender match
            // needs approval of either the spouse id or the peer id, and otherwise becomes a
            // blocking candidate.
            val viaSelfRef = remote.origins[peerSpouse.id] == myId
            val viaName = peerSpouse.name == me.name && peerSpouse.gender == me.gender
            if (viaSelfRef || viaName) {
                if (viaSelfRef || peerSpouse.id in approved || peerSelfId in approved) {
                    matched(peerSpouse.id, myId, true)
                } else candidates[peerSpouse.id] = MatchCandidate(
                    peerSpouse.id, myId, me.name, "对方录入的配偶", blocking = true,
                )
            }
        }

        // 对方标注来自本机的人：(姓名, 性别) 一致或已确认则匹配，否则列为候选
        for (p in remote.persons) {
            // Skips people already matched or pending and skips the peer itself, so an `origins`
            // entry never overrides a spouse-slot decision.
            if (p.id in idMap || p.id in candidates || p.id == peerSelfId) continue
            val lid = remote.origins[p.id] ?: continue
            val lp = localById[lid] ?: continue
            // `me` is matched only through the remote spouse slot, never through an arbitrary
            // `origins` entry.
            if (lp.id == myId) continue
            if ((lp.name == p.name && lp.gender == p.gender) || p.id in approved) {
                matched(p.id, lid, true)
            } else {
                candidates[p.id] = MatchCandidate(p.id, lid, lp.name, "对方标注此人来自本机「" + p.name + "」")
            }
        }

        // 从已匹配的人与候选出发，沿各类关系做 BFS
        val queue = ArrayDeque<Pair<String, String>>()
        /**
         * `enqueued` lets each remote id be expanded at most once, even when it is reached again
         * as a neighbour.
         */
        val enqueued = HashSet<String>()
        fun enqueue(rid: String, lid: String) {
            if (enqueued.add(rid)) queue.add(rid to lid)
        }
        idMap.forEach { (rid, lid) -> enqueue(rid, lid) }
        /**
         * Candidates are expanded too, so matching spreads past people who are not yet confirmed.
         * Their neighbours mostly become candidates themselves until approved.
         */
        candidates.values.forEach { enqueue(it.remoteId, it.localId) }

        // 本机人是否已被某个远端人占用（防一本机 ↔ 多远端）
        fun isLocalTaken(lid: String) =
            idMap.values.any { it == lid } || candidates.values.any { it.localId == lid }

        /**
         * Every match or candidate claims its local person through `isLocalTaken`, which keeps one
         * local person from being paired with two remote ones.
         */
        while (queue.isNotEmpty()) {
            val (rid, lid) = queue.removeFirst()
            // Queued ids missing from the remote persons are skipped without expansion.
            val viaName = remoteById[rid]?.name ?: continue
            for (kind in RelKind.entries) {
                val remoteNbrs = neighbors(remote, rid, kind)
                    .filter { it.id !in idMap && it.id !in candidates && it.id != peerSelfId }
                if (remoteNbrs.isEmpty()) continue
                // 本机端同类邻居（仅未被占用者）
                val localNbrs = neighbors(local, lid, kind)
                    .filter { it.id != myId && !isLocalTaken(it.id) }
                if (localNbrs.isEmpty()) continue
                val remoteGroups = remoteNbrs.groupBy { it.name to it.gender }
                val localGroups = localNbrs.groupBy { it.name to it.gender }
                for ((key, rs) in remoteGroups) {
                    val ls = localGroups[key] ?: continue
                    // 仅在两边恰好各一份时才对应
                    if (rs.size != 1 || ls.size != 1) continue
                    val r = rs[0].id
                    val l = ls[0].id
                    // Once `r` is in `idMap` or `candidates`, it is filtered out of every later
                    // neighbour list, so it cannot be re-matched from another path.
                    if (r in approved) matched(r, l, true)
                    else candidates[r] = MatchCandidate(r, l, ls[0].name, viaName + "的" + kindLabel(kind, ls[0].gender))
                    enqueue(r, l)
                }
            }
        }

        // 未匹配的远端人：id 撞本机且不是同一人时换新 id，避免覆盖本机数据
        val remoteNewIds = HashMap<String, String>() // remote id -> 合并后 id
        /**
         * Every remote person not in `idMap` ends up in `remoteNewIds`, which is why the `!!` in
         * `newPersons` holds.
         */
        for (p in remote.persons) {
            if (p.id in idMap) continue
            val existing = localById[p.id] ?: run {
                remoteNewIds[p.id] = p.id
                continue
            }
            // A same-id person with the same name and gender is taken as the same person. This
            // runs after the BFS, so such matches do not seed further matching.
            if (existing.name == p.name && existing.gender == p.gender) {
                matched(p.id, p.id, true)
                continue
            }
            remoteNewIds[p.id] = newId("p")
        }
        /**
         * Lookup order is matched local id, then renamed id, then the id unchanged, which covers
         * ids absent from the remote persons.
         */
        fun rewrite(id: String) = idMap[id] ?: remoteNewIds[id] ?: id

        // 新记录的 id 若撞本机，换新 id
        val localRelIds = local.relationships.map { it.id }.toHashSet()
        /**
         * Only collisions with local ids get a fresh id. Remote records with no collision keep
         * their own ids.
         */
        fun relId(id: String) = if (id in localRelIds) newId("r") else id
        val localPhoneIds = local.phones.map { it.id }.toHashSet()
        fun phoneId(id: String) = if (id in localPhoneIds) newId("p") else id
        val localDateIds = local.dates.map { it.id }.toHashSet()
        fun dateId(id: String) = if (id in localDateIds) newId("d") else id

        /**
         * Remote self flags are cleared so the merged tree keeps the local `me` as the only self.
         */
        val newPersons = remote.persons.filter { it.id !in idMap }
            .map { it.copy(id = remoteNewIds[it.id]!!, isSelf = false) }

        val conflicts = mutableListOf<PlanConflict>()
        /**
         * Keys ignore direction and `relativeAgeOrder`, so a remote relation between an
         * already-linked pair of the same type is dropped. Duplicates within the remote list are
         * dropped as well.
         */
        val existingKeys = local.relationships.map { pairKey(it) }.toHashSet()
        val newRels = remote.relationships.mapNotNull { rel ->
            val nr = normalizeRel(rel.copy(id = relId(rel.id), sourcePersonId = rewrite(rel.sourcePersonId), targetPersonId = rewrite(rel.targetPersonId)))
            if (pairKey(nr) in existingKeys) null else {
                existingKeys += pairKey(nr)
                nr
            }
        }.toMutableList()
        // 补上双方之间的配偶关系
        val peerLocal = rewrite(peerSelfId)
        /**
         * The spouse link is checked on the rewritten peer id, so a matched peer is looked up
         * under its local id.
         */
        val spouseKey = unorderedKey(myId, peerLocal, RelationshipType.SPOUSE)
        val hasSpouseLink = existingKeys.any { it.first == spouseKey.first && it.second == RelationshipType.SPOUSE }
        if (!hasSpouseLink) {
            // The smaller id becomes source, the same ordering `normalizeRel` applies, so the key
            // stays consistent.
            val (source, target) = if (myId < peerLocal) myId to peerLocal else peerLocal to myId
            newRels += RelationshipEntity(
                newId("r"),
                source,
                target,
                RelationshipType.SPOUSE,
                null,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
            )
        }
        // 逐条校验新关系，通过的加入图；非重复的违规记为冲突
        val graph = RelationGraph(local.persons.associateBy { it.id } + newPersons.associateBy { it.id }, local.relationships)
        val checkedRels = ArrayList<RelationshipEntity>(newRels.size)
        for (nr in newRels) {
            // A null result means the relation is accepted and added to the graph, so later checks
            // see it. Results flagged `identical` are dropped silently, and all other violations
            // become conflicts with an empty person name.
            val v = graph.check(nr)
            if (v == null) {
                graph.add(nr)
                checkedRels.add(nr)
            } else if (!v.identical) {
                conflicts += PlanConflict("", "relation", v.reason, graph.describe(nr))
            }
        }
        /**
         * The list is refilled in place with only the relations that passed, in their original
         * order.
         */
        newRels.clear()
        newRels.addAll(checkedRels)
        val newPhones = mutableListOf<PhoneNumberEntity>()
        val localPhoneKey = local.phones.map { it.personId to it.number }.toSet()
        for (ph in remote.phones) {
            val pid = rewrite(ph.personId)
            // Deduplicates by (person, number) against both the local phones and phones already
            // planned. The record id is ignored here.
            val alreadyHas = (localPhoneKey + newPhones.map { it.personId to it.number }).contains(pid to ph.number)
            if (!alreadyHas) newPhones += ph.copy(id = phoneId(ph.id), personId = pid)
        }
        /**
         * With `associateBy`, the last local date wins when one person has two dates of the same
         * type.
         */
        val localDates = local.dates.associateBy { it.personId to it.type }
        val newDates = mutableListOf<ImportantDateEntity>()
        /**
         * `seenDate` keeps at most one new date per (merged person, type), so later remote
         * duplicates are skipped.
         */
        val seenDate = HashSet<Pair<String, Any>>()
        for (d in remote.dates) {
            val pid = rewrite(d.personId)
            val key = pid to d.type
            // 远端独有人的日期直接新增；已有的人按 (人, 类型) 与本机比对
            if (d.personId in remoteNewIds) {
                if (seenDate.add(key)) newDates += d.copy(id = dateId(d.id), personId = pid)
                continue
            }
            val existing = localDates[key]
            when {
                existing == null -> {
                    if (seenDate.add(key)) newDates += d.copy(id = dateId(d.id), personId = pid)
                }
                // A differing date is recorded as a conflict and is not added. An equal date is
                // skipped because the local one already exists.
                !sameDate(existing, d) -> {
                    // `pid` is already the local id here, so the conflict names the person as the
                    // local side knows them.
                    val name = localById[pid]?.name.orEmpty()
                    conflicts += PlanConflict(name, d.type.name, describeDate(existing), describeDate(d))
                }
            }
        }
        // 匹配为同一人但姓名不同的，记为冲突
        for ((rid, lid) in idMap) {
            // Covers seeded, fresh and same-id matches alike, because all of them sit in `idMap`
            // by now.
            val lp = localById[lid] ?: continue
            val rp = remoteById[rid] ?: continue
            if (lp.name != rp.name) conflicts += PlanConflict(lp.name, "name", lp.name, rp.name)
        }
        // 本次新匹配上的本机人姓名（不含“我”）
        val mergedNames = freshMatched.values.mapNotNull { localById[it]?.name }.filter { it != me.name }
        /**
         * `mapping` covers every remote person, both matched and new, while `idMap` holds only the
         * matched ones.
         */
        return Result.Ok(MergePlan(
            idMap, newPersons, newRels, newPhones, newDates,
            mergedNames,
            mapping = remote.persons.associate { it.id to rewrite(it.id) },
            conflicts = conflicts,
            candidates = candidates.values.toList(),
        ))
    }

    /**
     * Any gender other than `MALE` gets the female label.
     */
    private fun kindLabel(kind: RelKind, g: Gender): String = when (kind) {
        RelKind.PARENT -> if (g == Gender.MALE) "父亲" else "母亲"
        RelKind.CHILD -> if (g == Gender.MALE) "儿子" else "女儿"
        RelKind.SIBLING -> if (g == Gender.MALE) "兄弟" else "姐妹"
        RelKind.SPOUSE -> "配偶"
        RelKind.COUSIN -> "堂表亲"
    }

    private enum class RelKind { PARENT, CHILD, SIBLING, SPOUSE, COUSIN }

    /**
     * Uses the first SPOUSE relation that touches `selfId`, and returns null when there is none or
     * when the other end is not among the persons.
     */
    private fun spouseOf(s: Snapshot, selfId: String): PersonEntity? {
        val rel = s.relationships.find {
            it.type == RelationshipType.SPOUSE &&
                (it.sourcePersonId == selfId || it.targetPersonId == selfId)
        } ?: return null
        val spouseId = if (rel.sourcePersonId == selfId) rel.targetPersonId else rel.sourcePersonId
        return s.persons.find { it.id == spouseId }
    }

    /** 某人在各方向上的邻居（父母 / 子女 / 兄弟姐妹 / 配偶 / 堂表亲） */
    private fun neighbors(s: Snapshot, selfId: String, kind: RelKind): List<PersonEntity> {
        // A PARENT relation runs from parent (source) to child (target), so PARENT neighbours are
        // sources and CHILD neighbours are targets. The other three kinds are read in both
        // directions.
        val out = mutableListOf<PersonEntity>()
        s.relationships.forEach { r ->
            val other = when (kind) {
                RelKind.PARENT -> if (r.type == RelationshipType.PARENT && r.targetPersonId == selfId) r.sourcePersonId else return@forEach
                RelKind.CHILD -> if (r.type == RelationshipType.PARENT && r.sourcePersonId == selfId) r.targetPersonId else return@forEach
                RelKind.SIBLING -> when {
                    r.type != RelationshipType.SIBLING -> return@forEach
                    selfId == r.sourcePersonId -> r.targetPersonId
                    selfId == r.targetPersonId -> r.sourcePersonId
                    else -> return@forEach
                }
                RelKind.SPOUSE -> when {
                    r.type != RelationshipType.SPOUSE -> return@forEach
                    selfId == r.sourcePersonId -> r.targetPersonId
                    selfId == r.targetPersonId -> r.sourcePersonId
                    else -> return@forEach
                }
                RelKind.COUSIN -> when {
                    r.type != RelationshipType.COUSIN -> return@forEach
                    selfId == r.sourcePersonId -> r.targetPersonId
                    selfId == r.targetPersonId -> r.sourcePersonId
                    else -> return@forEach
                }
            }
            // Relations whose other end is not among the persons are skipped.
            s.persons.find { it.id == other }?.let { out += it }
        }
        return out
    }

    /**
     * `year` may be null and is compared as is, so a date with a year never equals one without.
     */
    private fun sameDate(a: ImportantDateEntity, b: ImportantDateEntity) =
        a.year == b.year && a.month == b.month && a.day == b.day &&
            a.calendarType == b.calendarType && a.isLeapMonth == b.isLeapMonth

    /**
     * For example, a lunar date with no year, leap month 4 and day 5 reads "农历 闰4月5日".
     */
    private fun describeDate(d: ImportantDateEntity) =
        "${if (d.calendarType == CalendarType.LUNAR) "农历" else "公历"} " +
            "${d.year?.let { "${it}年" }.orEmpty()}${if (d.isLeapMonth) "闰" else ""}${d.month}月${d.day}日"

    /** 配偶 / 兄弟姐妹 / 堂表亲是无向关系：`source > target` 时对调两端，兄弟姐妹与堂表亲同时翻转 `relativeAgeOrder` */
    fun normalizeRel(r: RelationshipEntity): RelationshipEntity {
        // PARENT and any other directed type pass through unchanged.
        if (r.type != RelationshipType.SPOUSE && r.type != RelationshipType.SIBLING &&
            r.type != RelationshipType.COUSIN
        ) return r
        // Equal ids also return unchanged, so a self-loop is never flipped.
        if (r.sourcePersonId <= r.targetPersonId) return r
        return r.copy(
            sourcePersonId = r.targetPersonId,
            targetPersonId = r.sourcePersonId,
            relativeAgeOrder = if (r.type == RelationshipType.SIBLING || r.type == RelationshipType.COUSIN) {
                // Swapping the ends reverses which person is older, so the order is inverted to
                // keep its meaning. For spouses, the order is kept as is.
                r.relativeAgeOrder?.inverse()
            } else {
                r.relativeAgeOrder
            },
        )
    }

    /** 关系的无序端点键（a-b 与 b-a 视为同一条） */
    private fun pairKey(r: RelationshipEntity): Pair<Pair<String, String>, RelationshipType> =
        unorderedKey(r.sourcePersonId, r.targetPersonId, r.type)

    /**
     * For example, ("b", "a", SPOUSE) and ("a", "b", SPOUSE) both give (("a", "b"), SPOUSE).
     */
    private fun unorderedKey(
        a: String,
        b: String,
        t: RelationshipType,
    ): Pair<Pair<String, String>, RelationshipType> = (if (a < b) a to b else b to a) to t

    /**
     * The prefix marks the record kind; the rest is a random UUID, for example "r-" followed by
     * the UUID text.
     */
    private fun newId(prefix: String) = "$prefix-${UUID.randomUUID()}"
}
