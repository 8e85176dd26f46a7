/*
 * Launches the system picker limited to phone-number rows and turns the returned row URI into a
 * PickedContact. createIntent must run before parseResult in the same process, because it stores
 * the application Context whose resolver parseResult queries.
 */
package io.github.ixveren.jiarenxia.ui.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.result.contract.ActivityResultContract

class PickPhoneContact : ActivityResultContract<Unit, PickedContact?>() {

    override fun createIntent(context: Context, input: Unit): Intent {
        resolverContext = context.applicationContext
        return Intent(
            Intent.ACTION_PICK,
        ).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PickedContact? {
        // A cancelled pick gives null.
        if (resultCode != Activity.RESULT_OK) return null
        val uri = intent?.data ?: return null
        return readFromUri(resolverContext, uri)
    }

    companion object {
        /**
         * Stays null until createIntent runs; parseResult then yields null for lack of a resolver.
         */
        private var resolverContext: Context? = null

        /**
         * 由 intent.data 读取联系人姓名与第一号码。权限被拒、号码为空时安全返回 null。
         */
        fun readFromUri(
            context: Context?,
            uri: Uri
        ): PickedContact? {
            val resolver = context?.contentResolver ?: return null
            // Any exception thrown by the query is caught here and yields null; a null cursor also
            // gives null.
            return runCatching {
                resolver.query(
                    uri,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ),
                    null, null, null,
                )?.use { cursor ->
                    if (!cursor.moveToFirst()) return null
                    // Indices follow the projection order, number then display name; for example "
                    // 123 " becomes "123", and an all-space number returns null.
                    val number = cursor.getString(0)?.trim()
                    if (number.isNullOrBlank()) return null
                    // The early returns above leave readFromUri itself, since use and runCatching
                    // are inline, and use still closes the cursor.
                    PickedContact(name = cursor.getString(1), number = number)
                }
            }.getOrNull()
        }
    }
}
