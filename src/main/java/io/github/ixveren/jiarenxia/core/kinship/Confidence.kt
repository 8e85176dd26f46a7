/*
 * Two-level confidence carried by each KinshipResult: EXACT or PARTIAL.
 */
package io.github.ixveren.jiarenxia.core.kinship

enum class Confidence { EXACT, PARTIAL }
