/*
 * Stand-in for the face SDK (not served by any registry): holds the SDK config, and its licence check, which
 * has no licence server here, always refuses.
 */
package com.baidu.idl.face.platform

import android.content.Context
import com.baidu.idl.face.platform.listener.IInitCallback

class FaceSDKManager private constructor() {
    var faceConfig = FaceConfig()

    fun initialize(context: Context, licenseId: String, licenseFileName: String, callback: IInitCallback) =
        callback.initFailure(LICENSE_REFUSED, "licence $licenseId ($licenseFileName) refused")

    fun release() {
        faceConfig = FaceConfig()
    }

    companion object {
        const val LICENSE_REFUSED = -1
        private val instance = FaceSDKManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
