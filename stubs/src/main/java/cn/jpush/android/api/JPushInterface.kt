/*
 * Stand-in for the push client SDK (not served by any registry). The push server can't be had, so the client
 * answers alias operations itself: an alias must be 1 to 40 bytes of UTF-8; any other fails with error code 1.
 * Each result goes, with its sequence, to the app's push receiver as a broadcast, as the client reports results.
 */
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver

object JPushInterface {
    var debugMode = false
        private set

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        // There is no push server to connect to.
    }

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) =
        reportAlias(context, sequence, if (alias.toByteArray().size in 1..40) 0 else 1)

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) = reportAlias(context, sequence, 0)

    private fun reportAlias(context: Context, sequence: Int, errorCode: Int) = context.sendBroadcast(
        JPushMessageReceiver.intent(context, JPushMessageReceiver.KIND_ALIAS)
            .putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence)
            .putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
    )
}
