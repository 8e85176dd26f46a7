/*
 * Builds a merge plan for folding an exported dataset (the remote side) into the local one, and
 * returns data rather than writing anything. `plan` first fixes remote→local matches: confirmed
 * anchors, then the known map, then same id with the same gender. It may then attach one remote
 * person as a new local person. Next it walks outward from the matches along relations to propose
 * candidates. With the matches settled, it assigns landed ids and builds people, field conflicts,
 * relations checked through one growing `RelationGraph`, avatars, phones, dates and reminder
 * settings. `idMap`, `localTaken` and the candidate tables are shared mutable state that `propose`
 * updates during the walk, so `rewrite` is only meaningful after step 2.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.normalizePhone
import java.util.UUID
import kotlin.collections.ArrayDeque

/**
 * 资料合并：把一份导出资料并入本机资料库。
 *
 * 先确定远端与本机的同一人，再沿已有关系找出待确认的候选；并入的每条关系都经 [RelationGraph] 校验，
 * 方向先经 [SpouseMerge.normalizeRel] 统一。与已有关系相同的远端关系直接跳过，不合法的记为关系冲突。
 */
object FamilyMerge {

    /**
     * Rows of one dataset, used for both the local and the remote side; prefs and offsets default
     * to empty, so a side without reminder data still plans.
     */
    data class Side(
        val persons: List<PersonEntity>,
        val phones: List<PhoneNumberEntity>,
        val relationships: List<RelationshipEntity>,
        val dates: List<ImportantDateEntity>,
        val prefs: List<ReminderPreferenceEntity> = emptyList(),
        val offsets: List<ReminderOffsetEntity> = emptyList(),
    )

    /** 把远端某人以 [role] 挂到本机本人身上。 */
    data class Bridge(val remoteId: String, val role: RelationRole)

    /** 把远端某人作为新人，以 [role] 挂到本机某人 [localAnchorId] 身上。 */
    data class RemoteAnchor(val remoteId: String, val localAnchorId: String, val role: RelationRole)

    /** 字段冲突的标识：本机人 + 字段名。 */
    data class ConflictKey(val localPersonId: String, val field: String)

    /**
     * Invalid entries in `anchors` reject the plan, while unusable `knownMap` entries are skipped
     * silently; `now` and `newId` are injected so that every timestamp and fresh id in the plan
     * comes from them.
     */
    data class Request(
        val local: Side,
        val remote: Side,
        val localSelfId: String,
        /** 用户已确认的指认：remoteId → localId。 */
        val anchors: Map<String, String> = emptyMap(),
        /** 先前已知的对应：remoteId → localId。 */
        val knownMap: Map<String, String> = emptyMap(),
        /** 用户同意并入的候选 remoteId。 */
        val approved: Set<String> = emptySet(),
        /** 选用远端值的冲突；未选中的保留本机值。 */
        val takeRemote: Set<ConflictKey> = emptySet(),
        val bridge: Bridge? = null,
        val remoteAnchor: RemoteAnchor? = null,
        val now: Long = System.currentTimeMillis(),
        val newId: () -> String = { UUID.randomUUID().toString() },
    )

    /** 候选对应：经已确定的人沿同一关系找到的同性的人，需要用户确认。 */
    data class Candidate(
        val remoteId: String,
        val localId: String,
        val remoteName: String,
        val localName: String,
        val desc: String,
        val nameDiffers: Boolean,
        /** 拒绝后这人作为新人会卷入关系冲突。 */
        val conflictIfDeclined: Boolean,
    )

    /**
     * `aId` and `bId` are landed ids (after rewrite), `desc` comes from `graph.describe` and
     * `reason` from the check that failed.
     */
    data class RelationConflict(val aId: String, val bId: String, val desc: String, val reason: String)

    /**
     * `key.field` is "name", "livingStatus", "siblingRank" or the enum name of a date type, as set
     * by `plan` and `handleDateConflict`.
     */
    data class FieldConflict(
        val key: ConflictKey,
        val personName: String,
        val fieldLabel: String,
        val localValue: String,
        val remoteValue: String,
        /** 是否采用远端值。 */
        val takeRemote: Boolean,
    )

