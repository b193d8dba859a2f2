/*
 * Holds the app's storage paths and policy page addresses as global state. The directory paths
 * start under external storage and can be moved with updateFilePathConfig.
 */
package com.lorvera.free.puzzle.multiplayer.base.util

import android.annotation.SuppressLint
import android.os.Environment

/**
 * 应用中的静态变量放在此类中
 *
 */
@SuppressLint("SdCardPath")
object Env {
    val SD_CARD_NAME = "palmreader"

    var APP_FILE = Environment.getExternalStorageDirectory().toString() + "/" + SD_CARD_NAME + "/"

    // 应用缓存目录，放置图片等缓存数据
    var IMAGES_DIR = APP_FILE + "/cache/image/"

    // 临时图片保存路径
    var IMAGES_SAVE_DIR = APP_FILE + "/DCIM/futureMe/"

    // pdf文件生成目录, 该目录在app的缓存目录下
    var PDF_DIR = APP_FILE + "/cache/pdf/"

    val PRIVACY_POLICY_TEXT: String =
        "https://static.appmaker.example/policy/chengyu_policy.html"
    val PRIVACY_TERM_OF_USE: String =
        "https://static.appmaker.example/policy/chengyu_user_agreement.html"

    /**
     * Rebuilds every path from dirPath, because the derived vars are not recomputed when APP_FILE
     * changes. For example, "/x" gives APP_FILE "/x/palmreader/".
     */
    fun updateFilePathConfig(dirPath: String) {
        APP_FILE = (dirPath + "/" + SD_CARD_NAME + "/")
        IMAGES_DIR = (APP_FILE + "/cache/image/")
        IMAGES_SAVE_DIR = (APP_FILE + "/DCIM/futureMe/")
        PDF_DIR = (APP_FILE + "/cache/pdf/")
    }
}
