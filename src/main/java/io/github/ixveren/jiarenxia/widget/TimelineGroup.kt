package io.github.ixveren.jiarenxia.widget

/**
 * Items shown together under one label; visible only within this file.
 */
private data class TimelineGroup(val label: String, val items: List<WidgetItem>)
