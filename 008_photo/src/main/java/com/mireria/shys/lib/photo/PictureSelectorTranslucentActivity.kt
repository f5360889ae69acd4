package com.mireria.shys.lib.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import java.io.FileOutputStream

/**
 * Takes a photo through the picture selector's camera with the selection that CameraHelper built, draws the
 * selection's content on it as a watermark when the watermark is on, and returns it as the selector does.
 */
class PictureSelectorTranslucentActivity : PictureSelectorCameraEmptyActivity() {
    override fun dispatchHandleCamera(intent: Intent?) {
        val content = Watermark.content
        if (Watermark.show && !content.isNullOrEmpty()) drawWatermark(config.cameraPath, content)
        super.dispatchHandleCamera(intent)
    }

    private fun drawWatermark(path: String, content: String) {
        val photo = BitmapFactory.decodeFile(path)?.copy(Bitmap.Config.ARGB_8888, true) ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = photo.width / 16f
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
        }
        Canvas(photo).drawText(content, paint.textSize / 2, photo.height - paint.textSize / 2, paint)
        FileOutputStream(path).use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
