package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.data.ContactPlan
import io.github.ixveren.jiarenxia.data.HomePlan

/** 在计划与联络记录之后再加入家访计划 [homes]。 */
internal fun withHomePlans(
    pair: Pair<List<ContactPlan>, List<ContactLog>>,
    homes: List<HomePlan>,
) = Triple(pair.first, pair.second, homes)
