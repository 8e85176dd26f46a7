/*
 * ShareImport works out how to import a RestorePlan received from someone else, seen from the
 * sharer's side, without touching any database. graphOf turns the plan's person, relationship and
 * birthday entities into an in-memory FamilyGraph. candidates and perspectivePreview pass that
 * graph to KinshipEngine.resolveAll to get titles relative to one chosen person. The other
 * functions either return an edited copy of the plan (fromBackup, withAdoptedParents, withNewSelf)
 * or only read it to check or look up something (newSelfError, coParentFor, adoptableParents).
 * Callers chain these, for example fromBackup first, then newSelfError before withNewSelf, passing
 * the returned plan along.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge
import io.github.ixveren.jiarenxia.domain.pinyin.PinyinIndex
import java.util.UUID

/**
 * 分享导入：把收到的备份当成分享者的视角来消费。纯函数，无 Android 依赖。
 */
object ShareImport {

    /** 视角预览结果：前若干条称呼行，以及无法解析出关系的人数。 */
    data class PerspectivePreview(
        val lines: List<PreviewLine>,
        val unresolved: Int,   // 除 selfId 外、引擎判定为 UNRELATED 的人数
    )

    /** 预览中的一行：人物 id、姓名、称呼。 */
    data class PreviewLine(val personId: String, val name: String, val title: String)

    /**
     * 从 RestorePlan 直接拼出**内存里**的 [FamilyGraph]：换算后的公历生日、
     * 原始生日值列表都在纯函数里重算一份传进去。
     */
    fun graphOf(plan: RestorePlan, lunar: LunarCalendar): FamilyGraph =
        graphOf(plan.persons, plan.relationships, plan.importantDates, lunar)

    /** 同上，直接接收实体列表。 */
    fun graphOf(
        persons: List<PersonEntity>,
        relationships: List<RelationshipEntity>,
        dates: List<ImportantDateEntity>,
        lunar: LunarCalendar,
    ): FamilyGraph {
        /**
         * Only birthday-type dates are kept, and grouping by personId lets each person's birthday
         * entries (for instance a lunar and a solar one) be resolved together.
         */
        val bd = dates.filter { it.type.isBirthday }
        val byPerson = bd.groupBy { it.personId }
        /**
         * The third argument holds one resolved solar birth date per person; anyone whose entries
         * resolve to no date is left out by mapNotNull rather than stored as null. The fourth
         * keeps every raw birthday value per person, sorted by calendarType so that order does not
         * follow entity order.
         */
        return FamilyGraph(
            persons.map(PersonEntity::toModel),
            relationships.map(RelationshipEntity::toModel),
            byPerson.mapNotNull { (id, v) ->
                BirthdayMath.resolveBirthDate(v.map(ImportantDateEntity::toBirthdayValue), lunar)
                    .date?.let { d -> id to PartialDate(d.year, d.monthValue, d.dayOfMonth) }
            }.toMap(),
            byPerson.mapValues { (_, v) ->
                v.sortedBy { d -> d.calendarType }.map(ImportantDateEntity::toBirthdayValue)
            },
        )
    }

