/*
 * Declares Room access to person_alias: bulk upsert, full read and full clear.
 */
package io.github.ixveren.jiarenxia.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PersonAliasDao {

    @Upsert
    suspend fun upsertAll(entries: List<PersonAliasEntity>)

    @Query("SELECT * FROM person_alias")
    suspend fun getAll(): List<PersonAliasEntity>

    @Query("DELETE FROM person_alias")
    suspend fun deleteAll()
}