    /** 由 [plan] 算出的合并计划。 */
    data class Plan(
        val idMap: Map<String, String>,
        val newPersons: List<PersonEntity>,
        val newRelationships: List<RelationshipEntity>,
        val newPhones: List<PhoneNumberEntity>,
        val newDates: List<ImportantDateEntity>,
        val newPrefs: List<ReminderPreferenceEntity>,
        val newOffsets: List<ReminderOffsetEntity>,
        val personUpdates: List<PersonEntity>,
        val dateUpdates: List<ImportantDateEntity>,
        val avatarAdds: List<AvatarAdd>,
        val candidates: List<Candidate>,
        val conflicts: List<FieldConflict>,
        val relationConflicts: List<RelationConflict>,
        /** remoteId → 合并后的本机 id。 */
        val mapping: Map<String, String>,
    ) {
        // Candidates and conflicts alone are not writes; only lists that would change stored rows
        // count here.
        fun hasWrites(): Boolean = newPersons.isNotEmpty() || newRelationships.isNotEmpty() ||
            newPhones.isNotEmpty() || newDates.isNotEmpty() || newPrefs.isNotEmpty() ||
            newOffsets.isNotEmpty() || personUpdates.isNotEmpty() || dateUpdates.isNotEmpty() ||
            avatarAdds.isNotEmpty()

        // True when the plan would write nothing and there is nothing for the user to review.
        fun nothingToShow(): Boolean = !hasWrites() && candidates.isEmpty() &&
            conflicts.isEmpty() && relationConflicts.isEmpty()
    }

    /** 要拷贝的头像：目标本机人 [localPersonId]、远端文件名，以及目标是否是新加入的人 [isNewPerson]。 */
    data class AvatarAdd(val localPersonId: String, val remoteFileName: String, val isNewPerson: Boolean)

    /**
     * `Reject` is returned for bad anchors, a bad remote anchor or an invalid bridge; conflicting
     * remote relations do not reject, they go into `relationConflicts`.
     */
    sealed class Result {
        data class Ok(val plan: Plan) : Result()
        data class Reject(val reason: String) : Result()
    }

