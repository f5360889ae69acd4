package com.mireria.shys.lib.push

/**
 * 推送事件接收
 */
interface IPushReceiver {


    /**
     * 注册信息更改
     */
    fun onRegisterInfoChanged(type: Int, isSuccess: Boolean)


    /**
     * 收到推送消息
     */
    fun onMessageReceived(notificationExtras: String?)


    /**
     * 点击推送消息
     */
    fun onNotifyClicked(notificationExtras: String?)
}
