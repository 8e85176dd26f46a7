/*
 * Reads the local family side from the backup store and turns it into person pick items plus a
 * gender map, relative to selfId.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.domain.PersonPickItem

internal suspend fun openNewSelfPickItems(model: ShareImportViewModel, selfId: String): Pair<List<PersonPickItem>, Map<String, Gender>> {
    val local = model.backup.localFamilySide()
    return model.localPickItems(local, selfId)
}
