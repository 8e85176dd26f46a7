/*
 * One recorded baby's summary row; title is null when no distinct kinship title applies.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import java.time.LocalDate

data class DoneBaby(val name: String, val title: String?, val birthDate: LocalDate, val birthMinute: Int?)