    /**
     * 算合并计划（新 id 与时间只取自 [Request.newId]/[Request.now]）；
     * 指认或挂接不合法时返回 [Result.Reject]。
     */
    fun plan(req: Request): Result {
        // These are `var` because step 1b may add a new person and relation, and every later step
        // must see them as local.
        var localById = req.local.persons.associateBy { it.id }
        var localRels = req.local.relationships
        // Copied with the anchor person and relation so that local-side `neighbors` in step 2 can
        // walk through the new edge.
        var local = req.local
        val remoteById = req.remote.persons.associateBy { it.id }

        // Set only when the remote anchor is applied; appended to `newPersons` and
        // `newRelationships` later, since they are not stored yet.
        var anchorNew: PersonEntity? = null
        var anchorRel: RelationshipEntity? = null
        // === 1. 确定的对应：用户指认 > 已知对应 > 同 id 同性 ===
        val idMap = LinkedHashMap<String, String>() // remoteId → localId
        // Each local person may be claimed by at most one remote person; every matching path
        // checks and fills this set.
        val localTaken = HashSet<String>()
        // Any missing person, gender mismatch, or local person named twice rejects the whole plan.
        for ((rid, lid) in req.anchors) {
            val rp = remoteById[rid]
            val lp = localById[lid]
            if (rp == null || lp == null) return Result.Reject("指认的人物在资料里不存在")
            if (rp.gender != lp.gender) {
                return Result.Reject("「${rp.name}」和「${lp.name}」性别不同，不能是同一个人")
            }
            if (!localTaken.add(lid)) return Result.Reject("「${lp.name}」被指认了两次")
            idMap[rid] = lid
        }
        // A known pair is skipped if the remote person is already anchored or absent, the local
        // person is gone, the genders differ, or the local person is taken.
        for ((rid, lid) in req.knownMap) {
            if (rid in idMap || remoteById[rid] == null) continue
            val lp = localById[lid] ?: continue
            if (remoteById.getValue(rid).gender == lp.gender && lid !in localTaken) {
                idMap[rid] = lid
                localTaken.add(lid)
            }
        }
        // 本机有同 id 且同性的人，直接视为同一人
        for (p in req.remote.persons) {
            // Example: remote "p1" and local "p1", both female and unclaimed, match; if the
            // genders differ, remote "p1" stays unmatched and gets a fresh id in step 3.
            if (p.id in idMap) continue
            val lp = localById[p.id]
            if (lp != null && lp.gender == p.gender && lp.id !in localTaken) {
                idMap[p.id] = lp.id
                localTaken.add(lp.id)
            }
        }

        // === 1b. 远端某人作为新人挂到本机某人身上 ===
        req.remoteAnchor?.let { ra ->
            if (ra.remoteId !in idMap) {
                // This branch runs only when the remote person is not already matched; otherwise
                // the remote anchor is ignored without error.
                val rp = remoteById[ra.remoteId] ?: return Result.Reject("指认的人物在资料里不存在")
                val lp = localById[ra.localAnchorId] ?: return Result.Reject("指认的人物在本机不存在")
                // The new person takes name, gender, living status and sibling rank from the
                // remote person, and its id and timestamps from the request.
                val np = PersonEntity(
                    req.newId(), rp.name, rp.gender, null, null,
                    rp.livingStatus, false, rp.siblingRank, req.now, req.now,
                )
                // The role is turned into source, target and type with the new person first, then
                // normalized, so its direction matches how the graph compares relations.
                val spec = ra.role.toRelationshipSpec(np.id, lp.id)
                val rel = SpouseMerge.normalizeRel(
                    RelationshipEntity(
                        id = req.newId(), sourcePersonId = spec.sourcePersonId,
                        targetPersonId = spec.targetPersonId, type = spec.type,
                        relativeAgeOrder = spec.relativeAgeOrder,
                        createdAt = req.now, updatedAt = req.now,
                    ),
                )
                // Checked against local people plus the new person; any violation rejects the
                // plan.
                RelationGraph(localById + (np.id to np), localRels).check(rel)?.let { return Result.Reject(it.reason) }
                idMap[ra.remoteId] = np.id
                localTaken.add(np.id)
                anchorNew = np
                anchorRel = rel
                // Later steps read `localById`, `localRels` and `local`, so all three must include
                // the anchor.
                localById = localById + (np.id to np)
                localRels = localRels + rel
                local = local.copy(persons = local.persons + np, relationships = localRels)
            }
        }

        // === 2. 从已定的对应沿关系向外找候选 ===
        val candidates = LinkedHashMap<String, Candidate>() // remoteId → 候选
        // Stops one local person from being offered for two remote people.
        val candidateLocalIds = HashSet<String>()
        // Breadth-first queue of matched or candidate pairs; `enqueued` is keyed by remote id, so
        // each remote person is expanded once.
        val queue = ArrayDeque<Pair<String, String>>() // (remoteId, localId) 待展开
        val enqueued = HashSet<String>()
        fun push(rid: String, lid: String) {
            if (enqueued.add(rid)) queue.add(rid to lid)
        }

        // Seeds the walk with every fixed match, including the remote anchor.
        for ((r, l) in idMap) push(r, l)
        while (queue.isNotEmpty()) {
            val (r, l) = queue.removeFirst()
            // The local person's name becomes the "via" part of each candidate description built
            // from this pair.
            val lp = localById[l] ?: continue
            val viaName = lp.name ?: continue
            for (kind in RelKind.entries) {
                // Remote people already matched or proposed are left out, so the walk never
                // reopens a settled pair.
                val rn = neighbors(req.remote, remoteById, r, kind)
                    .filter { it.id !in idMap && it.id !in candidates } // 已定或已成候选的不再考虑
                if (rn.isEmpty()) continue
                // Local people already claimed or already offered are left out on this side.
                val ln = neighbors(local, localById, l, kind)
                    .filter { it.id !in localTaken && it.id !in candidateLocalIds }
                if (ln.isEmpty()) continue
                // Only same-gender people are paired, group by group.
                val byGender = rn.groupBy { it.gender }
                for ((g, rs) in byGender) {
                    val ls = ln.filter { it.gender == g }
                    if (ls.isEmpty()) continue
                    // Example: the remote person has one daughter and the local one has one
                    // daughter, so they are proposed even if their names differ; `nameDiffers`
                    // then flags it.
                    if (rs.size == 1 && ls.size == 1) {
                        propose(req, localTaken, idMap, candidates, candidateLocalIds, ::push, rs[0], ls[0], viaName, kind)
                    } else {
                        // 多对多时只配两边都唯一的同名者
                        val lByName = ls.groupBy { it.name }
                        val rByName = rs.groupBy { it.name }
                        for ((name, samename) in rByName) {
                            if (samename.size != 1) continue
                            val lsame = lByName[name] ?: continue
                            if (lsame.size != 1) continue
                            propose(req, localTaken, idMap, candidates, candidateLocalIds, ::push, samename[0], lsame[0], viaName, kind)
                        }
                    }
                }
            }
        }

        // === 3. remoteId → 落地 id（沿用不撞 id，撞者重生成）===
        val remoteNewIds = HashMap<String, String>()
        for (p in req.remote.persons) {
            if (p.id !in idMap) remoteNewIds[p.id] = if (p.id in localById) req.newId() else p.id
        }
        // Matched ids map to local ids, unmatched remote people to their landed ids, and any other
        // id passes through unchanged.
        fun rewrite(rid: String) = idMap[rid] ?: remoteNewIds[rid] ?: rid
        // Built from `local`, which includes the anchor relation, so a remote relation sharing its
        // id gets a new one; the other row kinds are unaffected by the anchor and use `req.local`.
        val localRelIds = local.relationships.map { it.id }.toHashSet()
        val localPhoneIds = req.local.phones.map { it.id }.toHashSet()
        val localDateIds = req.local.dates.map { it.id }.toHashSet()
        val localPrefIds = req.local.prefs.map { it.id }.toHashSet()
        val localOffsetIds = req.local.offsets.map { it.id }.toHashSet()
        // Same rule for rows: a remote id that collides with a local row of the same kind is
        // replaced by `newId()`.
        fun relId(id: String) = if (id in localRelIds) req.newId() else id
        fun phoneId(id: String) = if (id in localPhoneIds) req.newId() else id
        fun dateId(id: String) = if (id in localDateIds) req.newId() else id
        fun prefId(id: String) = if (id in localPrefIds) req.newId() else id
        fun offsetId(id: String) = if (id in localOffsetIds) req.newId() else id

        // === 4. 落地人物 ===
        val newPersons = ArrayList<PersonEntity>()
        // Avatar paths are cleared here and handled in step 7 through `AvatarAdd`; no landed
        // person is marked as self.
        for (p in req.remote.persons) {
            if (p.id in idMap) continue
            val nid = remoteNewIds.getValue(p.id)
            newPersons.add(p.copy(id = nid, avatarPath = null, isSelf = false))
        }
        anchorNew?.let { newPersons.add(it) }
        // Fed into the graph so remote relations can connect to people who are not stored yet.
        val newPersonsById = newPersons.associateBy { it.id }

        // === 5. 字段冲突：takeRemote 里选中的采用远端值 ===
        val conflicts = ArrayList<FieldConflict>()
        // Accumulates per local id, so choosing remote values for several fields of one person
        // yields one updated entity.
        val personUpdates = LinkedHashMap<String, PersonEntity>() // 累积（同人多字段）
        for ((rid, lid) in idMap) {
            val lp = localById[lid] ?: continue
            val rp = remoteById[rid] ?: continue
            // A conflict is listed whether or not it was chosen; its `takeRemote` flag mirrors
            // `req.takeRemote`.
            if (lp.name != rp.name) {
                val key = ConflictKey(lid, "name")
                conflicts.add(FieldConflict(key, lp.name, "姓名", lp.name, rp.name, key in req.takeRemote))
                if (key in req.takeRemote) {
                    personUpdates[lid] = (personUpdates[lid] ?: lp).copy(name = rp.name)
                }
            }
            if (lp.livingStatus != rp.livingStatus && !lp.isSelf) { // 本人的在世状态不参与合并
                val key = ConflictKey(lid, "livingStatus")
                fun livingWord(s: LivingStatus) = if (s == LivingStatus.DECEASED) "已故" else "在世"
                conflicts.add(FieldConflict(key, lp.name, "在世状态", livingWord(lp.livingStatus), livingWord(rp.livingStatus), key in req.takeRemote))
                if (key in req.takeRemote) {
                    personUpdates[lid] = (personUpdates[lid] ?: lp).copy(livingStatus = rp.livingStatus)
                }
            }
            if (lp.siblingRank != rp.siblingRank) {
                val key = ConflictKey(lid, "siblingRank")
                // A null rank renders as "未记录", so null against a number is still a conflict.
                fun rankWord(r: Int?) = if (r == null) "未记录" else "第 $r"
                conflicts.add(FieldConflict(key, lp.name, "排行", rankWord(lp.siblingRank), rankWord(rp.siblingRank), key in req.takeRemote))
                if (key in req.takeRemote) {
                    personUpdates[lid] = (personUpdates[lid] ?: lp).copy(siblingRank = rp.siblingRank)
                }
            }
        }
        // The update time is stamped once per person after all fields are applied.
        val personUpdateList = personUpdates.values.map { it.copy(updatedAt = req.now) }

        // === 6. 关系：逐条校验后并入 ===

        val graph = RelationGraph(localById + newPersonsById, localRels) // 累积式，新顶点可接边
        val newRelationships = ArrayList<RelationshipEntity>()
        // The anchor relation is not stored yet, so it is written with the others.
        anchorRel?.let { newRelationships.add(it) }

        // 不合法且与已有关系不同的远端关系
        val relationConflicts = ArrayList<RelationConflict>()

        // 远端关系：合法的并入，与已有关系相同的跳过，其余记为冲突
        for (r in req.remote.relationships) {
            // Endpoints are rewritten to landed ids before normalizing, so checks compare against
            // local ids.
            val nr = SpouseMerge.normalizeRel(r.copy(id = relId(r.id),
                sourcePersonId = rewrite(r.sourcePersonId), targetPersonId = rewrite(r.targetPersonId)))
            val v = graph.check(nr)
            // Valid relations join the graph at once and constrain the rest of the loop.
            if (v == null) { graph.add(nr); newRelationships.add(nr); continue }
            // An identical relation already exists and is dropped silently; any other violation
            // becomes a relation conflict.
            if (!v.identical) {
                relationConflicts.add(RelationConflict(nr.sourcePersonId, nr.targetPersonId, graph.describe(nr), v.reason))
            }
        }

        // 挂接：把远端某人挂到本机本人身上，不合法则整体拒绝
        req.bridge?.let { b ->
            val spec = b.role.toRelationshipSpec(req.localSelfId, rewrite(b.remoteId))
            val nr = SpouseMerge.normalizeRel(RelationshipEntity(
                id = req.newId(), sourcePersonId = spec.sourcePersonId,
                targetPersonId = spec.targetPersonId, type = spec.type, relativeAgeOrder = spec.relativeAgeOrder,
                createdAt = req.now, updatedAt = req.now,
            ))
            // Any violation of the bridge rejects the whole plan, unlike remote relations.
            graph.check(nr)?.let { return Result.Reject(it.reason) }
            graph.add(nr)
            newRelationships.add(nr)
        }

        // === 7. 头像 ===
        val avatarAdds = ArrayList<AvatarAdd>()
        for (p in req.remote.persons) {
            val path = p.avatarPath ?: continue
            // Only the last path segment is kept, e.g. "avatars/abc.jpg" → "abc.jpg".
            val file = path.substringAfterLast('/')
            if (p.id in idMap) {
                // 已并入的人：本机没有头像时才借用远端头像
                val lp = localById[idMap.getValue(p.id)] ?: continue
                if (lp.avatarPath != null) continue
                avatarAdds.add(AvatarAdd(lp.id, file, isNewPerson = lp.id == anchorNew?.id))
            } else {
                avatarAdds.add(AvatarAdd(remoteNewIds.getValue(p.id), file, isNewPerson = true))
            }
        }

        // === 8. mapping 与候选被拒后的关系冲突 ===
        val mapping = req.remote.persons.associate { it.id to rewrite(it.id) }
        // Landed ids of both ends of every relation conflict.
        val declinedEnds = relationConflicts.flatMap { listOf(it.aId, it.bId) }.toSet()
        // A candidate is flagged when it is unmatched and its landed id is an end of some relation
        // conflict, i.e. declining it leaves it as a new person caught in that conflict.
        val candidateList = candidates.values.map { c ->
            c.copy(conflictIfDeclined = remoteNewIds.containsKey(c.remoteId) && rewrite(c.remoteId) in declinedEnds)
        }

        // === 9. 电话：按（人, 号码）去重；已并入的人最多一个主号 ===
        val localPhoneKeys = req.local.phones.map { it.personId to normalizePhone(it.number) }.toMutableSet()
        // Local people who already have a primary number.
        val localPrimary = req.local.phones.filter { it.isPrimary }.map { it.personId }.toHashSet()
        val newPhones = ArrayList<PhoneNumberEntity>()
        val addedPrimary = HashSet<String>()
        for (ph in req.remote.phones) {
            val pid = rewrite(ph.personId)
            val key = pid to normalizePhone(ph.number)
            if (!localPhoneKeys.add(key)) continue
            // 新人沿用远端主号；已并入的人在本机或本次已有主号时不再设主号
            val primary = if (ph.personId !in idMap) {
                ph.isPrimary
            } else {
                ph.isPrimary && pid !in localPrimary && pid !in addedPrimary
            }
            if (primary) addedPrimary.add(pid)
            newPhones.add(
                ph.copy(
                    id = phoneId(ph.id), personId = pid,
                    isPrimary = primary,
                ),
            )
        }

        // === 10. 日期：按（人, 类型）去重；忌日只给合并后已故的人 ===
        val localDateMap = req.local.dates.associateBy { it.personId to it.type }
        val newDates = ArrayList<ImportantDateEntity>()
        val dateUpdates = LinkedHashMap<String, ImportantDateEntity>()
        // Links each remote date id to its landed date, so step 11 can find the matching remote
        // pref.
        val addedDateRemoteIds = LinkedHashMap<String, ImportantDateEntity>() // remoteId → 落地
        val seenDateKeys = HashSet<Pair<String, ImportantDateType>>()
        val seenWeddingPairs = HashSet<Triple<String, String, ImportantDateType>>()
        for (d in req.remote.dates) {
            val pid = rewrite(d.personId)
            val merged = d.personId in idMap
            // A death anniversary is kept only if the person is deceased after the merge: merged
            // people use `effectiveLiving`, new people their remote status.
            val keepDate = when (d.type) {
                ImportantDateType.DEATH_ANNIVERSARY -> if (merged) {
                    effectiveLiving(localById, req, idMap, remoteById, pid) == LivingStatus.DECEASED
                } else {
                    remoteById[d.personId]?.livingStatus == LivingStatus.DECEASED
                }
                else -> true
            }
            if (!keepDate) continue
            // 夫妻共享日期只在远端配偶合并后仍是此人的配偶时迁入
            if (d.type == ImportantDateType.WEDDING_ANNIVERSARY ||
                d.type == ImportantDateType.LICENSE_ANNIVERSARY ||
                d.type == ImportantDateType.DATING_ANNIVERSARY) {
                // The first remote spouse must land as the person's spouse in the accumulated
                // graph; otherwise the shared date is dropped.
                val spouseRemote = neighbors(req.remote, remoteById, d.personId, RelKind.SPOUSE).firstOrNull()
                val spouseLocalId = spouseRemote?.takeIf { rewrite(it.id) == graph.spouseOf(pid) }?.let { rewrite(it.id) }
                if (spouseLocalId == null) continue
                // 纪念日是夫妻共享字段：无论远端顺序如何，A/B 两侧只物化一份。
                val key = if (pid < spouseLocalId) Triple(pid, spouseLocalId, d.type) else Triple(spouseLocalId, pid, d.type)
                if (!seenWeddingPairs.add(key)) continue
                // 夫妻任一侧本机已有同类日期，都按冲突处理，不另起一份
                val existing = localDateMap[pid to d.type] ?: localDateMap[spouseLocalId to d.type]
                if (existing != null) {
                    handleDateConflict(existing, d, localById, req, conflicts, dateUpdates)
                    continue
                }
            }
            // 远端同人同类日期只取第一份
            if (!seenDateKeys.add(pid to d.type)) continue
            // 已并入的人本机已有同类日期，按冲突处理
            if (merged && (pid to d.type) in localDateMap) {
                handleDateConflict(localDateMap.getValue(pid to d.type), d, localById, req, conflicts, dateUpdates)
                continue
            }
            // The landed date keeps the remote fields, with its id renewed on collision and its
            // person rewritten.
            val nd = d.copy(id = dateId(d.id), personId = pid)
            newDates.add(nd)
            addedDateRemoteIds[d.id] = nd
        }

        // === 11. 提醒偏好/偏移：跟随新日期（远端带来或补默认）===
        val remotePrefForDate = req.remote.prefs.associateBy { it.importantDateId }
        val remoteOffsetsByPref = req.remote.offsets.groupBy { it.reminderPreferenceId }
        val newPrefs = ArrayList<ReminderPreferenceEntity>()
        val newOffsets = ArrayList<ReminderOffsetEntity>()
        // Only newly added dates get prefs; dates resolved as conflicts keep their local settings.
        for ((remoteDateId, nd) in addedDateRemoteIds) {
            val rp = remotePrefForDate[remoteDateId]
            if (rp != null) {
                // The remote pref is repointed to the landed date, and its offsets are repointed
                // to the new pref id.
                val np = rp.copy(id = prefId(rp.id), importantDateId = nd.id)
                newPrefs.add(np)
                remoteOffsetsByPref[rp.id].orEmpty().forEach {
                    newOffsets.add(it.copy(id = offsetId(it.id), reminderPreferenceId = np.id))
                }
            } else {
                // With no remote pref, an enabled pref is created with the default offsets for the
                // date type.
                val np = ReminderPreferenceEntity(
                    id = req.newId(), importantDateId = nd.id,
                    enabled = true, createdAt = req.now, updatedAt = req.now,
                )
                newPrefs.add(np)
                ReminderPreference.defaultOffsetsFor(nd.type).forEach { off ->
                    newOffsets.add(ReminderOffsetEntity(id = req.newId(), reminderPreferenceId = np.id, daysBefore = off))
                }
            }
        }

        // The plan carries the accumulated lists; the only `Reject`s happen earlier.
        return Result.Ok(
            Plan(
                idMap = idMap,
                newPersons = newPersons, newRelationships = newRelationships,
                newPhones = newPhones, newDates = newDates,
                newPrefs = newPrefs, newOffsets = newOffsets,
                personUpdates = personUpdateList, dateUpdates = dateUpdates.values.toList(),
                avatarAdds = avatarAdds, candidates = candidateList,
                conflicts = conflicts, relationConflicts = relationConflicts,
                mapping = mapping,
            ),
        )
    }

