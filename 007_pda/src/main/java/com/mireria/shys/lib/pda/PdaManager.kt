/*
 * Receives barcode results that handheld scanners send as broadcasts and passes each non-blank one
 * to a single listener with its spaces removed. init stores the Application and an optional action
 * and extra key, and must run before register or unRegister, which use that stored app. register
 * installs one shared receiver; unRegister removes it and drops the listener. All state lives in
 * this one object, so a second register call replaces the listener.
 */
package com.mireria.shys.lib.pda

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object PdaManager {
    private const val BARCODE_STRING_TAG = "barcode_string"
    private const val BARCODE_LENGTH_TAG = "length"
    private const val DECODE_DATA_TAG = "barcode"
    private const val SCAN_ACTION = "android.intent.ACTION_DECODE_DATA"
    private const val SCAN_ACTION_OLD1 = "android.intent.action.RECEIVE_SCANDATA_BROADCAST"
    private const val SCAN_ACTION_OLD2 = "com.android.server.scannerservice.broadcast"
    private const val SCAN_ACTION_OLD3 = "android.intent.action.SCANRESULT"
    private lateinit var app: Application
    private var intentAction: String? = null
    private var extraKey: String? = null
    private var mOnScanSuccessListener: OnScanSuccessListener? = null

    /**
     * A null or blank intentAction or extraKey means the built-in defaults are used instead.
     */
    fun init(
        app: Application,
        intentAction: String? = null,
        extraKey: String? = null
    ) {
        this.app = app
        this.intentAction = intentAction
        this.extraKey = extraKey
    }

    fun register(onScanSuccessListener: OnScanSuccessListener) {
        try {
            mOnScanSuccessListener = onScanSuccessListener
            val filter = IntentFilter()
            // Without a configured action, the receiver listens for all four known scanner
            // actions; a configured action replaces them entirely.
            if (intentAction.isNullOrBlank()) {
                filter.addAction(SCAN_ACTION)
                filter.addAction(SCAN_ACTION_OLD1)
                filter.addAction(SCAN_ACTION_OLD2)
                filter.addAction(SCAN_ACTION_OLD3)
            } else {
                filter.addAction(intentAction)
            }
            // Highest priority, so this receiver is placed first among receivers of ordered
            // broadcasts.
            filter.priority = Int.MAX_VALUE
            app.registerReceiver(mScanReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val mScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var barCode :String? = null
            if (extraKey.isNullOrBlank()) {
                // Without a configured key, try the extras used by the various scanner vendors in turn
                barCode = intent.getStringExtra(BARCODE_STRING_TAG)
                if (barCode.isNullOrBlank()) {
                    val barcodeBytes = intent.getByteArrayExtra(DECODE_DATA_TAG)
                    val barcodeLen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0)
                    if (barcodeBytes != null && barcodeBytes.isNotEmpty()) {
                        // The length extra is clamped to the array: 20 with 12 bytes decodes 12. A
                        // missing length defaults to 0, giving an empty string that the next blank
                        // check treats as no result.
                        barCode = String(barcodeBytes, 0, barcodeLen.coerceIn(0, barcodeBytes.size))
                    }
                }
                if (barCode.isNullOrBlank()) {
                    barCode = intent.getStringExtra("android.intent.extra.SCAN_BROADCAST_DATA")
                }
                if (barCode.isNullOrBlank()) {
                    barCode = intent.getStringExtra("scannerdata")
                }
                if (barCode.isNullOrBlank()) {
                    barCode = intent.getStringExtra("value")
                }
            } else {
                // With a configured key only this one string extra is read, without the fallbacks
                // above.
                barCode = intent.getStringExtra(extraKey)
            }
            if (null != mOnScanSuccessListener && !barCode.isNullOrBlank()) {
                // For example, "12 34" is delivered as "1234".
                mOnScanSuccessListener?.onSuccess(barCode.replace(" ", ""))
            }
        }
    }

    fun unRegister() {
        try {
            app.unregisterReceiver(mScanReceiver)
            // If unregistering throws, this line is skipped and the listener stays set.
            mOnScanSuccessListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnScanSuccessListener {
        fun onSuccess(result: String)
    }

}
