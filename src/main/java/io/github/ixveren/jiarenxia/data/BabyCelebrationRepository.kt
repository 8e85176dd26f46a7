/*
 * Declares how per-person date overrides for baby celebration kinds are read and written, either
 * as live flows or as one-shot snapshots. A single set call both creates and removes entries.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BabyCelebration
import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

// 宝宝事件日期覆盖。
interface BabyCelebrationRepository {
    /** 所有覆盖。 */
    fun observeAll(): Flow<List<BabyCelebration>>

    /** 指定 personId 的覆盖，按 kind 索引返回（null=无覆盖）。 */
    fun observeOverrides(personId: String): Flow<Map<BabyCelebrationKind, LocalDate>>

    /**
     * Returns a one-shot snapshot of every override, not an observed stream.
     */
    suspend fun getAll(): List<BabyCelebration>

    /**
     * 覆盖写一条日期。date==null 删除覆盖。
     */
    suspend fun set(personId: String, kind: BabyCelebrationKind, date: LocalDate?)
}
