package io.github.ixveren.jiarenxia.reminder

import android.content.Intent
import android.net.Uri

/** 打开系统短信应用并预填内容（不直接发送，由用户确认）。 */
fun smsIntent(number: String, text: String): Intent =
    Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
        .putExtra("sms_body", text)
