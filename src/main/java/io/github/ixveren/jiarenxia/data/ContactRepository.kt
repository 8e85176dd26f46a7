/*
 * Declares storage for contact plans and contact logs, offering each as observable flows and as
 * one-shot suspend reads.
 */
package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.ContactMethod

import kotlinx.coroutines.flow.Flow

interface ContactRepository {
    fun observePlans(): Flow<Map<String, Int>>

    /**
     * Plans come in two shapes, a map and a list of ContactPlan, and only the list carries
     * createdAt.
     */
    fun observePlanList(): Flow<List<ContactPlan>>
    suspend fun getPlanList(): List<ContactPlan>
    suspend fun getPlans(): Map<String, Int>

    /** personId 对应计划的创建时间（毫秒）。 */
    suspend fun getPlanCreatedAt(personId: String): Long?
    suspend fun setPlan(personId: String, intervalDays: Int?)

    fun observeLogs(personId: String): Flow<List<ContactLog>>
    fun observeAllLogs(): Flow<List<ContactLog>>
    suspend fun getLogs(): List<ContactLog>
    /**
     * Of the write methods, only logContact reports its outcome through a FamilyResult, while
     * setPlan and deleteLog return nothing.
     */
    suspend fun logContact(
        personId: String,
        method: ContactMethod,
        note: String?,
        atMillis: Long
    ): FamilyResult<Unit>
    suspend fun deleteLog(id: String)
}