    /**
     * 导入时挑选本人的候选列表：sharedBy 为空时直接列出全员姓名；否则以分享者为视角解析称呼，
     * 按「分享者本人 → 核心分组 → 拼音」排序。
     */
    fun candidates(
        plan: RestorePlan,
        engine: KinshipEngine,
        lunar: LunarCalendar,
        sharerWord: String = "分享者",
    ): List<PersonPickItem> {
        // Without sharedBy there is no viewpoint to resolve from, so each person is listed with
        // the bare name as label and no overview, in plan order and unsorted.
        val sharerId = plan.sharedBy
            ?: return plan.persons.map { p -> PersonPickItem(p.id, p.name, p.name) }
        val graph = graphOf(plan, lunar)
        // results is keyed by person id; a person absent from it gets no overview and later sorts
        // with rank 99.
        val results = engine.resolveAll(graph, sharerId)
        return plan.persons.map { p ->
            val result = results[p.id]
            val deceased = p.livingStatus == LivingStatus.DECEASED
            // With the default word, the sharer reads 分享者本人, a resolved relative reads 分享者的 plus
            // the engine's displayTitle, and an UNRELATED or unresolved person gets an empty
            // relation part.
            val rel = if (p.id == sharerId) "${sharerWord}本人"
                else if (result != null && result.kind != KinshipKind.UNRELATED) "${sharerWord}的${result.displayTitle}"
                else ""
            // Empty parts are dropped before joining, so a deceased unrelated person is labelled
            // name（已故） and a living unrelated one gets no brackets at all.
            val muted = listOfNotNull(rel.ifEmpty { null }, if (deceased) "已故" else null).joinToString(" · ")
            PersonPickItem(
                p.id,
                p.name,
                p.name + if (muted.isNotEmpty()) "（$muted）" else "",
                result?.let { r -> PersonOverview(p.toModel(), r) },
            )
        }.sortedWith { a, b ->
            val aIsSharer = a.personId == sharerId
            val bIsSharer = b.personId == sharerId
            when {
                // The sharer sorts ahead of everyone regardless of group rank.
                aIsSharer != bIsSharer -> if (aIsSharer) -1 else 1
                else -> {
                    // People with no result or no coreGroup take rank 99, after any core group
                    // ranked below that; equal ranks fall back to comparing full pinyin of the
                    // names.
                    val ag = a.overview?.result?.coreGroup?.let(FamilyOrdering::groupRankOf) ?: 99
                    val bg = b.overview?.result?.coreGroup?.let(FamilyOrdering::groupRankOf) ?: 99
                    if (ag != bg) ag - bg
                    else PinyinIndex.of(a.name).full.compareTo(PinyinIndex.of(b.name).full)
                }
            }
        }
    }

    /**
     * newSelf「也加上这对父母」候选：newSelf 没有直系父母时，取第一个已记直系父母的手足，返回
     * (那个手足 id, 父母 id 列表)。本人已有父母或没有这样的手足时返回 null。
     */
    fun adoptableParents(plan: RestorePlan, selfId: String): Pair<String, List<String>>? {
        val rels = plan.relationships
        // PARENT edges run parent to child, so any PARENT edge targeting selfId means parents are
        // already recorded.
        val hasParents = rels.any { it.type == RelationshipType.PARENT && it.targetPersonId == selfId }
        if (hasParents) return null
        // SIBLING edges may be stored in either direction, so both ends are matched and the
        // opposite end is taken as the sibling.
        val siblings = rels.filter { it.type == RelationshipType.SIBLING &&
            (it.sourcePersonId == selfId || it.targetPersonId == selfId) }
            .map { r -> if (r.sourcePersonId == selfId) r.targetPersonId else r.sourcePersonId }
        // The first sibling, in relationship order, with at least one parent wins; its parents are
        // returned as listed, which may be a single id.
        return siblings.firstNotNullOfOrNull { s ->
            val ps = rels.filter { it.type == RelationshipType.PARENT && it.targetPersonId == s }
                .map { it.sourcePersonId }
            if (ps.isNotEmpty()) s to ps else null
        }
    }

    /**
     * 给该人把这对父母一次性记上。幂等：只补现有直系父母集之外的那些，重复调用不叠。
     */
    fun withAdoptedParents(plan: RestorePlan, selfId: String, parentIds: List<String>): RestorePlan {
        // An empty list returns the same plan instance unchanged.
        if (parentIds.isEmpty()) return plan
        val now = System.currentTimeMillis()
        // 以本人为目标的 PARENT 边的源即已记父母。
        val existing = plan.relationships
            .filter { it.type == RelationshipType.PARENT && it.targetPersonId == selfId }
            .mapTo(HashSet()) { it.sourcePersonId }
        // Ids already recorded as parents are skipped, so a second call with the same ids adds no
        // edges; each new edge gets a random id and the shared timestamp.
        val adds = parentIds.filterNot { it in existing }.map { pid ->
            RelationshipEntity(
                id = UUID.randomUUID().toString(), sourcePersonId = pid, targetPersonId = selfId,
                type = RelationshipType.PARENT, relativeAgeOrder = null,
                createdAt = now, updatedAt = now,
            )
        }
        return plan.copy(relationships = plan.relationships + adds)
    }

