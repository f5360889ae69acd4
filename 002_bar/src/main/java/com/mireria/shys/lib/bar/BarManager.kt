/*
 * Starts a barcode scan in one of two ways and passes any non-blank code it returns to a callback.
 * The hosting activity must forward its onActivityResult arguments to parse. parse reads the
 * QrcodeScanActivity extra under its private request code and otherwise falls back to ZXing's
 * result parsing.
 */
package com.mireria.shys.lib.bar

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.zxing.integration.android.IntentIntegrator

object BarManager {
    const val EXTRA_RESULT_BAR_CODE = "extra_result_bar_code"
    private const val REQUEST_CODE_BAR = 0x1

    /**
     * Any mode other than "model1" or "model2" launches nothing.
     */
    fun scan(activity: FragmentActivity, mode: String = "model1") {
        when (mode) {
            "model1" -> {
                activity.startActivityForResult(Intent(activity, QrcodeScanActivity::class.java), REQUEST_CODE_BAR)
            }
            "model2" -> {
                IntentIntegrator(activity).run {
                    //                    设置可以识别的条码类型
                    setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    //                    设置扫描提示，即logo下面的那段文字
                    setPrompt("")
                    //                    前置还是后置摄像头，0后置，1前置
                    setCameraId(0)
                    //                    是否有扫描警告音
                    setBeepEnabled(false)
                    //                    是否保存到本地
                    setBarcodeImageEnabled(true)
                    //                    开始扫描
                    initiateScan()
                }
            }
        }
    }

    fun parse(requestCode: Int, resultCode: Int, data: Intent?, callback: Callback) {
        var barCode: String? = null
        // Results that don't match this request code with RESULT_OK go to ZXing parsing, including
        // a cancelled model1 scan. That parsing gives null contents when nothing was scanned.
        if (requestCode == REQUEST_CODE_BAR && resultCode == Activity.RESULT_OK) {
            barCode = data?.getStringExtra(EXTRA_RESULT_BAR_CODE)
        } else {
            //        获取扫描内容
            val intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            //        扫不出来就没有intentResult，下面就获取不到content了
            barCode = intentResult?.contents
        }
        // Null or blank results never reach the callback, so cancelled or empty scans are silent.
        if (!barCode.isNullOrBlank()) callback.onBarCodeGet(barCode)
    }

    interface Callback {
        fun onBarCodeGet(code: String)
    }
}
