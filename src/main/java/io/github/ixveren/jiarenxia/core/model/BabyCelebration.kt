/*
 * Pairs a person id with a celebration kind and an epochDay value.
 */
package io.github.ixveren.jiarenxia.core.model

data class BabyCelebration(
    val personId: String,
    val kind: BabyCelebrationKind,
    val epochDay: Long,
)
