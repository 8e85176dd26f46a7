package io.github.ixveren.jiarenxia.ui.checklist

import io.github.ixveren.jiarenxia.data.ChecklistWithItemsModel
import java.time.LocalDate
import kotlin.comparisons.compareBy

fun buildPostnatalCards(
    model: ChecklistWithItemsModel,
    personName: (String) -> String?,
    birthDate: (String) -> LocalDate?,
): List<PostnatalCard> {
    val babyItems = model.items.filter { it.groupName == "宝宝" }
    // All baby items without a personId share one card keyed "?" and titled 宝宝, which is also the
    // title when no name resolves.
    val babyCards = babyItems
        .groupBy { it.personId }
        .map { (personId, items) ->
            PostnatalCard(
                key = personId ?: "?",
                title = personId?.let { personName(it) } ?: "宝宝",
                groupName = "宝宝",
                personId = personId,
                items = items,
            )
        }
        // Babies with a known birth date first, ordered by date, then by title.
        .sortedWith(compareBy({ birthDate(it.personId.orEmpty()) == null }, { birthDate(it.personId.orEmpty()) }, { it.title }))
    val momItems = model.items.filter { it.groupName == "妈妈" }
    // The mom card appears only when it has items, and it takes the checklist's own personId.
    val momCard = momItems.takeIf { it.isNotEmpty() }?.let {
        PostnatalCard(
            key = "mom",
            title = "妈妈",
            groupName = "妈妈",
            personId = model.checklist.personId,
            items = it,
        )
    }
    return babyCards + listOfNotNull(momCard)
}
