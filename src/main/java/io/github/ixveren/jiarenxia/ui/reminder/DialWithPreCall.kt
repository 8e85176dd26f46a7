/*
 * Builds a pre-call question request for this person and label. The callback it supplies records
 * the dial and opens the dialer, and any non-null request is handed to the UI through preCall.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.ui.common.PreCallRequest
import io.github.ixveren.jiarenxia.ui.common.preCallRequest

/**
 * 拨号前准备「联系前问题」：确认后记录一次拨号，并用 [Intent.ACTION_DIAL] 打开拨号盘。
 * 得到的请求非空时写入 [preCall]，由界面展示对应弹窗。
 */
internal suspend fun dialWithPreCall(
    viewModel: ReminderViewModel,
    person: Person,
    label: String,
    context: Context,
    phone: String,
    preCall: MutableState<PreCallRequest?>,
) {
    // The once flag that preCallRequest gives the callback is passed unchanged to onDialMade.
    val pre = preCallRequest(viewModel::callQuestionsFor, person.id, label) { once ->
        viewModel.onDialMade(person, label, once)
        // ACTION_DIAL only opens the dialer prefilled with the tel: number, so the user still has
        // to place the call.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
    // A null request leaves preCall unchanged rather than clearing it.
    pre?.let { preCall.value = it }
}
