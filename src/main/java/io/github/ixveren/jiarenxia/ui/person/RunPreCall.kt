/*
 * Connects a person's dial button to the shared pre-call flow, which gets a question loader and a
 * proceed callback that logs the dial and launches the phone's dialer.
 */
package io.github.ixveren.jiarenxia.ui.person

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.ui.common.PreCallRequest
import io.github.ixveren.jiarenxia.ui.common.preCallRequest

/** 点拨号钮：取拨前问题；若返回请求则交给预拨窗显示。
 *  继续时记录本次拨号并打开拨号盘。 */
internal suspend fun runPreCall(
    viewModel: PersonDetailViewModel,
    person: Person,
    label: String,
    context: Context,
    number: String,
    preCall: MutableState<PreCallRequest?>,
) {
    preCallRequest(
        loadQuestions = viewModel::callQuestionsFor,
        personId = person.id,
        label = label,
        onProceed = { snapshot ->
            viewModel.onDialMade(person, label, snapshot)
            try {
                // ACTION_DIAL only fills the dialer with the tel: number and the user still places
                // the call, so no call permission is needed.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
            } catch (_: ActivityNotFoundException) {
                // Catching this keeps a device without any dialer app from crashing.
                Toast.makeText(context, "未找到拨号应用", Toast.LENGTH_SHORT).show()
            }
        },
    )?.let { preCall.value = it }
}