    /** 已同意的候选直接并入（本机人未被占用时），否则记为候选；两者都继续向外展开。 */
    private fun propose(
        req: Request, localTaken: HashSet<String>, idMap: LinkedHashMap<String, String>,
        candidates: LinkedHashMap<String, Candidate>, candidateLocalIds: HashSet<String>,
        push: (String, String) -> Unit,
        r: PersonEntity, l: PersonEntity, viaName: String, kind: RelKind,
    ) {
        // An approved pair whose local person is already taken is neither matched nor listed as a
        // candidate, and is not expanded further.
        if (r.id in req.approved) {
            if (l.id !in localTaken) {
                idMap[r.id] = l.id
                localTaken.add(l.id)
                push(r.id, l.id)
            }
        } else {
            // Example: expanding from a local person named X along CHILD with a female remote
            // gives the description "X的女儿".
            candidates[r.id] = Candidate(
                remoteId = r.id, localId = l.id,
                remoteName = r.name, localName = l.name,
                desc = "${viaName}的${kindLabel(kind, r.gender)}",
                nameDiffers = r.name != l.name,
                conflictIfDeclined = false, // 在计划末尾回填
            )
            candidateLocalIds.add(l.id)
            push(r.id, l.id)
        }
    }

    // 从某人出发看关系的方向
    private enum class RelKind { PARENT, CHILD, SIBLING, SPOUSE }

