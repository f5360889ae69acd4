/*
 * Stand-in for the ZBar scanner library's camera view (not served by any registry). The camera is a device:
 * startCamera opens the back-facing android.hardware.Camera, and once spotting has started each preview
 * frame is handed to decode; a hit reaches the delegate.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.DecodeHintType

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var delegate: Delegate? = null
    val scanBoxView = ScanBoxView()
    protected var hints: Map<DecodeHintType, Any>? = null
    private var camera: Camera? = null

    interface Delegate {
        fun onScanQRCodeSuccess(result: String)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }

    /** Returns the text of the code in a preview frame (NV21), or null when it holds none. */
    protected abstract fun decode(data: ByteArray, width: Int, height: Int): String?

    fun startCamera() {
        if (camera != null) return
        try {
            val info = Camera.CameraInfo()
            camera = Camera.open((0 until Camera.getNumberOfCameras()).first {
                Camera.getCameraInfo(it, info)
                info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
            })
        } catch (e: RuntimeException) {
            delegate?.onScanQRCodeOpenCameraError()
        }
    }

    fun stopCamera() {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun changeToScanQRCodeStyle() {
        // The stand-in draws no scan box, so there is no style to change.
    }

    fun setType(type: BarcodeType, hints: Map<DecodeHintType, Any>?) {
        this.hints = hints
    }

    fun startSpotAndShowRect() {
        camera?.run {
            setPreviewCallback { data, camera ->
                val size = camera.parameters.previewSize
                decode(data, size.width, size.height)?.let { delegate?.onScanQRCodeSuccess(it) }
            }
            startPreview()
        }
    }

    fun openFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = setFlashMode(Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlashMode(mode: String) {
        camera?.let { it.parameters = it.parameters.apply { flashMode = mode } }
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }
}
