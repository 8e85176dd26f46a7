/*
 * Each emitted FamilyOverview overwrites latestOverview, so only the last value is kept and
 * nothing else is done with it.
 */
package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.domain.FamilyOverview

import kotlinx.coroutines.flow.FlowCollector

/// 缓存最新概览。
class OverviewCollector(private val viewModel: TapViewModel) : FlowCollector<FamilyOverview> {
    override suspend fun emit(value: FamilyOverview) { viewModel.latestOverview = value }
}
