/*
 * Tests BiometricManager against Robolectric's shadows of the platform BiometricManager and
 * BiometricPrompt. device decides whether the platform reports that authentication is possible.
 * startAuth shows the prompt and drains the main looper, and the test then tells the shadow prompt
 * to succeed or fail. The callback records "success" or the failure text in call order, so each
 * test compares the whole list.
 */
package com.mireria.shys.lib.biometric

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BiometricManagerTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val callback = object : AuthCallback {
        override fun onSuccess() {
            results += "success"
        }

        override fun onFail(message: String) {
            results += message
        }
    }

    /**
     * Sets canAuthenticate on the shadow of the system service that the activity returns, which
     * canAuth and startAuth are expected to consult.
     */
    private fun device(canAuthenticate: Boolean) = Shadow.extract<ShadowBiometricManager>(
        activity.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
    ).setCanAuthenticate(canAuthenticate)

    private fun startAuth() {
        BiometricManager.startAuth(activity, callback)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun canAuthFollowsTheDevice() {
        device(true)
        assertTrue(BiometricManager.canAuth(activity))
        device(false)
        assertFalse(BiometricManager.canAuth(activity))
    }

    @Test
    fun successfulAuthenticationReachesOnSuccess() {
        device(true)
        startAuth()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("success"), results)
    }

    @Test
    fun errorReachesOnFailWithItsText() {
        device(true)
        startAuth()
        // The callback is expected to get the error text unchanged, without the error code.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "取消")
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("取消"), results)
    }

    @Test
    fun unsupportedDeviceFailsAtOnceWithItsStatusCode() {
        device(false)
        startAuth()

        // When the device cannot authenticate, startAuth must fail at once with a message ending
        // in status code 12, and no prompt may be created.
        assertEquals(listOf("您的设备暂不支持生物识别身份验证：12"), results)
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
    }
}
