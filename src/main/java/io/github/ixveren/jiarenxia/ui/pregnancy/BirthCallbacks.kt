package io.github.ixveren.jiarenxia.ui.pregnancy

import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.domain.PersonPickItem
import java.time.LocalDate

/** BirthScreen 全部 UI→VM 回调聚合（全部带默认值）。 */
data class BirthCallbacks(
  val onAddBaby: () -> Unit = {},
  val onRemoveBaby: (Int) -> Unit = {},
  val onSetNew: (Int, Boolean) -> Unit = { _, _ -> },
  val onName: (Int, String) -> Unit = { _, _ -> },
  val onGender: (Int, Gender) -> Unit = { _, _ -> },
  val onDate: (Int, LocalDate) -> Unit = { _, _ -> },
  val onMinute: (Int, Int) -> Unit = { _, _ -> },
  val onOpenPicker: (Int) -> Unit = {},
  val onPicked: (PersonPickItem) -> Unit = {},
  val onDismissPicker: () -> Unit = {},
  val onToggleSpouse: () -> Unit = {},
  val onSubmit: () -> Unit = {},
  val onOpenChecklist: (String) -> Unit = {},
  val onShareFamily: () -> Unit = {},
  val onErrorShown: () -> Unit = {},
)