    /** [s] 里 [selfId] 在 [kind] 方向上的人。 */
    private fun neighbors(s: Side, byId: Map<String, PersonEntity>, selfId: String, kind: RelKind): List<PersonEntity> {
        // The same person can appear more than once if several relations link the pair; ids
        // missing from `byId` are dropped.
        val out = ArrayList<PersonEntity>()
        for (r in s.relationships) {
            val other = when (kind) {
                // For PARENT relations the source is the parent of the target, so a person's
                // parents are the sources of relations that target them.
                RelKind.PARENT -> if (r.type == RelationshipType.PARENT && r.targetPersonId == selfId) r.sourcePersonId else continue
                RelKind.CHILD -> if (r.type == RelationshipType.PARENT && r.sourcePersonId == selfId) r.targetPersonId else continue
                // SIBLING and SPOUSE are treated as symmetric: either end may be the person.
                RelKind.SIBLING -> when {
                    r.type != RelationshipType.SIBLING -> continue
                    selfId == r.sourcePersonId -> r.targetPersonId
                    selfId == r.targetPersonId -> r.sourcePersonId
                    else -> continue
                }
                RelKind.SPOUSE -> when {
                    r.type != RelationshipType.SPOUSE -> continue
                    selfId == r.sourcePersonId -> r.targetPersonId
                    selfId == r.targetPersonId -> r.sourcePersonId
                    else -> continue
                }
            }
            byId[other]?.let { out.add(it) }
        }
        return out
    }

