package io.github.ixveren.jiarenxia.ui.task
