/*
 * Exactly two living states, with no separate value for an unknown status.
 */
package io.github.ixveren.jiarenxia.core.model

enum class LivingStatus { ALIVE, DECEASED }
