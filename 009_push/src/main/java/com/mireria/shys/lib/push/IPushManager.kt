package com.mireria.shys.lib.push

import android.app.Application

/**
 * 推送管理器
 */
interface IPushManager {

    /**
     * 初始化
     */
    fun init(app: Application, receiver: IPushReceiver)

    /**
     * 登录或注销后注册推送标识
     */
    fun registerByLogin(tag: String)

    /**
     * 应用启动后注册推送标识
     */
    fun registerByStart(tag: String)

    /**
     * 取消注册
     */
    fun unRegister()


}