    /**
     * 以 [selfId] 为视角跑一遍引擎，预览将列出的人名 + 称呼，不落 DB。
     * [PerspectivePreview.unresolved] = 除 selfId 外被判定为 UNRELATED 的人数。
     */
    fun perspectivePreview(plan: RestorePlan, selfId: String, engine: KinshipEngine,
                           lunar: LunarCalendar, limit: Int = 8): PerspectivePreview {
        val graph = graphOf(plan, lunar)
        val results = engine.resolveAll(graph, selfId)
        // 只保留引擎给出结果的人。
        val overviews = plan.persons.mapNotNull { p ->
            results[p.id]?.let { r -> p.id to PersonOverview(p.toModel(), r) }
        }.toMap()
        // others excludes the viewer; people the engine returned no result for were already
        // dropped above and are counted nowhere.
        val others = overviews.values.filter { it.person.id != selfId }
        val unresolved = others.count { it.result.kind == KinshipKind.UNRELATED }
        // Resolved people are split into those with a coreGroup, ordered by FamilyOrdering.core
        // with the full overview map, followed by the rest via FamilyOrdering.others; limit is
        // applied only after this ordering, so by default at most 8 lines are shown.
        val ordered = others.filter { it.result.kind != KinshipKind.UNRELATED }
            .let { rel ->
                FamilyOrdering.core(rel.filter { it.result.coreGroup != null }, overviews) +
                    FamilyOrdering.others(rel.filter { it.result.coreGroup == null })
            }
            .take(limit).map { PreviewLine(it.person.id, it.person.name,
                it.displayTitle + if (it.person.livingStatus == LivingStatus.DECEASED) "（已故）" else "") }
        return PerspectivePreview(ordered, unresolved)
    }

    /**
     * 分享者真身入账时的配偶合并方案：若 [selectedId] 恰是 [peerSelfId] 在 [remote] 里的配偶，
     * 则预先把它链到 [localSelfId]。合并结果不是 Ok 或有阻塞候选时返回 null。
     */
    fun spouseMergePlan(
        local: SpouseMerge.Snapshot, remote: SpouseMerge.Snapshot,
        peerSelfId: String, localSelfId: String,
        selectedId: String?,
    ): SpouseMerge.MergePlan? {
        // The sharer's spouse is the other end of the first SPOUSE edge in remote that touches
        // peerSelfId in either direction, or null when there is none.
        val spouseId = remote.relationships.firstOrNull {
            it.type == RelationshipType.SPOUSE &&
                (it.sourcePersonId == peerSelfId || it.targetPersonId == peerSelfId)
        }?.let { r -> if (r.sourcePersonId == peerSelfId) r.targetPersonId else r.sourcePersonId }
        // Only when the user's pick is exactly that spouse is it pre-linked: selecting spouse S
        // yields the map S to localSelfId; any other pick, or null, yields no links.
        val auto = if (selectedId != null && selectedId == spouseId)
            mapOf(selectedId to localSelfId) else emptyMap()
        // The sharer's own id is also passed in the set argument; any result other than Ok makes
        // the whole function return null.
        val plan = (SpouseMerge.plan(local, remote,
            localSelfId, peerSelfId,
            auto, setOf(peerSelfId)) as? SpouseMerge.Result.Ok)
            ?.plan ?: return null
        // A plan containing even one blocking candidate is discarded, returning null.
        return plan.takeUnless { p -> p.candidates.any { it.blocking } }
    }

    /**
     * 把整份备份转成分享导入用的 plan：数据原样保留，不带设置；
     * scope 记为 share，sharedBy 取备份里的本人。
     */
    fun fromBackup(plan: RestorePlan): RestorePlan {
        // sharedBy becomes the first person flagged isSelf, or null when none is, in which case
        // candidates falls back to plain names.
        return plan.copy(
            settings = null,
            purpose = "share",
            sharedBy = plan.persons.firstOrNull { it.isSelf }?.id,
        )
    }

