/*
 * Internal enum listing the two pregnancy input modes, PRE_DUE and LMP.
 */
package io.github.ixveren.jiarenxia.ui.person

internal enum class PregnancyInputMode { PRE_DUE, LMP }
