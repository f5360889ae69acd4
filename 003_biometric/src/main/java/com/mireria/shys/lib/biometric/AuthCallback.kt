/*
 * Defines how biometric authentication results reach the caller: success, or failure with a
 * message.
 */
package com.mireria.shys.lib.biometric

interface AuthCallback {
    fun onSuccess()

    fun onFail(message: String)
}
