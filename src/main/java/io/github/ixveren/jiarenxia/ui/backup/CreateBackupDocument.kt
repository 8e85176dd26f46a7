/*
 * Wraps the create-document contract with a fixed binary MIME type and a preset starting folder
 * for the picker.
 */
package io.github.ixveren.jiarenxia.ui.backup

import android.content.Context
import android.content.Intent
import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContracts
import io.github.ixveren.jiarenxia.ui.restore.DOWNLOAD_INITIAL_URI

// 定位导出备份到用户可见的"下载"目录。
class CreateBackupDocument : ActivityResultContracts.CreateDocument("application/octet-stream") {
    /**
     * The input stays the suggested file name; only the start location is added.
     */
    override fun createIntent(context: Context, input: String): Intent =
        super.createIntent(context, input)
            .putExtra(DocumentsContract.EXTRA_INITIAL_URI, DOWNLOAD_INITIAL_URI)
}
