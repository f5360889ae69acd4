/*
 * Checks that PdaManager turns scanner broadcasts into OnScanSuccessListener calls. init decides
 * which actions and extras are read. register starts delivery to the listener, and unRegister
 * stops it; unRegister also runs after every test. send broadcasts an intent and drains the main
 * looper, so the receiver has run before any assertion.
 */
package com.mireria.shys.lib.pda

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PdaManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val codes = mutableListOf<String>()
    private val listener = object : PdaManager.OnScanSuccessListener {
        override fun onSuccess(result: String) {
            codes += result
        }
    }

    private fun send(action: String, build: Intent.() -> Unit) {
        app.sendBroadcast(Intent(action).apply(build))
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() = PdaManager.unRegister()

    @Test
    fun defaultActionsAndExtrasReachTheListenerWithoutSpaces() {
        PdaManager.init(app)
        PdaManager.register(listener)

        // Spaces are stripped ("12 34" becomes "1234"). The byte extra is cut to "length" bytes,
        // so "ABCDEF" with 3 gives "ABC", while a length of 9 on 2 bytes gives the whole "XY". A
        // blank value and an unknown action deliver nothing.
        send("android.intent.ACTION_DECODE_DATA") { putExtra("barcode_string", "12 34") }
        send("android.intent.action.RECEIVE_SCANDATA_BROADCAST") { putExtra("barcode", "ABCDEF".toByteArray()); putExtra("length", 3) }
        send("com.android.server.scannerservice.broadcast") { putExtra("android.intent.extra.SCAN_BROADCAST_DATA", "C") }
        send("android.intent.action.SCANRESULT") { putExtra("scannerdata", "D") }
        send("android.intent.ACTION_DECODE_DATA") { putExtra("value", "E") }
        send("android.intent.ACTION_DECODE_DATA") { putExtra("barcode", "XY".toByteArray()); putExtra("length", 9) }
        send("android.intent.ACTION_DECODE_DATA") { putExtra("barcode_string", "  ") }
        send("other.ACTION") { putExtra("barcode_string", "F") }

        assertEquals(listOf("1234", "ABC", "C", "D", "E", "XY"), codes)
    }

    @Test
    fun configuredActionAndKeyAreTheOnlyOnesRead() {
        // With a custom action and key, only that pair counts. The custom action with a default
        // key, and the default action with the custom key, are both ignored.
        PdaManager.init(app, "my.SCAN", "code")
        PdaManager.register(listener)

        send("my.SCAN") { putExtra("code", "A 1") }
        send("my.SCAN") { putExtra("barcode_string", "B") }
        send("android.intent.ACTION_DECODE_DATA") { putExtra("code", "C") }

        assertEquals(listOf("A1"), codes)
    }

    @Test
    fun unRegisterStopsDelivery() {
        PdaManager.init(app)
        PdaManager.register(listener)
        PdaManager.unRegister()

        send("android.intent.ACTION_DECODE_DATA") { putExtra("barcode_string", "A") }

        assertEquals(emptyList<String>(), codes)
    }
}
