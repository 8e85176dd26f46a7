package io.github.ixveren.jiarenxia.ui.restore

import android.net.Uri
import android.provider.DocumentsContract

/** 系统文件选择器的起始位置：内部存储的「下载」目录。 */
val DOWNLOAD_INITIAL_URI: Uri =
    DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download")
