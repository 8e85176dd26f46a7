package io.github.ixveren.jiarenxia.ui.med

/**
 * Top-level public constants, so other files can read these limits.
 */
const val MED_NOTE_MAX = 200

const val MED_TIMES_MAX = 4
