/*
 * Stand-in for the push client SDK's receiver (not served by any registry): turns the client's broadcasts
 * (action ACTION, kind in EXTRA_KIND) into calls of the methods an app overrides.
 */
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notification = NotificationMessage(intent.getStringExtra(EXTRA_NOTIFICATION_EXTRAS))
        when (intent.getStringExtra(EXTRA_KIND)) {
            KIND_ALIAS -> onAliasOperatorResult(
                context, JPushMessage(intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getIntExtra(EXTRA_ERROR_CODE, 0))
            )
            KIND_NOTIFICATION_ARRIVED -> onNotifyMessageArrived(context, notification)
            KIND_NOTIFICATION_OPENED -> onNotifyMessageOpened(context, notification)
        }
    }

    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {}

    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage) {}

    open fun onAliasOperatorResult(context: Context?, message: JPushMessage) {}

    companion object {
        const val ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE"
        const val EXTRA_KIND = "kind"
        const val EXTRA_SEQUENCE = "sequence"
        const val EXTRA_ERROR_CODE = "errorCode"
        const val EXTRA_NOTIFICATION_EXTRAS = "notificationExtras"
        const val KIND_ALIAS = "alias"
        const val KIND_NOTIFICATION_ARRIVED = "notificationArrived"
        const val KIND_NOTIFICATION_OPENED = "notificationOpened"

        /** The client's broadcast of [kind] to the app's own receiver. */
        fun intent(context: Context, kind: String): Intent =
            Intent(ACTION).setPackage(context.packageName).putExtra(EXTRA_KIND, kind)
    }
}
