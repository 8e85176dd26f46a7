/*
 * How a medication is taken; Medication.usage always requires one of these three values.
 */
package io.github.ixveren.jiarenxia.core.model

enum class MedUsage { SHORT_COURSE, LONG_TERM, AS_NEEDED }
