/*
 * Records a per-person choice in two string-set preferences, so that after each call the person is
 * in either the included set or the excluded set, never both.
 */
package io.github.ixveren.jiarenxia.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetTombMournerAction(
    private val on: Boolean,
    private val repository: SettingsRepositoryImpl,
    private val personId: String,
) {

    suspend operator fun invoke(p: MutablePreferences) {
        // A missing set counts as empty, and set add or remove leaves duplicates out, so repeating
        // the same call changes nothing.
        if (on) {
            p[repository.keyTombIncluded] = (p[repository.keyTombIncluded].orEmpty() + personId)
            p[repository.keyTombExcluded] = (p[repository.keyTombExcluded].orEmpty() - personId)
            return
        }
        p[repository.keyTombExcluded] = (p[repository.keyTombExcluded].orEmpty() + personId)
        p[repository.keyTombIncluded] = (p[repository.keyTombIncluded].orEmpty() - personId)
    }
}
