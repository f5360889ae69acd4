/*
 * Wraps the AndroidX biometric library to check whether weak or stronger biometrics are usable and
 * to show a prompt whose outcome is reported through AuthCallback. Both public methods use the
 * same status check, and startAuth either shows the prompt or reports failure at once with the
 * status code.
 */
package com.mireria.shys.lib.biometric

import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity

object BiometricManager {
    fun canAuth(activity: FragmentActivity): Boolean {
        // Any other status, such as no enrolled biometrics, gives false.
        return getStatusCode(activity) == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
    }

    fun startAuth(activity: FragmentActivity, callback: AuthCallback) {
        val statusCode = getStatusCode(activity)
        if (statusCode == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricPrompt(activity, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Errors include the user tapping the negative button, so cancelling also
                    // reaches onFail.
                    callback.onFail(errString.toString())
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    callback.onSuccess()
                }

                override fun onAuthenticationFailed() {
                    // A rejected attempt is not forwarded, and the prompt stays open for retries.
                    super.onAuthenticationFailed()
                }
            }).authenticate(
                BiometricPrompt.PromptInfo.Builder().setTitle("生物识别身份验证")
                    .setNegativeButtonText("取消").build()
            )
        } else {
            // Appends the raw status code so the message shows which condition blocked
            // authentication.
            callback.onFail("您的设备暂不支持生物识别身份验证：$statusCode")
        }
    }

    private fun getStatusCode(activity: FragmentActivity): Int {
        val biometricManager = androidx.biometric.BiometricManager.from(activity)
        // Accepts weak or stronger biometrics
        return biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK)
    }
}
