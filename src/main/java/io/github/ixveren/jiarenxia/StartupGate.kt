/*
 * Runs a startup action once credential-protected storage can be read, either at once or from a
 * one-shot unlock receiver registered on the application.
 */
package io.github.ixveren.jiarenxia

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.core.os.UserManagerCompat

/**
 * 启动门：提醒同步、小部件刷新与更新检查都要读数据库和 DataStore，它们在加密存储里，
 * 设备开机后用户首次解锁前读不到。已解锁（平常的启动）时立即放行；否则等 ACTION_USER_UNLOCKED 后放行一次。
 */
object StartupGate {
    /**
     * When the user is still locked, block runs later on the receiver's thread, the main thread by
     * default, not inside start.
     */
    fun start(app: Application, block: () -> Unit) {
        if (UserManagerCompat.isUserUnlocked(app)) {
            block()
            return
        }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering first keeps a repeated broadcast from running block a second time.
                app.unregisterReceiver(this)
                block()
            }
        }
        ContextCompat.registerReceiver(
            app, receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED), ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }
}
