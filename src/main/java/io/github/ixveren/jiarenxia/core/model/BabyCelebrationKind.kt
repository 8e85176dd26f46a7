/*
 * Lists the two celebration kinds a BabyCelebration record can carry.
 */
package io.github.ixveren.jiarenxia.core.model

enum class BabyCelebrationKind {
    FULL_MONTH,
    HUNDRED_DAYS,
}
