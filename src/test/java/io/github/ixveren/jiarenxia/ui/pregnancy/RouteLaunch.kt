/*
 * Helpers for the pregnancy screen tests. launchRoute starts MainActivity with the navigation
 * deep-link extras, so the activity opens directly on one route with the given arguments. Those
 * arguments must be types that bundleOf accepts, or building the bundle throws. The other three
 * functions build repositories over the database of AppHarness.component, each with a new UUID id
 * generator and the system clock. Tests use them to seed and read the same data the screens see.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.data.ChecklistRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.MedicationRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.PregnancyRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.ui.AppHarness

/**
 * 从 MainActivity 直接打开路由 [pattern]（Routes 里的常量），参数为 [args]：intent 带上 NavController 的
 * deep link 目的地 id（按路由注册的页面 id 为其内部路由串的 hashCode，根图无路由时为 0），
 * 导航图建好时 NavController 读 activity 的 intent 打开它，如同通知里的 PendingIntent。
 */
internal fun launchRoute(pattern: String, vararg args: Pair<String, Any>): ActivityScenario<MainActivity> =
    ActivityScenario.launch(
        Intent(AppHarness.app, MainActivity::class.java)
            .putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, "android-app://androidx.navigation/$pattern".hashCode()))
            .putExtra(NavController.KEY_DEEP_LINK_EXTRAS, bundleOf(*args)),
    )

/** 应用数据库上的孕期、清单、用药仓库（组件不直接给出它们）。 */
internal fun pregnancies() = PregnancyRepositoryImpl_Factory.newInstance(
    AppHarness.component.database(), UuidIdGenerator(), SystemTimeSource(), AppHarness.component.familyRepository(),
)

/**
 * Like pregnancies(), each call builds a new repository instance. Only the database behind it is
 * shared, so data written through one instance can be read through the next.
 */
internal fun checklists() = ChecklistRepositoryImpl_Factory.newInstance(
    AppHarness.component.database(), UuidIdGenerator(), SystemTimeSource(),
)

/**
 * Takes the same three dependencies as checklists(). Unlike pregnancies(), it takes no family
 * repository.
 */
internal fun medications() = MedicationRepositoryImpl_Factory.newInstance(
    AppHarness.component.database(), UuidIdGenerator(), SystemTimeSource(),
)
