package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import io.github.ixveren.jiarenxia.domain.ShareImport
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/** 拼对方候选名单 + 本库侧可选人（含性别表）。 */
internal fun TapViewModel.enterRelativesPick(
    plan: RestorePlan,
    local: FamilyMerge.Side,
    selfId: String,
): Pair<List<PersonPickItem>, Pair<List<PersonPickItem>, Map<String, Gender>>> =
    ShareImport.candidates(plan, engine, lunar, "对方") to
        localPickItems(local, selfId)
