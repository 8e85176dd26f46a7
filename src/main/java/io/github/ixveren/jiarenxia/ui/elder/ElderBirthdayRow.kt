/*
 * Pairs a birthday's display text with an optional countdown string.
 */
package io.github.ixveren.jiarenxia.ui.elder

data class ElderBirthdayRow(val text: String, val countdown: String?)
