package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.CalendarType
import java.time.LocalDate

/** 合并条中的一个生日部分（标注公历/农历 + 该生日至提醒日的剩余天数）。纯领域：不触碰 Android 类型。 */
data class BirthdayPart(
    val calendar: CalendarType,
    val occurrence: LocalDate,
    val daysBefore: Int,
)
