/*
 * Receives JPush callbacks and hands each one to the PushManager singleton, which passes it on to
 * the client receiver.
 */
package com.mireria.shys.lib.push

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class PushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageArrived(
        context: Context?,
        message: NotificationMessage
    ) {
        super.onNotifyMessageArrived(context, message)
        PushManager.onMessageReceived(message.notificationExtras)
    }

    override fun onNotifyMessageOpened(
        context: Context?,
        message: NotificationMessage
    ) {
        super.onNotifyMessageOpened(context, message)
        PushManager.onNotifyClicked(message.notificationExtras)
    }

    override fun onAliasOperatorResult(context: Context?, message: JPushMessage) {
        super.onAliasOperatorResult(context, message)
        // The sequence is the value given to setAlias or deleteAlias, for example 3 after
        // unRegister. An error code of 0 counts as success, and any other code counts as failure.
        PushManager.onRegisterInfoChanged(message.sequence, message.errorCode == 0)
    }
}
