/*
 * Creates two notification channels and posts notifications whose tap opens MainActivity. Callers
 * first call ensureChannels, build an Intent with openAppIntent, then pass it to post, which wraps
 * it in a PendingIntent and shows the notification. The extra keys defined here are how a tapped
 * notification tells MainActivity which member, task or tab to open.
 */
package io.github.ixveren.jiarenxia.reminder

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.github.ixveren.jiarenxia.R

/**
 * 通知渠道与通知发送：家事提醒（生日、纪念日、待办、联系、祭扫、孕产、用药疗程）与吃药准点提醒各一个渠道。
 * 点按通知打开 MainActivity，并带上它读取的 personId / taskId / openTab。
 */
object ReminderNotifications {
    const val CHANNEL_REMINDERS = "reminders"
    /**
     * The on-time medication channel uses high importance; the general reminder channel uses
     * default importance.
     */
    const val CHANNEL_MED_ON_TIME = "med_on_time"

    /** MainActivity 读取的 extra 键（MainActivity.EXTRA_*）。 */
    const val EXTRA_PERSON_ID = "personId"
    const val EXTRA_TASK_ID = "taskId"
    const val EXTRA_TAB = "openTab"
    /**
     * The value placed under EXTRA_TAB when a reminder has neither a person nor a task.
     */
    const val TAB_REMINDER = "reminder"

    /** 建渠道；重复调用无副作用。 */
    fun ensureChannels(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(
            listOf(
                NotificationChannelCompat.Builder(CHANNEL_REMINDERS, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName("家事提醒")
                    .setDescription("生日、纪念日、待办、联系家人与祭扫等提醒")
                    .build(),
                NotificationChannelCompat.Builder(CHANNEL_MED_ON_TIME, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName("吃药提醒")
                    .setDescription("到点吃药的提醒")
                    .build(),
            ),
        )
    }

    /** 打开应用的 Intent；MainActivity 按名字指定，附带要打开的成员、任务或分页。 */
    fun openAppIntent(context: Context, personId: String? = null, taskId: String? = null, tab: String? = null): Intent =
        Intent(Intent.ACTION_MAIN)
            .setComponent(ComponentName(context.packageName, "io.github.ixveren.jiarenxia.MainActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .apply {
                // Only non-null arguments become extras, so MainActivity can tell which target to
                // open from which keys are present.
                personId?.let { putExtra(EXTRA_PERSON_ID, it) }
                taskId?.let { putExtra(EXTRA_TASK_ID, it) }
                tab?.let { putExtra(EXTRA_TAB, it) }
            }

    /**
     * 发一条通知；[id] 同时作 PendingIntent 的 requestCode，使各条通知的 extras 互不覆盖。
     * 通知被关闭（含未授予 POST_NOTIFICATIONS）时不发，返回 false。
     */
    fun post(context: Context, channel: String, id: Int, title: String, text: String, intent: Intent): Boolean {
        val manager = NotificationManagerCompat.from(context)
        // Returns early, before any PendingIntent is created, so callers can treat false as not
        // sent.
        if (!manager.areNotificationsEnabled()) return false
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same id, so
        // the tap target follows the newest notification.
        val content = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(content)
            .setAutoCancel(true)
            .build()
        // Notifying with an id already shown replaces that notification.
        manager.notify(id, notification)
        return true
    }
}
