/*
 * Drives CameraHelper through the picture selector under Robolectric, with native graphics, so
 * bitmaps are really decoded and drawn. The gallery test checks the launch and which
 * onActivityResult calls reach the handler. capture covers the camera path end to end: it grants
 * permissions, registers a camera app, launches PictureSelectorTranslucentActivity, writes a blue
 * JPEG where the selector expects the photo, returns a camera result, and waits for the screen to
 * finish. The two camera tests then compare the returned file with what was written.
 */
package com.mireria.shys.lib.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val picked = mutableListOf<LocalMedia>()

    private fun result(vararg media: LocalMedia) = PictureSelector.putIntentResult(arrayListOf(*media))

    @Test
    fun galleryPicksOneImageAndTheFirstResultIsHandedOn() {
        // canChoose(true) must open the gallery screen with request code 188 and a maximum of one
        // selection.
        CameraHelper(activity).canChoose(true).startCamera()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name to 188, started.intent.component!!.className to started.requestCode)
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum)
        val first = LocalMedia().apply { path = "/a.jpg" }
        val helper = CameraHelper(activity)
        // Only this call must deliver, and only its first item. Request code 189, a cancelled
        // result and an empty list must hand nothing on.
        helper.onActivityResult(188, Activity.RESULT_OK, result(first, LocalMedia().apply { path = "/b.jpg" })) { picked += it }
        helper.onActivityResult(189, Activity.RESULT_OK, result(first)) { picked += it }
        helper.onActivityResult(188, Activity.RESULT_CANCELED, result(first)) { picked += it }
        helper.onActivityResult(188, Activity.RESULT_OK, result()) { picked += it }
        assertEquals(listOf("/a.jpg"), picked.map { it.path })
    }

    /** Takes a photo through the translucent screen; returns the photo's bytes as the camera app wrote them. */
    private fun capture(helper: CameraHelper): ByteArray {
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Robolectric resolves no activities unless told to, so this entry lets the selector find
        // a camera app for ACTION_IMAGE_CAPTURE and start it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        helper.startCamera("site A")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorTranslucentActivity::class.java.name to 188, started.intent.component!!.className to started.requestCode)

        val screen = Robolectric.buildActivity(PictureSelectorTranslucentActivity::class.java, started.intent).setup().get()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = File(PictureSelectionConfig.getInstance().cameraPath)
        // Writes the file the camera app would leave at the selector's cameraPath: a 320x240
        // all-blue JPEG. The raw bytes are kept for the no-watermark comparison.
        photo.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val written = photo.readBytes()
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        // Handling the camera result may take several looper passes. The loop idles and sleeps for
        // up to 100 rounds, about two seconds, until the screen finishes.
        for (round in 1..100) {
            if (screen.isFinishing) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        helper.onActivityResult(188, Activity.RESULT_OK, shadowOf(screen).resultIntent) { picked += it }
        assertEquals(listOf(photo.path), picked.map { it.path })
        return written
    }

    @Test
    fun cameraCaptureReturnsThePhotoWithTheWatermark() {
        capture(CameraHelper(activity).canChoose(false))

        val photo = BitmapFactory.decodeFile(picked[0].path)
        // The photo is pure blue, so a red channel above 128 can only come from the white
        // watermark. For 320x240 the text size is 320/16 = 20, so the baseline is at 240 - 10 =
        // 230 and the glyphs rise to about 215, inside the bottom quarter that starts at 180.
        assertTrue((0 until photo.width).any { x -> (photo.height * 3 / 4 until photo.height).any { y -> Color.red(photo.getPixel(x, y)) > 128 } })
    }

    @Test
    fun cameraCaptureWithoutWatermarkLeavesThePhoto() {
        // With the watermark off, the activity never re-encodes the file, so its bytes must match
        // what was written exactly.
        val written = capture(CameraHelper(activity).canChoose(false, false))

        assertArrayEquals(written, File(picked[0].path).readBytes())
    }
}
