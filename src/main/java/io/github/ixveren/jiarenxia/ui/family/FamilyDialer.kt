package io.github.ixveren.jiarenxia.ui.family

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.ui.common.PreCallRequest
import io.github.ixveren.jiarenxia.ui.common.preCallRequest

/**
 * Records the dial and opens the system dialer once the pre-call questions are done.
 * If questions still need to be shown, the pending request is stored in [preCall].
 */
internal suspend fun dialWithPreCall(
    viewModel: FamilyViewModel,
    person: Person,
    label: String,
    context: Context,
    number: String,
    preCall: MutableState<PreCallRequest?>,
) {
    // A non-null result means questions are still pending and is stored for later; on null, the
    // block below has already run.
    preCallRequest(viewModel::callQuestionsFor, person.id, label) { once ->
        viewModel.onDialMade(person, label, once)
        // The dial is recorded before launching, so it counts even when no dialer app exists.
        try {
            // ACTION_DIAL only fills in the number, so no call permission is needed.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(context, "未找到拨号应用", Toast.LENGTH_SHORT).show()
        }
    }?.let { preCall.value = it }
}