    /**
     * 校验以 [role] 挂到锚点上是否可行，返回违规描述，null = 放行：
     * 做父母时锚点不能已有两位父母；做配偶时锚点不能已有配偶。
     */
    fun newSelfError(plan: RestorePlan, anchorId: String, role: RelationRole): String? {
        // An anchor id not found in the plan yields null, which callers read as allowed.
        val anchor = plan.persons.firstOrNull { it.id == anchorId } ?: return null
        when (role) {
            RelationRole.FATHER, RelationRole.MOTHER -> {
                // Incoming PARENT edges are counted, so an anchor with two or more recorded
                // parents rejects a father or mother role.
                val parentCount = plan.relationships.count {
                    it.type == RelationshipType.PARENT && it.targetPersonId == anchorId
                }
                if (parentCount >= 2) return anchor.name + "已经记了两位父母"
            }
            RelationRole.HUSBAND, RelationRole.WIFE -> {
                // A SPOUSE edge in either direction counts as an existing spouse; roles other than
                // parent or spouse are never checked.
                val hasSpouse = plan.relationships.any {
                    it.type == RelationshipType.SPOUSE &&
                        (it.sourcePersonId == anchorId || it.targetPersonId == anchorId)
                }
                if (hasSpouse) return anchor.name + "已经有配偶了"
            }
            else -> {}
        }
        return null
    }

    /**
     * 造一个新人物，并按 role 与锚点连一条关系；关系经 [SpouseMerge.normalizeRel] 规整，
     * 摘要里的人数、关系数各加一。
     */
    fun withNewSelf(
        plan: RestorePlan, name: String, anchorId: String, role: RelationRole,
        newId: String, now: Long,
    ): RestorePlan {
        // toRelationshipSpec decides from the role which of newId and anchorId is source or
        // target, plus the edge type and age order.
        val spec = role.toRelationshipSpec(newId, anchorId)
        // The edge stored is the one normalizeRel returns, not the raw spec.
        val rel = SpouseMerge.normalizeRel(RelationshipEntity(
            id = UUID.randomUUID().toString(),
            sourcePersonId = spec.sourcePersonId,
            targetPersonId = spec.targetPersonId,
            type = spec.type,
            relativeAgeOrder = spec.relativeAgeOrder,
            createdAt = now, updatedAt = now,
        ))
        // The new person gets the trimmed name, gender from the role, living status ALIVE and
        // isSelf false; both summary counts rise by one to match the single person and single edge
        // appended.
        return plan.copy(
            persons = plan.persons + PersonEntity(
                id = newId,
                name = name.trim(),
                gender = role.gender,
                avatarPath = null,
                note = null,
                livingStatus = LivingStatus.ALIVE,
                isSelf = false,
                createdAt = now,
                updatedAt = now,
            ),
            relationships = plan.relationships + rel,
            summary = plan.summary.copy(
                persons = plan.summary.persons + 1,
                relationships = plan.summary.relationships + 1,
            ),
        )
    }

    /** 以子女身份挂到锚点时，锚点的配偶即另一位父母；其他角色或锚点无配偶时返回 null。 */
    fun coParentFor(plan: RestorePlan, anchorId: String, role: RelationRole): String? {
        // Only son or daughter roles have a co-parent; every other role returns null at once.
        if (role != RelationRole.SON && role != RelationRole.DAUGHTER) return null
        // The first SPOUSE edge touching the anchor in either direction is used, and its opposite
        // end is returned as the other parent.
        val r = plan.relationships.firstOrNull {
            it.type == RelationshipType.SPOUSE &&
                (it.sourcePersonId == anchorId || it.targetPersonId == anchorId)
        } ?: return null
        return if (r.sourcePersonId == anchorId) r.targetPersonId else r.sourcePersonId
    }
}
