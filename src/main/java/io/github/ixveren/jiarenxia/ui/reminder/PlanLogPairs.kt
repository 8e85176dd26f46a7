package io.github.ixveren.jiarenxia.ui.reminder

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.data.ContactPlan

/** 联络计划与联络记录配对。 */
internal fun pairPlansAndLogs(
    plans: List<ContactPlan>,
    logs: List<ContactLog>,
) = plans to logs
