/*
 * Stand-in for the face SDK example's detect screen (not served by any registry). The camera is a device: the
 * screen opens android.hardware.Camera, posts the first preview frame's Base64 as FaceSuccessEvent and
 * finishes; back posts FaceCancelEvent and finishes.
 */
package com.baidu.idl.face.example

import android.app.Activity
import android.hardware.Camera
import android.util.Base64
import com.baidu.idl.face.example.event.FaceCancelEvent
import com.baidu.idl.face.example.event.FaceSuccessEvent
import org.greenrobot.eventbus.EventBus

open class FaceDetectExpActivity : Activity() {
    private var camera: Camera? = null

    override fun onResume() {
        super.onResume()
        camera = Camera.open()?.apply {
            setPreviewCallback { data, _ -> finishWith(FaceSuccessEvent(Base64.encodeToString(data, Base64.NO_WRAP))) }
            startPreview()
        }
    }

    override fun onPause() {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = finishWith(FaceCancelEvent())

    private fun finishWith(event: Any) {
        if (isFinishing) return
        EventBus.getDefault().post(event)
        finish()
    }
}
