package io.github.ixveren.jiarenxia.ui.restore

import android.net.Uri
import android.provider.DocumentsContract

/** 系统文件选择器的起始目录：内部存储的「下载」文件夹（只是提示，选择器可以不理会）。 */
val DOWNLOAD_INITIAL_URI: Uri =
    DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download")
