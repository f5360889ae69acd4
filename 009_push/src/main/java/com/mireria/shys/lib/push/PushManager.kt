/*
 * Wraps the JPush SDK behind IPushManager and relays SDK events back to the app. PushReceiver
 * passes events to this singleton, which forwards them to the receiver given at init. init must
 * run first, because the register methods read app and the callbacks read receiver, and both are
 * lateinit.
 */
package com.mireria.shys.lib.push

import android.app.Application

import cn.jpush.android.api.JPushInterface

object PushManager : IPushManager, IPushReceiver {

    private lateinit var app: Application
    private lateinit var receiver: IPushReceiver
    // 初始化推送SDK
    override fun init(app: Application, receiver: IPushReceiver) {
        this.app = app
        // 推送SDK
        JPushInterface.setDebugMode(false);
        JPushInterface.init(app)

        // 初始化消息接收器
        this.receiver = receiver

    }

    override fun registerByLogin(tag: String) {
        // The sequence passed here comes back as the type in onRegisterInfoChanged, so a result
        // with type 1 belongs to this login alias call.
        JPushInterface.setAlias(app,LOGIN_REGISTER,tag);
    }

    override fun registerByStart(tag: String) {
        JPushInterface.setAlias(app,START_REGISTER,tag);
    }

    override fun unRegister() {
        JPushInterface.deleteAlias(app,UNREGISTER);
    }

    override fun onRegisterInfoChanged(type: Int, isSuccess: Boolean) {
        // 回调至客户端
        receiver.onRegisterInfoChanged(type,isSuccess)
    }

    override fun onMessageReceived(notificationExtras: String?) {
        // 回调至客户端
        receiver.onMessageReceived(notificationExtras)
    }

    override fun onNotifyClicked(notificationExtras: String?) {
        // 回调至客户端
        receiver.onNotifyClicked(notificationExtras)
    }

    private const val LOGIN_REGISTER = 1//登录或注销注册
    private const val START_REGISTER = 2//应用启动注册
    private const val UNREGISTER = 3//取消注册
}
