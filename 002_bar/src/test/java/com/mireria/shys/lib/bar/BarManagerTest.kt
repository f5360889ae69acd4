/*
 * Drives both of BarManager's scan paths from a FragmentActivity host under Robolectric. The
 * default path opens QrcodeScanActivity, where a camera preview frame or the manual-input dialog
 * produces a code. "model2" starts ZXing's CaptureActivity instead. Each launch is read back from
 * the host's shadow, and the target screen is built from that intent. Results flow through
 * BarManager.parse into a callback that records codes in order. A fake back camera is registered
 * before each test and cleared after, so the scan screen can open a camera.
 */
package com.mireria.shys.lib.bar

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Camera
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BarManagerTest {
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val codes = mutableListOf<String>()
    private val callback = object : BarManager.Callback {
        override fun onBarCodeGet(code: String) {
            codes += code
        }
    }

    /**
     * Camera 0 with default CameraInfo lets Camera.open in the scan screen find a device. noCamera
     * clears it so the shadow state does not carry into the next test.
     */
    @Before
    fun backCamera() = ShadowCamera.addCameraInfo(0, Camera.CameraInfo())

    @After
    fun noCamera() = ShadowCamera.clearCameraInfo()

    /**
     * The first launch must target QrcodeScanActivity. The screen is returned after setup, by
     * which point its camera is open.
     */
    private fun scanScreen(): QrcodeScanActivity {
        BarManager.scan(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(QrcodeScanActivity::class.java.name, started.intent.component!!.className)
        return Robolectric.buildActivity(QrcodeScanActivity::class.java, started.intent).setup().get()
    }

    /**
     * The QRCodeView keeps its Camera in a private field. Reflection is the only way to reach the
     * preview callback and flash mode.
     */
    private fun QrcodeScanActivity.camera() =
        QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(findViewById(R.id.view_zbar)) as Camera

    /** Feeds an NV21 preview frame whose luminance shows [text] as a QR code, or nothing when null. */
    private fun QrcodeScanActivity.frame(text: String?) {
        val camera = camera()
        val size = camera.parameters.previewSize
        // The QR code is encoded at exactly the preview size, so each BitMatrix cell maps to one
        // luma pixel.
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size.width, size.height) }
        // An NV21 frame is width*height luma bytes followed by half as many chroma bytes, hence
        // *3/2; a 640x480 preview gives 460800 bytes. Luma index it maps to pixel (it % width, it
        // / width). A set module becomes 0 (black) and everything else -1 (0xFF, white), chroma
        // included.
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) {
            if (code != null && it < size.width * size.height && code[it % size.width, it / size.width]) 0 else -1
        })
    }

    /**
     * Opens the manual-input dialog and types into the EditText inside the AlertDialog's custom
     * frame. It then presses the given button and drains the main looper, so the dismissal or
     * result work posted by the click runs before any assertion.
     */
    private fun QrcodeScanActivity.typeInDialog(text: String, button: Int) {
        findViewById<android.view.View>(R.id.tv_input).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(text)
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun model1ScanEndsWithTheCodeInAFrame() {
        val screen = scanScreen()
        // A blank, all-white frame holds no code, so the screen must stay open.
        screen.frame(null)
        assertFalse(screen.isFinishing)

        screen.frame("HELLO-123")

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result is parsed under request code 1, and parse must pass the decoded text to the
        // callback.
        BarManager.parse(1, shadowOf(screen).resultCode, shadowOf(screen).resultIntent, callback)
        assertEquals(listOf("HELLO-123"), codes)
    }

    @Test
    fun cancelOnlyClosesTheDialogTypedTextIsTrimmedAndOnlyTheFirstResultCounts() {
        val screen = scanScreen()
        // The negative button may only dismiss the dialog. It must not finish the screen or set a
        // result.
        screen.typeInDialog("XYZ", DialogInterface.BUTTON_NEGATIVE)
        assertFalse(screen.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        screen.typeInDialog(" ABC ", DialogInterface.BUTTON_POSITIVE)
        // A frame decoded after the typed result must not replace it. The result extra still holds
        // the first, trimmed text "ABC".
        screen.frame("LATER")

        assertEquals("ABC", shadowOf(screen).resultIntent.getStringExtra(BarManager.EXTRA_RESULT_BAR_CODE))
    }

    @Test
    fun model2StartsZxingAndParseReadsItsResult() {
        BarManager.scan(host, "model2")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // also fails the assertion.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode)
        assertEquals(false, started.intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true))
        assertEquals(true, started.intent.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false))

        val scanned = { text: String? -> Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE") }
        // Only the first of these four calls should deliver a code. A blank result, a cancelled
        // result, and request code 1 with a null intent are all expected to add nothing.
        BarManager.parse(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned("ZX-1"), callback)
        BarManager.parse(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned("  "), callback)
        BarManager.parse(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, Intent(), callback)
        BarManager.parse(1, Activity.RESULT_CANCELED, null, callback)
        assertEquals(listOf("ZX-1"), codes)

        // An unknown model name is expected to start no activity at all.
        BarManager.scan(host, "model3")
        assertNull(shadowOf(host).nextStartedActivityForResult)
    }

    @Test
    fun cameraErrorToastAndFlashlight() {
        val screen = scanScreen()
        // openLight and closeLight must switch the camera's flash mode and the screen's isLightOn
        // flag together.
        screen.openLight()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH to true, screen.camera().parameters.flashMode to screen.isLightOn)
        screen.closeLight()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF to false, screen.camera().parameters.flashMode to screen.isLightOn)

        // With no camera registered, opening the camera fails on the next scan screen, and the
        // screen is expected to show the toast text asserted below.
        ShadowCamera.clearCameraInfo()
        scanScreen()
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast())
    }
}
