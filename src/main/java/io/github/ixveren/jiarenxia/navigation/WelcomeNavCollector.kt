/*
 * Turns every emitted event into navigation to the welcome route with the back stack cleared.
 */
package io.github.ixveren.jiarenxia.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收到事件时跳到欢迎页，并清空整个返回栈。
 */
internal class WelcomeNavCollector(
    private val navController: NavHostController,
) : FlowCollector<Unit> {
    /**
     * The Unit value is ignored, so each emission triggers the same navigation.
     */
    override suspend fun emit(value: Unit) {
        navController.navigate(Routes.WELCOME) {
            popUpTo(0) { inclusive = true }
        }
    }
}
