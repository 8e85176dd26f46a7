/*
 * Declares home-visit plan storage: a live flow and a snapshot read, plus suspend writes that
 * create, edit, log visits to or delete plans by id.
 */
package io.github.ixveren.jiarenxia.data

import kotlinx.coroutines.flow.Flow

/** Home visits: manage homes and log visits. */
interface HomeVisitRepository {
  fun observeHomes(): Flow<List<HomePlan>>
  suspend fun getHomes(): List<HomePlan>
  suspend fun addHome(memberIds: List<String>, intervalDays: Int): String
  suspend fun updateInterval(id: String, intervalDays: Int)
  suspend fun updateMembers(id: String, memberIds: List<String>)
  suspend fun logHomeVisit(id: String, atMillis: Long)
  suspend fun deleteHome(id: String)
}
