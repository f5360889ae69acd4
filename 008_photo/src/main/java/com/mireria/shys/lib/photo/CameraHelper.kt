/*
 * Gets one image for the host activity through PictureSelector, either picked from the gallery or
 * newly taken with the camera, and compresses it with an optional watermark. Callers set the mode
 * with canChoose, launch with startCamera, and then forward the activity's onActivityResult here,
 * which hands the first result to a callback. The two flags are read at launch, so canChoose has
 * to be called before startCamera.
 */
package com.mireria.shys.lib.photo

import android.app.Activity
import android.content.Intent
import android.os.Environment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

@Suppress("MemberVisibilityCanBePrivate", "unused")
class CameraHelper(private val _activity: Activity) {
    private var _canChoose: Boolean = false
    private var _showWater: Boolean = true

    /**
     * When showWater is omitted, the watermark is the opposite of canChoose: canChoose(true) turns
     * it off for gallery picks and canChoose(false) turns it on for camera shots. Returns this for
     * chaining.
     */
    fun canChoose(canChoose: Boolean, showWater: Boolean? = null): CameraHelper {
        _canChoose = canChoose
        _showWater = showWater ?: !canChoose
        return this
    }

    @JvmOverloads
    fun startCamera(content: String? = null) {
        if (_canChoose) {
            // maxSelectNum(1) limits the gallery to a single image, which matches onActivityResult
            // using only the first item.
            PictureSelector.create(_activity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.PictureSelectorTranslucentTheme)
                    .imageEngine(PathImageEngine)
                    .setOutputCameraPath(outputCameraPath)
                    .maxSelectNum(1)
                    .compress(true)
                    .compressSavePath(compressSavePath)
                    .showWatermark(_showWater)
                    .content(content)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        } else {
            // This chain sets options but has no forResult call, so it launches nothing by itself.
            PictureSelector.create(_activity)
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.PictureSelectorTranslucentTheme)
                    .setOutputCameraPath(outputCameraPath)
                    .compress(true)
                    .compressSavePath(compressSavePath)
                    .showWatermark(_showWater)
                    .content(content)
                    .minimumCompressSize(100)

            // The camera is started through the translucent activity rather than forResult
            val intent = Intent(_activity, PictureSelectorTranslucentActivity::class.java)
            _activity.startActivityForResult(intent, PictureConfig.CHOOSE_REQUEST)
        }
    }

    private val outputCameraPath: String
        get() {
            // This path starts at the filesystem root, unlike compressSavePath, which is built
            // from the external storage directory.
            val path = "/shys/image/"

            // The mkdirs result is ignored; the path is returned either way.
            File(path).mkdirs()
            return path
        }

    private val compressSavePath: String
        get() {
            val path = Environment.getExternalStorageDirectory().toString() + "/shys/image/compress"

            File(path).mkdirs()
            return path
        }

    /**
     * Results with other request codes or a result code other than RESULT_OK are ignored, and an
     * empty result list means the callback is not called.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (media:LocalMedia) -> Unit) {
        // CHOOSE_REQUEST (188) is the request code used by both branches of startCamera.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            PictureSelector.obtainMultipleResult(data).getOrNull(0)?.apply {
                callback(this)
            }
        }
    }
}
