package io.github.ixveren.jiarenxia.ui.task

import androidx.compose.foundation.relocation.BringIntoViewRequester

// Scrolls the requester's whole bounds into view.
suspend fun requestBringIntoView(requester: BringIntoViewRequester) = requester.bringIntoView()