    /** 合并后的在世状态：选用远端值时取对应远端人的，否则取本机的。 */
    private fun effectiveLiving(
        localById: Map<String, PersonEntity>, req: Request, idMap: Map<String, String>,
        remoteById: Map<String, PersonEntity>, lid: String,
    ): LivingStatus {
        // An unknown local id counts as alive, so its death anniversary is dropped.
        val lp = localById[lid] ?: return LivingStatus.ALIVE
        if (ConflictKey(lid, "livingStatus") in req.takeRemote) {
            // Reverse lookup in `idMap` for the remote person matched to this local id; if none is
            // found, the local status stands.
            return idMap.entries.firstOrNull { it.value == lid }
                ?.let { remoteById[it.key]?.livingStatus } ?: lp.livingStatus
        }
        return lp.livingStatus
    }

    /** 两边同类日期不一致时记为冲突；选用远端值时更新本机日期。 */
    private fun handleDateConflict(
        existing: ImportantDateEntity, d: ImportantDateEntity,
        localById: Map<String, PersonEntity>, req: Request,
        conflicts: MutableList<FieldConflict>,
        dateUpdates: MutableMap<String, ImportantDateEntity>,
    ) {
        // Equal dates give no conflict; id, person and type are not compared.
        if (sameDate(existing, d)) return
        // The field is the type's enum name, e.g. "BIRTHDAY_SOLAR", keyed to the existing date's
        // person.
        val key = ConflictKey(existing.personId, existing.type.name)
        conflicts.add(
            FieldConflict(
                key, localById[existing.personId]?.name ?: "",
                dateLabel(existing.type), describeDate(existing), describeDate(d),
                key in req.takeRemote,
            ),
        )
        if (key in req.takeRemote) {
            // Only the date parts and update time change; id, person and type stay local.
            dateUpdates[existing.id] = existing.copy(
                year = d.year, month = d.month, day = d.day,
                calendarType = d.calendarType, isLeapMonth = d.isLeapMonth, updatedAt = req.now,
            )
        }
    }

