/*
 * Tests FaceManager from licence setup, through the capture screens, to the online face match.
 * Every test runs between init, with fixed keys and licence names, and release, so the singleton's
 * EventBus registration and the SDK config start fresh. start can store a quality level in the
 * SDK's preferences before calling FaceManager.start. Capture screens report through EventBus
 * events that FaceManager turns into FaceCallback calls. match calls a local FaceApiServer whose
 * port replaces apiHost.
 */
package com.mireria.shys.lib.face

import android.app.Activity
import android.hardware.Camera
import com.baidu.idl.face.example.FaceDetectExpActivity
import com.baidu.idl.face.example.FaceLivenessExpActivity
import com.baidu.idl.face.example.event.FaceCancelEvent
import com.baidu.idl.face.example.event.FaceSuccessEvent
import com.baidu.idl.face.example.utils.SharedPreferencesUtil
import com.baidu.idl.face.platform.FaceSDKManager
import faceapi.FaceApiServer
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FaceManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private val callback = object : FaceCallback {
        override fun onSuccess(base64Image: String) {
            results += "success $base64Image"
        }

        override fun onFail(message: String) {
            results += message
        }
    }

    @Before
    fun init() = FaceManager.init(app, "ak", "sk", "licence-1", "idl-license.face-android")

    @After
    fun release() = FaceManager.release()

    /**
     * The level is committed synchronously under "quality_save", so start reads it. Null writes
     * nothing, so the default level applies.
     */
    private fun start(storedLevel: Int?) {
        storedLevel?.let { app.getSharedPreferences(SharedPreferencesUtil.NAME, 0).edit().putInt("quality_save", it).commit() }
        FaceManager.start(callback, true)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startFillsTheSdkConfigFromTheQualityFileThenTheLicenceRefuses() {
        start(null)
        val config = FaceSDKManager.getInstance().faceConfig

        // With no stored level, the test expects blurness 0.5, brightness 30 to 220, head pitch 20
        // and six liveness actions. Licence activation is then expected to fail with -1, and the
        // callback gets the message asserted below.
        assertEquals(listOf(0.5f, 30f, 220f, 20f), listOf(config.blurnessValue, config.brightnessValue, config.brightnessMaxValue, config.headPitchValue.toFloat()))
        assertEquals(6, config.livenessTypeList.size)
        assertEquals(listOf("初始化失败 = -1, licence licence-1 (idl-license.face-android) refused"), results)
    }

    @Test
    fun storedQualityLevelOverridesTheDefaultAndALevelTheFileLacksFails() {
        start(2)
        // Level 2 is expected to lower blurness to 0.3. Level 9 is not in the quality file, so
        // init must fail with the config-parse message.
        assertEquals(0.3f, FaceSDKManager.getInstance().faceConfig.blurnessValue)

        results.clear()
        start(9)
        assertEquals(listOf("初始化失败 = json配置文件解析出错"), results)
    }

    /**
     * startCollect launches from the current activity. The liveness flag picks
     * FaceLivenessExpActivity or FaceDetectExpActivity, and the screen is built from the intent
     * that was started.
     */
    private fun openScreen(host: Activity, liveness: Boolean): FaceDetectExpActivity {
        FaceManager.startCollect(liveness)
        val intent = shadowOf(host).nextStartedActivity
        val screen = if (liveness) FaceLivenessExpActivity::class.java else FaceDetectExpActivity::class.java
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun captureEndsInTheFramesBase64OrACancel() {
        start(null)
        results.clear()
        // No host activity has been built yet, so startCollect has no page to launch from and must
        // fail with the message asserted below.
        FaceManager.startCollect(true)
        assertEquals(listOf("页面异常"), results)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val liveness = openScreen(host, true)
        val camera = FaceDetectExpActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(liveness) as Camera
        // A preview frame of bytes 1, 2, 3 must finish the liveness screen and reach onSuccess
        // Base64-encoded as "AQID".
        shadowOf(camera).invokePreviewCallback(byteArrayOf(1, 2, 3))
        assertTrue(liveness.isFinishing)

        val detect = openScreen(host, false)
        // Back on the detect screen must reach onFail as a cancel.
        @Suppress("DEPRECATION")
        detect.onBackPressed()

        assertEquals(listOf("页面异常", "success AQID", "已取消"), results)
    }

    @Test
    fun noEventReachesTheCallbackAfterRelease() {
        start(null)
        FaceManager.release()
        results.clear()

        // Events posted after release must reach nobody, because FaceManager unregistered from
        // EventBus.
        EventBus.getDefault().post(FaceSuccessEvent("AQID"))
        EventBus.getDefault().post(FaceCancelEvent())

        assertEquals(emptyList<String>(), results)
        assertFalse(EventBus.getDefault().isRegistered(FaceManager))
    }

    @Test
    fun matchComparesThroughTheFaceApi() {
        val server = FaceApiServer("ak", "sk").start()
        FaceManager.apiHost = "http://127.0.0.1:${server.port}"
        try {
            runBlocking {
                // yield lets the async block start. If it were still active afterwards, match
                // suspended during the request instead of blocking the runBlocking thread.
                val pending = async { FaceManager.match("AQIDBA==", "AQIDBA==") }
                yield()
                assertTrue("the caller's thread is free during the request", pending.isActive)
                assertTrue(pending.await())
                assertFalse(FaceManager.match("AQIDBA==", "/f7+/Q=="))
            }
            // The server rejects the "%%" image, and match must throw with its message. With a
            // wrong secret key, AuthService.getAuth finds no access_token and returns null, after
            // which match is expected to throw the service-unavailable message.
            assertEquals("image check fail", assertThrows(Exception::class.java) { runBlocking { FaceManager.match("AQID", "%%") } }.message)
            FaceManager.secretKey = "wrong"
            assertEquals("服务不可用", assertThrows(Exception::class.java) { runBlocking { FaceManager.match("AQID", "AQID") } }.message)
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop()
        }
    }
}