    /**
     * Any gender other than MALE gets the female wording.
     */
    private fun kindLabel(kind: RelKind, g: Gender): String = when (kind) {
        RelKind.PARENT -> if (g == Gender.MALE) "父亲" else "母亲"
        RelKind.CHILD -> if (g == Gender.MALE) "儿子" else "女儿"
        RelKind.SIBLING -> if (g == Gender.MALE) "兄弟" else "姐妹"
        RelKind.SPOUSE -> if (g == Gender.MALE) "丈夫" else "妻子"
    }

    /**
     * As an expression over the enum, this `when` must list every type, so a new date type must be
     * added here.
     */
    private fun dateLabel(t: ImportantDateType) = when (t) {
        ImportantDateType.BIRTHDAY_LUNAR -> "农历生日"
        ImportantDateType.DEATH_ANNIVERSARY -> "忌日"
        ImportantDateType.WEDDING_ANNIVERSARY -> "结婚纪念日"
        ImportantDateType.BIRTHDAY_SOLAR -> "阳历生日"
        ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
        ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
    }

    private fun sameDate(a: ImportantDateEntity, b: ImportantDateEntity) =
        a.year == b.year && a.month == b.month && a.day == b.day &&
            a.calendarType == b.calendarType && a.isLeapMonth == b.isLeapMonth

    private fun describeDate(d: ImportantDateEntity): String {
        // Any calendar type other than LUNAR is shown as "公历".
        val cal = if (d.calendarType == CalendarType.LUNAR) "农历" else "公历"
        val yr = d.year?.let { "${it}年" } ?: ""
        val leapPrefix = if (d.isLeapMonth) "闰" else ""
        // Example: lunar, year 1990, leap month 4, day 5 → "农历 1990年闰4月5日"; without a year → "农历
        // 闰4月5日".
        return "$cal $yr$leapPrefix${d.month}月${d.day}日"
    }
}
